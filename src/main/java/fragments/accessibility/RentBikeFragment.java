/*
 * Collects a bike rental request in three steps and mails it. A button click checks that a Parse
 * user is signed in, then opens a dialog asking for an ID number. A valid entry opens the date
 * picker, whose onDateSet opens the time picker, and onTimeSet sends the mail and swaps the view.
 * The ID, date and time are kept in fields so that the background mail task, which runs after the
 * pickers close, can read them. The steps must run in that order: ID dialog, date, time.
 */
package fragments.accessibility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.parse.ParseUser;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zaldatix.ksudrawer.Mail;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import fragments.AccessibilityFragment;

import java.util.Calendar;

import mt.org.ksu.ksu.R;

/**
 * Acts as the listener for both pickers, which lets onDateSet hand over to the time picker and
 * lets onTimeSet start the mail.
 */
public class RentBikeFragment extends Fragment
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rental fields are set by onDateSet and onTimeSet and read by the mail task; each holds 0
     * until its picker has reported.
     */
    private int rentalYear;
    private int rentalMonth;
    private int rentalDay;
    private int rentalHour;
    private int rentalMinute;
    /**
     * Written by the ID dialog's positive button and read later when the mail body is built, so
     * the last entered ID is carried across the picker steps.
     */
    private String userId;

    Button rentBikeButton;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    /**
     * Tags under which the two pickers are shown as dialog fragments through the fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rent_bike, container, false);

        //initialize date and time pickers with current date and time
        final Calendar calendar = Calendar.getInstance();
        // Both pickers are built once per view creation and reused on every click, so their
        // starting values are the date and time at which the view was made, not those of the
        // click.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

        rentBikeButton = (Button) view.findViewById(R.id.rent_bike_button);
        rentBikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is mailed with the signed-in user's details.
                if (ParseUser.getCurrentUser() == null) {
                    // The toast is followed by a return, so a signed-out user never sees the ID
                    // dialog.
                    Toast.makeText(getActivity(), "You need to be signed in to rent a bike", Toast.LENGTH_LONG).show();
                    return;
                }
                // autoDismiss(false) keeps the dialog open on button presses, so an empty ID can
                // show its helper text and let the user retry; each button dismisses the dialog
                // itself.
                new MaterialDialog.Builder(getActivity())
                        .title("Rent-a-Bike")
                        .positiveColorRes(R.color.ksu)
                        .positiveText("Next")
                        .negativeText("Cancel")
                        .autoDismiss(false)
                        .customView(R.layout.dialog_id, true)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Starts true and is cleared only by the empty-ID check below.
                                boolean formValid = true;

                                //get view from dialog
                                View idView = dialog.getCustomView();
                                //get views from dialog view
                                MaterialEditText idTextView = (MaterialEditText) idView.findViewById(R.id.user_id_dialog);
                                TextView idHelper = (TextView) idView.findViewById(R.id.user_id_helper);

                                //get values from text views
                                userId = idTextView.getText().toString();

                                //validate form
                                if (userId.length() == 0) {
                                    // Only an empty string fails; "0" or "abc" pass. The helper
                                    // text under the field is shown and the dialog stays open.
                                    formValid = false;
                                    idHelper.setVisibility(View.VISIBLE);
                                    idHelper.setText("Invalid ID Number");
                                }

                                //continue if valid
                                if (formValid) {
                                    // Dismissed by hand since autoDismiss is off, before the date
                                    // picker takes over.
                                    dialog.dismiss();
                                    // The year range and the single-tap behaviour are set again on
                                    // every valid submit, just before the picker is shown.
                                    datePickerDialog.setYearRange(1985, 2028);
                                    datePickerDialog.setCloseOnSingleTapDay(false);
                                    datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Cancel has to dismiss explicitly because autoDismiss is off.
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            }
        });
        return view;
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        //add date to class variables
        rentalYear = year;
        // The picker's month is zero-based like Calendar's, so one is added for the mail: a month
        // reported as 2 is stored as 3.
        rentalMonth = month + 1;
        rentalDay = day;

        //show time picker after date picker is done
        timePickerDialog.setCloseOnSingleTapMinute(false);
        // Opening the time picker here chains the steps, so onTimeSet only runs after a date was
        // chosen.
        timePickerDialog.show(getFragmentManager(), TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        //add time to class variables
        rentalHour = hour;
        rentalMinute = minute;

        //create new mail instance and pass essential details
        final Mail mail = new Mail();
        // Read here: the fragment is replaced below, before the task runs.
        mail.setFrom(getString(R.string.mail_from));
        // The application context is taken now, while the fragment still has an activity, so the
        // result toast does not depend on this fragment staying attached.
        final Context context = getActivity().getApplicationContext();

        //asynctask for mail request
        AsyncTask<Void, Void, Boolean> sendMail = new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... arg) {
                //get current user
                ParseUser user = ParseUser.getCurrentUser();

                //compose message
                String subjectContent = "KSU Rent-a-Bike";
                // Name, contact number and e-mail come from the current Parse user; date and time
                // come from the fields. Numbers are not padded, so hour 9 and minute 5 print as
                // 9:5, and day 3 of month 4 prints as 3/4/ followed by the year.
                String bodyContent = "Dear " + user.get("name") + "\n\n" +
                        "Kindly visit the KSU Office together with your KSU Card to collect the Bicycle, subject to a 10 Euro Deposit.\n\n" +
                        "\nPlease find below a copy of your submission details. \n" +
                        "\nFull Name: " + user.getString("name") +
                        "\nID Number: " + userId +
                        "\nContact Number: " + user.getString("contactNumber") +
                        "\nEmail: " + user.getEmail() +
                        "\nDate (DD/MM/YY): " + rentalDay + "/" + rentalMonth + "/" + rentalYear +
                        "\nTime: " + rentalHour + ":" + rentalMinute + "" +
                        "\n\n Kind regards,\n\nstudentunion.example | office@studentunion.example";

                // Two recipients: the user's own e-mail and a fixed office address.
                String[] arrTo = {user.getEmail(), "office@studentunion.example"};

                //set up mail to be sent
                mail.setTo(arrTo);
                mail.setSubject(subjectContent);
                mail.setBody(bodyContent);

                try {
                    // send's result is returned as is; any exception is logged and turned into
                    // false so onPostExecute shows the failure toast.
                    return mail.send();
                } catch (Exception e) {
                    Log.e("MailApp", "Could not send email", e);
                    return false;
                }
            }

            // Runs on the main thread once the send is over, so the toast tells its result.
            @Override
            protected void onPostExecute(Boolean sent) {
                if (sent) {
                    Toast.makeText(context, "Bike rental request sent!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Email was not sent.",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        // The mail is sent in the background, while the view is swapped at once.
        sendMail.execute();
        // The view swap runs right after execute and does not wait for the mail; the task keeps
        // reading this fragment's fields because the anonymous class holds a reference to it.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Adding the replace to the back stack lets Back reverse it and bring this fragment back.
        fragmentManager.beginTransaction().replace(R.id.container, new AccessibilityFragment()).addToBackStack("accessibility").commit();

    }
}
