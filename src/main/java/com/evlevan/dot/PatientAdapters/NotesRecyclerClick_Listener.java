/*
 * Callback pair for a tap or a long press on a notes row, given the view and its position.
 */
package com.evlevan.dot.PatientAdapters;

import android.view.View;

public interface NotesRecyclerClick_Listener {

    public void onClick(View view, int position);

    public void onLongClick(View view, int position);

}
