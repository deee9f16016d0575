/*
 * Binds a list of doctor-side appointment notifications into RecyclerView rows, colouring each row
 * by booking status and showing accept/reject buttons, a call-completed checkbox or a reschedule
 * panel as that status allows. Row clicks are handed to the hosting DrNotifications screen after a
 * connectivity check, carrying that row's booking or patient IDs. Rescheduling runs as a chain:
 * the row's date field opens a date picker, whose shared listener formats the date in updateLabel,
 * which then opens a time picker through showTime; the submit button sends the last picked date
 * and time. All picker state lives in adapter fields shared by every row.
 */
package com.evlevan.dot.doctoradapters;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.dot.Doctor.DrNotifications;
import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.NotificationsModelDr;
import com.evlevan.dot.services.NetworkConnectionDetector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the caller's list by reference, so getItemCount and binding always read its current
 * contents.
 */
public class DrNotificationsAdapter extends RecyclerView.Adapter<DrNotificationsAdapter.MyViewHolder> {

    private ArrayList<NotificationsModelDr> notificationsModelDrs;
    Context context;
    int hour;
    int minute;
    /**
     * Collects the picked year, month and day in the date listener, then the hour and minute in
     * the time listener.
     */
    Calendar CalendarPost = Calendar.getInstance();
    public String formattedTime, dateTimeFinal;
    /**
     * Picked time in 24-hour "HH:mm:ss" form, set by showTime.
     */
    public String rescheduleTime;
    /**
     * Picked date in "dd-MM-yyyy" form, set by updateLabel.
     */
    public String rescheduleDate;
    public String conditionTime = "False";

    public DrNotificationsAdapter(Context context, ArrayList<NotificationsModelDr> notificationsModelDrs) {

        this.context = context;
        this.notificationsModelDrs = notificationsModelDrs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final NotificationsModelDr notificationsModelDr = notificationsModelDrs.get(position);
        holder.date.setText(notificationsModelDr.getDate());
        holder.status.setText("Status: " + notificationsModelDr.getBookingStatus());
        holder.name.setText("Patient Name :" + notificationsModelDr.getname());
        holder.reason.setText("Reason  :" + notificationsModelDr.getReason());
        // Cleared first because a recycled row may still show an earlier booking's call type;
        // unrecognised call types leave it blank.
        holder.tvCalltype.setText("");
        if (notificationsModelDr.getCallType() != null) {
            if (notificationsModelDr.getCallType().equals("video")) {
                holder.tvCalltype.setText("Call Type  :Video");
            } else if (notificationsModelDr.getCallType().equals("audio")) {
                holder.tvCalltype.setText("Call Type  :Audio");
            } else {
                // This spelling with an umlaut is also shown as Audio.
                if (notificationsModelDr.getCallType().equals("äudio")) {
                    holder.tvCalltype.setText("Call Type  :Audio");
                }
            }
        }
        // The slot line is hidden for bookings without a start time, and shown again when a
        // recycled row gets one.
        if (notificationsModelDr.getAppointmentStartTime() != null) {
            holder.tvAppointmentTime.setVisibility(View.VISIBLE);
            holder.tvAppointmentTime.setText("Slot Time  : " + notificationsModelDr.getAppointmentStartTime());
        } else {
            holder.tvAppointmentTime.setVisibility(View.GONE);
        }
        // Every branch sets both btn_lay and checkBox visibility, since recycled rows keep their
        // previous state; only "requested" shows the accept/reject buttons and only "accepted"
        // shows the checkbox.
        if (notificationsModelDr.getBookingStatus().equals("accepted")) {
            holder.btn_lay.setVisibility(View.GONE);
            holder.status.setTextColor(context.getResources().getColor(R.color.light_green));
            holder.checkBox.setVisibility(View.VISIBLE);
            // Unchecking here may fire the listener left from the row's previous binding with
            // false, which does nothing because that listener reacts only to true.
            holder.checkBox.setChecked(false);
        } else if (notificationsModelDr.getBookingStatus().equals("rejected")) {
            holder.btn_lay.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);

            holder.status.setTextColor(context.getResources().getColor(R.color.color_red));
        } else if (notificationsModelDr.getBookingStatus().equals("reschedule")) {
            holder.btn_lay.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);

            holder.status.setTextColor(context.getResources().getColor(R.color.color_blue));
        } else if (notificationsModelDr.getBookingStatus().equals("requested")) {
            holder.btn_lay.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);

            holder.status.setTextColor(context.getResources().getColor(R.color.black));
        } else if (notificationsModelDr.getBookingStatus().equals("cancelled")) {
            holder.btn_lay.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);

            holder.status.setTextColor(context.getResources().getColor(R.color.tabs_background));
        } else if (notificationsModelDr.getBookingStatus().equals("expired")) {
            holder.btn_lay.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);

            holder.status.setTextColor(context.getResources().getColor(R.color.primary_light));
        } else {
            // Any status not matched above gets the reschedule colour and no controls.
            holder.status.setTextColor(context.getResources().getColor(R.color.color_blue));
            holder.checkBox.setVisibility(View.GONE);
            holder.btn_lay.setVisibility(View.GONE);
        }

        holder.accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 marks acceptance. The host is called only when the context is a
                // DrNotifications; offline, the same check gates a no-internet toast.
                if (new NetworkConnectionDetector(context).isConnectingToInternet()) {
                    if (context instanceof DrNotifications) {
                        ((DrNotifications) context).acceptrejectAppointment(Integer.valueOf(notificationsModelDr.getBookingID()), 1);
                    }
                } else if (context instanceof DrNotifications) {
                    ((DrNotifications) context).showToast(context.getResources().getString(R.string.no_internet));
                }

            }
        });
        holder.profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the patient profile using both the patient ID and the patient OP ID of
                // this row.
                if (new NetworkConnectionDetector(context).isConnectingToInternet()) {
                    if (context instanceof DrNotifications) {
                        ((DrNotifications) context).gotoProfile(notificationsModelDr.getPatientID(), notificationsModelDr.getPatientOPID());
                    }
                } else if (context instanceof DrNotifications) {
                    ((DrNotifications) context).showToast(context.getResources().getString(R.string.no_internet));
                }

            }
        });
        holder.reject_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 2 marks rejection, through the same host method as accept.
                if (new NetworkConnectionDetector(context).isConnectingToInternet()) {
                    if (context instanceof DrNotifications) {
                        ((DrNotifications) context).acceptrejectAppointment(Integer.valueOf(notificationsModelDr.getBookingID()), 2);
                    }
                } else if (context instanceof DrNotifications) {
                    ((DrNotifications) context).showToast(context.getResources().getString(R.string.no_internet));
                }

            }
        });

        // Collapsed on every bind so a recycled row does not keep a panel expanded for another
        // booking.
        holder.rescheduleLayout.setVisibility(View.GONE);
        holder.reschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.rescheduleLayout.setVisibility(View.VISIBLE);

            }
        });

        holder.dateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remembers which row opened the picker, because the single shared date listener
                // has no other way to know which label to update.
                dateHolder = holder;
                datePosition = position;
                // The picker starts at the last date picked in any row, kept in myCalendar, or at
                // today on first use.
                DatePickerDialog dateDialog = new DatePickerDialog(
                        context, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // A minimum one second before now keeps today selectable while blocking every
                // earlier day.
                dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                dateDialog.show();

            }
        });

        holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // rescheduleDate and rescheduleTime stay null until the date and time pickers have
                // both completed once, and they hold the last values picked from any row.
                if (new NetworkConnectionDetector(context).isConnectingToInternet()) {
                    if (context instanceof DrNotifications) {
                        ((DrNotifications) context).rescheduleAppointment(notificationsModelDr.getBookingID(), rescheduleDate, rescheduleTime);
                    }
                } else if (context instanceof DrNotifications) {
                    ((DrNotifications) context).showToast(context.getResources().getString(R.string.no_internet));
                }
            }
        });

        // Reassigned on every bind, but each instance reads only adapter fields, so whichever
        // instance a dialog received behaves the same.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, matching Calendar.MONTH, so it is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DATE, dayOfMonth);
                CalendarPost.set(Calendar.YEAR, year);
                CalendarPost.set(Calendar.MONTH, monthOfYear);
                CalendarPost.set(Calendar.DATE, dayOfMonth);
                // Formats the date and then opens the time picker for the row recorded when the
                // dialog was opened.
                updateLabel(dateHolder, datePosition);
            }

        };
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only checking the box asks for confirmation; the dialog cannot be cancelled, so
                // the doctor must answer Yes or No.
                if (b == true) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
                    builder.setCancelable(false);
                    builder.setMessage("Do you want to Complete the call and give Prescription");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On Yes, the host is told the call is complete for this booking and
                            // the box stays checked.
                            dialogInterface.dismiss();
                            ((DrNotifications) context).callComplete(notificationsModelDr.getBookingID());
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Unchecking calls this listener again with false, which shows no
                            // second dialog.
                            holder.checkBox.setChecked(false);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // Reads the live list size, so the count follows whatever the caller keeps in the shared
        // list.
        return notificationsModelDrs.size();
    }

    /**
     * Shared by all rows; starts at the current moment and then keeps the last picked date.
     */
    final Calendar myCalendar = Calendar.getInstance();

    /**
     * Created in onBindViewHolder and passed to every date dialog.
     */
    DatePickerDialog.OnDateSetListener date;
    /**
     * Row that opened the most recent date dialog, read back in the date listener.
     */
    MyViewHolder dateHolder;
    int datePosition;

    private void updateLabel(MyViewHolder holder, int position) {

        // Locale.US keeps digits ASCII; day 5 with monthOfYear 2 gives "05-03-" followed by the
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        rescheduleDate = sdf.format(myCalendar.getTime());
        // The time picker opens only after a date is set, so rescheduleDate is filled before
        // rescheduleTime.
        showTime(holder, position);
    }

    public void showTime(final MyViewHolder holder, final int position) {

        Calendar currentTime = Calendar.getInstance();
        int hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY);
        int minuteOfHour = currentTime.get(Calendar.MINUTE);

        // Opens at the current hour and minute in 12-hour mode, since the last argument is false.
        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The string is not zero-padded, e.g. hour 14 minute 5 gives "14:5", which "HH:mm"
                // still parses as 14:05.
                String mytime = "" + hourOfDay + ":" + minute;
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(mytime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdfs3 = new SimpleDateFormat("hh:mm aa");
                SimpleDateFormat sdfs2 = new SimpleDateFormat("hh:mm:ss aa");
                SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm:ss");

                // For that example, formattedTime becomes "02:05 PM" in an English locale for
                // display, and rescheduleTime becomes "14:05:00" for submission.
                formattedTime = sdfs3.format(date);
                rescheduleTime = sdfs.format(date);
                Log.d("time", rescheduleTime);
                // Writes into the row passed down from the date listener, i.e. the row that opened
                // the date picker.
                holder.dateTime.setText(rescheduleDate + " " + formattedTime);

                // Completes CalendarPost with the picked time after the date listener has set its
                // date.
                CalendarPost.set(Calendar.HOUR_OF_DAY, hourOfDay);
                CalendarPost.set(Calendar.MINUTE, minute);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat ft = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");

                System.out.println(ft.format(calendar.getTime()));

            }
        }, hourOfDay, minuteOfHour, false);
        tpd.setTitle("Select Time");
        tpd.show();


    }

    /**
     * Caches each row's views once, so binding does not repeat findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, status, details;
        public TextView date;
        LinearLayout btn_lay;
        public TextView reason, reschedule, dateTime, profile, tvCalltype;
        ImageView accept_btn, reject_btn;
        public RelativeLayout rescheduleLayout;
        Button btnSubmit;
        CheckBox checkBox;
        public TextView tvAppointmentTime;

        /**
         * Although private, this constructor is reachable from onCreateViewHolder because
         * MyViewHolder is a member of the adapter.
         */
        private MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.date);
            status = (TextView) view.findViewById(R.id.status);
            btn_lay = (LinearLayout) view.findViewById(R.id.btn_lay);

            reason = (TextView) view.findViewById(R.id.reason);
            accept_btn = (ImageView) view.findViewById(R.id.btn_accept);
            reject_btn = (ImageView) view.findViewById(R.id.btn_reject);

            reschedule = (TextView) view.findViewById(R.id.reschedule);
            rescheduleLayout = (RelativeLayout) view.findViewById(R.id.reschedule_layout);
            dateTime = (TextView) view.findViewById(R.id.datetime);
            btnSubmit = (Button) view.findViewById(R.id.submit);
            profile = (TextView) view.findViewById(R.id.profile);
            tvCalltype = (TextView) view.findViewById(R.id.call_type);
            checkBox = (CheckBox) view.findViewById(R.id.call_completed_checkBox);
            tvAppointmentTime = (TextView) view.findViewById(R.id.txt_appointment_time);

        }
    }

}
