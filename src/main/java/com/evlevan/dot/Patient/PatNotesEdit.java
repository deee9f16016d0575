/*
 * Lets a patient create or edit a diary note with a title, text, date-time and optional photo,
 * then uploads it as a multipart request. onCreate reads the launching intent: an EditSelected
 * extra of 1 switches to edit mode, which prefills the fields and later sends the note id; any
 * other value creates a new note. Camera or gallery results set localImagePath, which decides
 * whether an image part is attached. The date picker rewrites the date label, whose text is sent
 * as notesDate. A rotating ad strip runs on a Timer that posts to a Handler made in onCreate, and
 * onDestroy cancels it.
 */
package com.evlevan.dot.Patient;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.evlevan.dot.R;
import com.evlevan.dot.common.AdModel;
import com.evlevan.dot.common.AdViewPagerAdapter;
import com.evlevan.dot.common.BaseActivityPatient;
import com.evlevan.dot.common.PregAppApplication;
import com.evlevan.dot.common.SessionTimeout;
import com.evlevan.dot.services.CustomMultipartRequest;
import com.evlevan.dot.services.ImageLoader;
import com.evlevan.dot.services.SublimePickerFragment;
import com.evlevan.dot.services.UserPicture;
import com.evlevan.dot.services.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers such as showProgressDialog, dismissDialog, showToast and the
 * bottom-bar setup, none of which are defined in this class.
 */
public class PatNotesEdit extends BaseActivityPatient {

    /**
     * Values passed in by the launching screen; imagePath is a server-relative path appended to
     * the base URL, and editDate is expected in dd-MM-yyyy HH:mm form.
     */
    String details, header, imagePath, editDate;
    /**
     * Epoch milliseconds of the date label, recomputed when a date is picked; it stays null if
     * parsing fails.
     */
    Long timeStamp;
    private EditText notesDetail, notesHeader;
    private Button btnSave, btnCancel;
    TextView selectDate;
    private ImageView selectedImagePreview;
    Button uploadImage;
    /**
     * Request codes that let onActivityResult tell a gallery pick (1) from a camera capture (2).
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Remembers which option was chosen so the same action can be launched once the storage
     * permission result arrives.
     */
    private String userChoosenTask;
    private int CAMERA_REQUEST = 2;
    /**
     * Filesystem path of the newly chosen image; while it is null, no image part is added to the
     * upload.
     */
    private String localImagePath;
    MultipartEntityBuilder entity;
    ImageLoader img;
    String img_url, notesID;
    /**
     * Static, so it is shared across instances of this screen. It is set to 1 once the user picks
     * a photo option and reset to 0 after a successful edit; while it is 1, onCreate skips loading
     * the stored image.
     */
    public static int imageButtonClicked;
    /**
     * 1 means edit an existing note; anything else creates a new one.
     */
    int editSelected = 0;
    ViewPager advertisementStrip;
    Button close_ad;
    /**
     * Static index of the next ad page, so it carries over between instances of this screen.
     */
    private static int currentPage;
    ArrayList<AdModel> adModelArrayList = new ArrayList<>();
    AdModel adModel = new AdModel();
    String advertisementUrl, addsUrl, addDesription;
    Timer swipeTimer;
    /**
     * One-shot guards so a failed upload triggers at most one re-login and resend before the
     * no-internet message; each is reset when any response arrives.
     */
    boolean saveRetried, editRetried;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_edit);

        notesDetail = (EditText) findViewById(R.id.etText);
        notesHeader = (EditText) findViewById(R.id.title);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        selectDate = (TextView) findViewById(R.id.select_date);
        selectedImagePreview = (ImageView) findViewById(R.id.image_preview);
        advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
        close_ad = (Button) findViewById(R.id.close_add);
        customActiobar(getString(R.string.dairy));
        setUpPatientBottomBar(this);


        settingsType(PatientMenu.getPatientMenu(), this);


        // The extras come from the opening screen; in create mode only EditSelected matters, and
        // the string extras are null when absent.
        Intent intent = getIntent();
        editDate = intent.getStringExtra("Date");
        header = intent.getStringExtra("Header");
        details = intent.getStringExtra("Details");
        imagePath = intent.getStringExtra("ImagePath");
        notesID = intent.getStringExtra("NoteID");
        editSelected = intent.getIntExtra("EditSelected", 0);

        Log.d("PatNotesEdit", "editSelected: " + editSelected);

        Log.d("PatNotesEdit", "date: " + editDate);

        if (editSelected == 1) {

            notesHeader.setText(header);
            notesDetail.setText(details);
            // While a newly chosen image is pending, the stored image is not loaded over the
            // preview.
            if (imageButtonClicked == 0) {
                displayNoteImage();
            }


            Log.d("PatNotesEdit", "selectDate.getText().toString(): " + selectDate.getText().toString());
        }


        // Formats the current time in the same dd/MM/yyyy HH:mm pattern that convertDateTimestamp
        // parses, so the round trip yields a timestamp.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String currentTime = dateFormat.format(c.getTime());


        timeStamp = convertDateTimestamp(currentTime);
        Log.d("MainActivity", "Current Timestamp: " + timeStamp);

        // In edit mode the stored date arrives with dashes and is rewritten with slashes. A parse
        // failure is ignored and leaves the label's layout text. timeStamp keeps the current time
        // here, not the note's date.
        if (editSelected == 1) {
            try {

                Date dt = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(editDate);
                System.out.println("Today is " + dt.getTime());
                String dateString = dateFormat.format(dt.getTime());

                selectDate.setText(dateString);
            } catch (Exception e) {

            }
        } else {
            selectDate.setText(currentTime);
        }


        selectDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDateDialog();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Text is checked before title, so with both blank only the text message shows;
                // whitespace-only input counts as blank.
                if (notesDetail.getText().toString().trim().length() <= 0) {

                    Toast.makeText(PatNotesEdit.this, "Please enter some text", Toast.LENGTH_LONG).show();

                } else if (notesHeader.getText().toString().trim().length() <= 0) {

                    Toast.makeText(PatNotesEdit.this, "Please enter some title", Toast.LENGTH_LONG).show();
                } else {
                    onSaveClicked();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        uploadImage = (Button) findViewById(R.id.upload_image);
        uploadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showFileChooser();

            }
        });

        getAddDetails();
        getAds();
    }

    /**
     * Offers camera or gallery. The choice is stored and imageButtonClicked is set to 1 even when
     * the permission check fails; in that case the intent is launched from
     * onRequestPermissionsResult after a grant.
     */
    private void showFileChooser() {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Checked once before branching, so both options share the same permission result.
                boolean result = Utility.checkPermission(PatNotesEdit.this);
                if (options[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    imageButtonClicked = 1;
                    if (result)
                        cameraIntent();
                } else if (options[item].equals("Choose from Gallery")) {
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();
                    imageButtonClicked = 1;

                }

            }
        });
        builder.show();
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. With no cursor it falls back to the URI's own path. A null URI shows a retry toast and
     * returns null, which leaves no image to upload.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_LONG).show();
            Log.d("PatProfile", "Failed to parse image path from image URI " + uri);
            return null;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return uri.getPath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed picks are ignored, leaving the previous preview and path in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST)
                onSelectFromGalleryResult(intent);
            else if (requestCode == CAMERA_REQUEST)
                onCaptureImageResult(intent);
        }
    }

    /**
     * Without an output URI, the camera returns only a small thumbnail in the "data" extra. It is
     * saved as a JPEG at quality 90 to a file in the external storage root, named after the
     * current milliseconds with a .jpg suffix.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Preview and path are set only after the write succeeds; on an IO error the earlier
        // selection stays.
        selectedImagePreview.setImageBitmap(thumbnail);
        localImagePath = destination.toString();
    }

    /**
     * The preview bitmap is decoded through UserPicture, but the upload path comes from getPath
     * separately, so a decode failure still sets localImagePath.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Uri filePath = data.getData();
        try {
            UserPicture pic = new UserPicture(filePath, getContentResolver());
            selectedImagePreview.setImageBitmap(pic.getBitmap());
        } catch (IOException e) {
            Log.e("PatProfile", "Failed to load image", e);
        }
        localImagePath = getPath(filePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage-permission code is handled; a denial does nothing, and the user must
        // choose the option again.
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Gallery"))
                        galleryIntent();
                break;
        }
    }

    private void cameraIntent() {
        // No output file is given, so the result carries just the thumbnail that
        // onCaptureImageResult reads.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST);
    }

    /**
     * Opens the date-time picker dialog; the selection is reported to mFragmentCallback.
     */
    private void showDateDialog() {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallback);

        pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {

            // Builds the label as day/month/year, two spaces, then hour:minute. Calendar.MONTH is
            // zero-based, hence the +1. No zero padding is added, so hour 9 and minute 5 give
            // "9:5".
            String dateTime = String.valueOf(selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH)) + "/"
                    + String.valueOf(selectedDate.getStartDate().get(Calendar.MONTH) + 1)
                    + "/" + String.valueOf(selectedDate.getStartDate().get(Calendar.YEAR)) + "  " + hourOfDay + ":" + minute;
            selectDate.setText(dateTime);
            Log.i("TAG", "Selected Date ====>" + selectDate.getText().toString());


            Log.i("TAG", "Selected Data ====>" + selectedDate.getStartDate().toString());

            // The timestamp is recomputed from the label text just written, so it reflects the
            // picked value when parsing succeeds and is null otherwise.
            timeStamp = convertDateTimestamp(selectDate.getText().toString());
            System.out.println("timeStamp is:" + timeStamp);
        }
    };

    /**
     * Parses dd/MM/yyyy HH:mm in the default time zone and returns epoch milliseconds, or null on
     * any parse failure because the exception is swallowed.
     */
    public Long convertDateTimestamp(String date) {
        Long parsedTimestamp = null;


        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {

            Date dt = dateFormat.parse(date);
            System.out.println("Today is " + dt.getTime());
            parsedTimestamp = dt.getTime();
        } catch (Exception e) {

        }
        return parsedTimestamp;
    }

    public void displayNoteImage() {

        // A null imagePath becomes the text "null" in this concatenation, and the check below
        // routes that to the camera placeholder.
        img_url = "https://clinic-app.example/app" + imagePath;
        Log.d("TAG", "img_url: " + img_url);
        try {

            if (!img_url.contains("null")) {
                img = new ImageLoader(this);
                img.DisplayImage(img_url, selectedImagePreview);

            } else {
                selectedImagePreview.setImageResource(R.mipmap.ic_camera);
            }

        } catch (Exception e) {

        }
    }


    /**
     * Edit mode sends the note id along with the same fields; otherwise a new note is created.
     */
    public void onSaveClicked() {

        if (editSelected == 1) {

            saveEditedNotes();
        } else {
            saveNotes();
        }

    }

    /**
     * Closes without saving; entered text and any chosen image are discarded.
     */
    public void onCancelClicked() {
        finish();
    }

    /**
     * Builds the multipart body with header, details, notesDate (the label text as shown) and,
     * when localImagePath is set, the file as image, then posts it. An error with a server
     * response shows server_down. A first error without one logs in again through SessionTimeout
     * and calls saveNotes again; a second shows no_internet. A success field of "true" opens the
     * notes list.
     */
    public void saveNotes() {
        showProgressDialog();

        Log.d("patNotesEdit", "mImageCaptureUri in save Notes " + localImagePath);
        Log.d("patNotesSave", "selectDate.getText().toString() in save Notes " + selectDate.getText().toString());

        if (localImagePath != null) {
            File file = new File(localImagePath);
            FileBody fileBody = new FileBody(file);
            Log.d("patNotesEdit", "fileBody in save Notes " + fileBody);

            try {
                entity = MultipartEntityBuilder.create()
                        .addPart("header", new StringBody(notesHeader.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("details", new StringBody(notesDetail.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("notesDate", new StringBody(selectDate.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("image", fileBody);
            } catch (java.lang.NoSuchMethodError e) {
                e.printStackTrace();
            }

        } else {
            try {
                entity = MultipartEntityBuilder.create()
                        .addPart("header", new StringBody(notesHeader.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("details", new StringBody(notesDetail.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("notesDate", new StringBody(selectDate.getText().toString(), ContentType.TEXT_PLAIN));
            } catch (java.lang.NoSuchMethodError e) {
                e.printStackTrace();
            }


        }


        // Create and edit post to this same endpoint; the edited request differs only by its
        // noteId part.
        String urlAddMessage = "https://clinic-app.example/app/api/patient/notes";


        CustomMultipartRequest mCustomRequest = new CustomMultipartRequest(urlAddMessage,


                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            dismissDialog();
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!saveRetried) {
                            saveRetried = true;
                            dismissDialog();
                            // The progress dialog is dismissed before re-login; the repeated
                            // saveNotes call shows it again.
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    saveNotes();
                                }
                            }, PatNotesEdit.this);
                        } else {
                            dismissDialog();
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        saveRetried = false;

                        try {

                            JSONObject jobj = new JSONObject(response);

                            // getString throws when success is missing, which lands in the catch
                            // below; that path re-runs the session login and shows a retry toast.
                            String status = jobj.getString("success");

                            if (status.equals("true")) {

                                // Opens the list screen without finishing this one.
                                Intent intent = new Intent(PatNotesEdit.this, PatNotes.class);
                                startActivity(intent);
                                dismissDialog();


                            } else {

                                Toast.makeText(getApplicationContext(), "Please try again ", Toast.LENGTH_SHORT).show();
                                dismissDialog();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            showToast(getString(R.string.try_again));
                        }

                    }
                }, entity.build());

        // Adding request to request queue
        PregAppApplication.getInstance().getRequestQueue().add(mCustomRequest);
        // DefaultRetryPolicy(0, 1, 1.0f) sets an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1.
        mCustomRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));


    }

    /**
     * Reads at most five ads from the application-wide advertisement array and builds a file URL
     * only when "file" is non-null. adsUrl and adsDesc are required: a missing one throws
     * JSONException, which skips both the adapter and the timer.
     */
    public void getAddDetails() {

        adModelArrayList = new ArrayList<>();
        JSONArray advertisementArray = PregAppApplication.getAdvertisement();

        try {

            for (int i = 0; advertisementArray != null && i < 5 && i < advertisementArray.length(); i++) {
                adModel = new AdModel();

                JSONObject object = advertisementArray.getJSONObject(i);

                if (!object.isNull("file")) {

                    advertisementUrl = "https://clinic-app.example/app" + "/" + "file"
                            + "/" + object.getJSONObject("file").getString("newFileName");
                    adModel.setNewFileName(advertisementUrl);
                }

                adModel.setAdsUrl(object.getString("adsUrl"));

                adModel.setAdsDesc(object.getString("adsDesc"));


                adModelArrayList.add(adModel);

            }

            advertisementStrip.setAdapter(new AdViewPagerAdapter(PatNotesEdit.this, adModelArrayList));

            final android.os.Handler handler = new android.os.Handler();

            // Cycles through the ads; shows the close button after a full round
            final Runnable Update = new Runnable() {
                public void run() {
                    if (currentPage == adModelArrayList.size()) {
                        close_ad.setVisibility(View.VISIBLE);
                        currentPage = 0;

                    }

                    advertisementStrip.setCurrentItem(currentPage++, true);
                }
            };

            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on a background thread, so page changes are posted to the
                    // handler created in onCreate.
                    handler.post(Update);
                }
            }, 2500, 2500);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as saveNotes, with an extra noteId part taken from the NoteID extra and its own
     * editRetried guard. On success it also resets editSelected and the static imageButtonClicked,
     * so the next opening loads the stored image again.
     */
    public void saveEditedNotes() {
        showProgressDialog();


        Log.d("patNotesEdit", "mImageCaptureUri in Edit Notes " + localImagePath);
        Log.d("edit mImageCaptureUri", "selectDate.getText(): " + selectDate.getText().toString());
        if (localImagePath != null) {
            File file = new File(localImagePath);
            FileBody fileBody = new FileBody(file);
            Log.d("patNotesEdit", "fileBody in Edit Notes " + fileBody);

            try {
                entity = MultipartEntityBuilder.create()
                        .addPart("noteId", new StringBody(notesID, ContentType.TEXT_PLAIN))
                        .addPart("header", new StringBody(notesHeader.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("details", new StringBody(notesDetail.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("notesDate", new StringBody(selectDate.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("image", fileBody);
            } catch (java.lang.NoSuchMethodError e) {
                e.printStackTrace();
            }

        } else {
            // Without a new image, only the text fields and noteId are sent.
            Log.d("pat save edit notes", "selectDate.getText().toString(): " + selectDate.getText().toString());
            try {
                entity = MultipartEntityBuilder.create()
                        .addPart("noteId", new StringBody(notesID, ContentType.TEXT_PLAIN))
                        .addPart("header", new StringBody(notesHeader.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("details", new StringBody(notesDetail.getText().toString(), ContentType.TEXT_PLAIN))
                        .addPart("notesDate", new StringBody(selectDate.getText().toString(), ContentType.TEXT_PLAIN));
            } catch (java.lang.NoSuchMethodError e) {
                e.printStackTrace();
            }

        }


        String urlAddMessage = "https://clinic-app.example/app/api/patient/notes";


        CustomMultipartRequest mCustomRequest = new CustomMultipartRequest(urlAddMessage,


                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {


                        if (error.networkResponse != null) {
                            dismissDialog();
                            showToast(getResources().getString(R.string.server_down));
                        } else if (!editRetried) {
                            editRetried = true;
                            dismissDialog();
                            SessionTimeout.getInstance().Login(new SessionTimeout.VolleyCallback() {
                                @Override
                                public void onSuccess(boolean result) {
                                    saveEditedNotes();
                                }
                            }, PatNotesEdit.this);
                        } else {
                            dismissDialog();
                            showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        editRetried = false;

                        try {

                            JSONObject jobj = new JSONObject(response);

                            String status = jobj.getString("success");

                            if (status.equals("true")) {
                                editSelected = 0;
                                imageButtonClicked = 0;
                                Intent intent = new Intent(PatNotesEdit.this, PatNotes.class);
                                startActivity(intent);
                                dismissDialog();


                            } else {

                                Toast.makeText(getApplicationContext(), "Please try again ", Toast.LENGTH_SHORT).show();
                                dismissDialog();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                            SessionTimeout.getInstance().sessionLogin(getApplicationContext());
                            showToast(getString(R.string.try_again));
                        }

                    }
                }, entity.build());

        // Adding request to request queue
        PregAppApplication.getInstance().getRequestQueue().add(mCustomRequest);
        mCustomRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread so it no longer posts page changes after the activity
        // is destroyed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

}
