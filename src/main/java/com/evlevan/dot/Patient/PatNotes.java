/*
 * Shows the patient's notes from the server and routes each one to viewing, editing or deleting.
 * Loading happens in onResume rather than onCreate, so the list is fetched on first show and again
 * after returning from PatNotesDisplay or PatNotesEdit. Taps and long presses read notesList by
 * position. Add opens PatNotesEdit with no extras, and a delete the server confirms triggers a
 * fresh getNotes. Both requests follow one error rule: an HTTP error response shows a toast, while
 * a failure with no response calls SessionTimeout's Login and repeats the same request when it
 * reports true.
 */
package com.evlevan.dot.Patient;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evlevan.dot.PatientAdapters.NotesRecyclerView_Adapter;
import com.evlevan.dot.PatientModels.PatNotesModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.RecyclerTouchListener;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequestNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patient's notes. A tap opens the note in PatNotesDisplay; a long press offers edit (in
 * PatNotesEdit) or delete; Add opens an empty PatNotesEdit. The list reloads whenever the screen
 * comes back.
 */
public class PatNotes extends BaseActivityPatient {

    RecyclerView recyclerView;
    TextView empty_text;
    Button btn_add_note;
    NotesRecyclerView_Adapter notesAdapter;
    /**
     * The list given to the adapter; getNotes clears and refills this same object instead of
     * assigning a new list, and both click handlers index into it.
     */
    ArrayList<PatNotesModel> notesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pat_notes_list);
        customActiobar(getString(R.string.dairy));
        setUpPatientBottomBar(this);
        settingsType(PatientMenu.getPatientMenu(), this);

        recyclerView = (RecyclerView) findViewById(R.id.notes_recyclerView);
        empty_text = (TextView) findViewById(R.id.empty_text);
        btn_add_note = (Button) findViewById(R.id.btn_add_note);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notesAdapter = new NotesRecyclerView_Adapter(this, notesList);
        recyclerView.setAdapter(notesAdapter);

        // One touch listener handles both gestures: a tap shows the note read-only, and a long
        // press offers edit or delete.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Negative positions are ignored, so notesList.get never receives an invalid
                // index.
                if (position < 0) {
                    return;
                }
                PatNotesModel note = notesList.get(position);
                Intent intent = new Intent(PatNotes.this, PatNotesDisplay.class);
                // The display screen receives the note's fields as extras rather than its id, so
                // it shows exactly what was loaded here.
                intent.putExtra("Date", note.getNotesDate());
                intent.putExtra("Header", note.getHeader());
                intent.putExtra("Details", note.getDetails());
                intent.putExtra("ImagePath", note.getImagePath());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
                if (position < 0) {
                    return;
                }
                showNoteOptions(notesList.get(position));
            }
        }));

        btn_add_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding starts PatNotesEdit with no extras, unlike the edit path, which sets
                // EditSelected to 1 and passes NoteID.
                startActivity(new Intent(PatNotes.this, PatNotesEdit.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here refreshes the list every time this screen returns to the foreground,
        // including after an add or edit.
        getNotes();
    }

    private void showNoteOptions(final PatNotesModel note) {
        // Item index 0 is Edit and every other index is Delete, following the order of this array.
        final String[] options = {"Edit", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(note.getHeader());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // PatNotesEdit's static imageButtonClicked is reset to 0 before every edit
                    // launch, because a static field keeps its value between launches.
                    PatNotesEdit.imageButtonClicked = 0;
                    Intent intent = new Intent(PatNotes.this, PatNotesEdit.class);
                    intent.putExtra("Date", note.getNotesDate());
                    intent.putExtra("Header", note.getHeader());
                    intent.putExtra("Details", note.getDetails());
                    intent.putExtra("ImagePath", note.getImagePath());
                    intent.putExtra("NoteID", note.getNoteId());
                    intent.putExtra("EditSelected", 1);
                    startActivity(intent);
                } else {
                    confirmDelete(note);
                }
            }
        });
        builder.create().show();
    }

    private void confirmDelete(final PatNotesModel note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyleRegistration);
        // The confirmation cannot be cancelled by back or an outside touch; only Ok deletes, and
        // Cancel just closes it.
        builder.setCancelable(false);
        builder.setMessage("Do you want to delete this note?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNote(note.getNoteId());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void getNotes() {
        showProgressDialog();
        VolleyGetRequest notesRequest = new VolleyGetRequest("https://clinic-app.example/app/api/patient/notesList",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        // The list is cleared before parsing, so a reply whose success is not true
                        // or whose data is null ends with an empty list and empty_text.
                        notesList.clear();
                        try {
                            // getString coerces a boolean success value to the text true, so both
                            // a boolean and a string true pass this check.
                            if (response.getString("success").equals("true") && !response.isNull("data")) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // A JSON error in any entry jumps to the catch and keeps the
                                    // notes parsed before it; the adapter is still notified below.
                                    JSONObject object = data.getJSONObject(i);
                                    PatNotesModel note = new PatNotesModel();
                                    note.setNoteId(object.getString("noteId"));
                                    note.setHeader(object.getString("header"));
                                    note.setDetails(object.getString("details"));
                                    note.setNotesDate(object.getString("notesDate"));
                                    // The isNull check stores an absent or JSON null imagePath as
                                    // Java null instead of the text that getString would return.
                                    note.setImagePath(object.isNull("imagePath") ? null : object.getString("imagePath"));
                                    notesList.add(note);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is notified on every response, including failed parses, so
                        // the rows always match notesList.
                        notesAdapter.notifyDataSetChanged();
                        if (notesList.size() > 0) {
                            empty_text.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            empty_text.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    // With no response, Login runs first, and getNotes repeats only when its
                    // callback reports true.
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            if (result) {
                                getNotes();
                            }
                        }
                    }, PatNotes.this);
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(notesRequest);
        notesRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Deletes with a POST whose path ends in the note id and whose body is an empty JSON object.
     */
    public void deleteNote(final String noteId) {
        showProgressDialog();
        VolleyPostRequestNew deleteRequest = new VolleyPostRequestNew(Request.Method.POST,
                "https://clinic-app.example/app/api/patient/deleteNotes/" + noteId, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialog();
                        Log.d("PatNotes", "delete " + response);
                        try {
                            // Only a success reply refreshes the list; any other reply leaves it
                            // as it is and shows the try-again message.
                            if (response.getString("success").equals("true")) {
                                showToast("Note deleted");
                                getNotes();
                            } else {
                                showToast(getResources().getString(R.string.try_again));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                if (error.networkResponse != null) {
                    showToast(getResources().getString(R.string.server_down));
                } else {
                    SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                        @Override
                        public void onSuccess(boolean result) {
                            if (result) {
                                // The repeat reuses the noteId captured by this call.
                                deleteNote(noteId);
                            }
                        }
                    }, PatNotes.this);
                }
            }
        });
        PregAppApplication.getInstance().getRequestQueue().add(deleteRequest);
        deleteRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
