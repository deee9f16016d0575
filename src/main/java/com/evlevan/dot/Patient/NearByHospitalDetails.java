/*
 * Displays a facility document whose address arrives in the intent and lets the user save it.
 * onCreate loads the address into a WebView through an online embedded viewer, with a spinner
 * dialog while pages load. The download label starts DownloadFileFromURL, which streams the same
 * address into the public Downloads folder as type plus a counter plus ".pdf". Progress flows from
 * doInBackground through publishProgress into the horizontal dialog built in onCreateDialog, and
 * onPostExecute turns the returned string into a success or failure toast.
 */
package com.evlevan.dot.Patient;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class NearByHospitalDetails extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;
    String URL, type;
    DownloadManager.Request request;
    long id;
    TextView download;
    ProgressDialog mProgressDialog;
    /**
     * The one dialog id shared by showDialog in onPreExecute, the switch in onCreateDialog and
     * dismissDialog in onPostExecute; all three must agree.
     */
    public static final int progress_bar_type = 0;
    /**
     * Starts at 0 for each activity instance and is appended to the file name, so with type Report
     * the downloads save as Report0.pdf, then Report1.pdf.
     */
    int number;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_by_hospital_details);
        setFinishOnTouchOutside(false);
        webView = (WebView) findViewById(R.id.hospitalpdf_details);
        download = (TextView) findViewById(R.id.download);
        Utility.checkPermission(NearByHospitalDetails.this);

        // Default VM policy so the downloaded file can be opened through a file:// Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        Intent intent = getIntent();
        URL = intent.getStringExtra("FacilityIDSelected");
        type = intent.getStringExtra("type");
        Log.d("URL", URL);
        // Shown at once, shown again by onPageStarted for each page the viewer loads, and
        // dismissed by onPageFinished; a load error only adds a toast.
        final ProgressDialog pd = ProgressDialog.show(NearByHospitalDetails.this, "", "Please wait," + type + " Details are being fetched...", true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView webView, int errorCode, String description, String failUrl) {
                showToast(description);
            }

            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                pd.show();
            }


            public void onPageFinished(WebView webView, String str) {
                pd.dismiss();
                Log.d("weburl", webView.getUrl());
            }
        });


        // The address is percent-encoded before it goes into the viewer's url parameter, so its
        // own ?, & and = do not split the viewer's query; "a.pdf?x=1" becomes "a.pdf%3Fx%3D1".
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(URL));

        mProgressDialog = new ProgressDialog(this);
        progressBar = new ProgressBar(this);
        final DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadFileFromURL().execute(URL);
            }
        });
    }

    /**
     * Resolves a name inside the public Downloads directory and rejects any name whose canonical
     * path is not strictly below it, e.g. a type containing "../". Adding the separator also
     * rejects a name that resolves to the directory itself. doInBackground catches the IOException
     * and reports a failed download.
     */
    private File downloadTarget(String fileName) throws IOException {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File target = new File(base, fileName);
        String basePath = base.getCanonicalPath();
        if (!target.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    public static boolean isDownloadManagerAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return true;
        }
        return false;
    }

    /**
     * On create dialog dialog.
     *
     * @param id the id
     * @return the dialog
     */
    @Override
        protected Dialog onCreateDialog(int id) {
            // The activity calls this for id 0 the first time showDialog(progress_bar_type) runs.
            // It builds a determinate horizontal bar from 0 to 100, so the percentages from
            // onProgressUpdate fill it directly; other ids give no dialog.
            switch (id) {
                case progress_bar_type: // we set this to 0
                    pDialog = new ProgressDialog(this);
                    pDialog.setMessage("Downloading file. Please wait...");
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(true);
                    pDialog.show();
                    return pDialog;


                default:
                    return null;
            }
        }


    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            boolean saved = false;
            try {
                // connect() here serves only to read the declared content length; url.openStream
                // below opens a second connection that supplies the bytes.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                File targetFile = downloadTarget(type + number + ".pdf");
                Utility.checkPermission(NearByHospitalDetails.this);
                Utility.checkPermission(NearByHospitalDetails.this);
                output = new FileOutputStream(targetFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        // Progress is published only when a length was declared, since
                        // getContentLength returns -1 when it is unknown. total is a long, so
                        // total * 100 cannot overflow; 262,144 of 1,048,576 bytes gives 26,214,400
                        // / 1,048,576 = 25.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // Set only after both streams closed, so any later exception, such as
                // startActivity finding no PDF app, is still reported as success by the catch
                // block.
                saved = true;
                Uri pdfpath = Uri.fromFile(targetFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfpath, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                // Advances only after the viewer was started; if startActivity throws, the next
                // download reuses the same name and overwrites the earlier file.
                number++;

            } catch (Exception e) {
                Log.e("Error: ", "Download failed", e);
                // the document is in downloads even when no viewer opens it
                return saved ? null : String.valueOf(e);
            } finally {
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                try { if (input != null) input.close(); } catch (IOException ignored) { }
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);
            // A non-null result is the exception text from doInBackground and means nothing was
            // saved; null means the file is in Downloads, whether or not a viewer opened it.
            if (file_url != null) {
                Toast.makeText(getApplicationContext(), "Download failed, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Please find your document in your downloads folder", Toast.LENGTH_LONG).show();
        }
    }
}
