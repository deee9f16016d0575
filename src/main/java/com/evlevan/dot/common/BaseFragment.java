/*
 * Gives fragments the same progress dialog, toast and snackbar helpers as the activity base, each
 * resolved through getActivity(), so they work only while the fragment is attached. The progress
 * dialog is held in pd, so dismissDialog closes whichever dialog showProgressDialog last opened.
 */
package com.evlevan.dot.common;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evlevan.dot.R;

public class BaseFragment extends Fragment {
    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default content is a single TextView showing a fixed string; subclasses override this to
        // supply their own layout.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }

    public void showProgressDialog() {
        // Any earlier dialog is dismissed before pd is replaced.
        if (pd != null) {
            pd.dismiss();
        }
        // getActivity() must be non-null here, which means the fragment has to be attached, or the
        // dialog cannot be built.
        pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        pd.show();
        // Not cancelable, so the dialog stays up until dismissDialog is called.
        pd.setCancelable(false);
    }

    public void dismissDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void snackBarText(String text) {
        // Uses the host activity's window root, so the snackbar shows over the whole screen rather
        // than only this fragment's view.
        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(),
                text, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
