/*
 * Collects a van rental request with a rental moment, a return moment and a student organisation,
 * and sends it by email. Two buttons share one date picker and one time picker; the type field
 * records which button opened them, so onDateSet and onTimeSet write either the rental or the
 * return fields. When a time is chosen, the button shows the picked moment and that side's
 * selected flag is raised. The submit menu item requires both moments and an organisation, then
 * sends the mail on a background task and replaces this screen with ServicesFragment. For each
 * button the order is press, date, then time.
 */
package fragments.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.parse.ParseUser;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zaldatix.ksudrawer.Mail;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import fragments.ServicesFragment;

import java.util.Calendar;

import mt.org.ksu.ksu.R;

public class ApplyRentVanFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    // Date pickers
    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Reused for both the rental and the return choice; only type decides which fields the
     * callbacks fill.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private TextView rentVanHelper;
    private Button rentalDateButton, returnDateButton;
    private MaterialEditText rentVanStudentOrganisation;

    /**
     * type holds RENTAL or RETURN, whichever button was pressed last; studentOrganisation is
     * captured on submit and read by the background task.
     */
    private String studentOrganisation, type;
    /**
     * Raised only in onTimeSet, so a date with no time chosen afterwards does not count as
     * selected.
     */
    private boolean rentalDateSelected, returnDateSelected;

    /**
     * Month fields are stored 1-based; hour and minute are stored as the time picker reports them.
     */
    private int rentalYear, rentalMonth, rentalDay, rentalHour, rentalMinute;
    private int returnYear, returnMonth, returnDay, returnHour, returnMinute;

    /**
     * Compared with equals in both callbacks to pick the field set.
     */
    private final String RENTAL = "rental";
    private final String RETURN = "return";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu runs and the submit item is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_apply_rent_van, container, false);

        // A single Calendar snapshot seeds both pickers with the date and time at which the view
        // was created.
        Calendar c = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance( ApplyRentVanFragment.this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance( ApplyRentVanFragment.this,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false, false);

        rentVanHelper = (TextView) view.findViewById(R.id.rent_van_helper);
        rentVanStudentOrganisation = (MaterialEditText) view.findViewById(R.id.rent_van_student_organisation);
        rentalDateButton = (Button) view.findViewById(R.id.rent_van_rental_date);
        returnDateButton = (Button) view.findViewById(R.id.rent_van_return_date);

        rentalDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the picker opens, so the chained date and time callbacks write the
                // rental fields.
                type = RENTAL;
                datePickerDialog.setYearRange(2015, 2030);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
            }
        });

        returnDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the rental button, but the callbacks now fill the return fields.
                type = RETURN;
                datePickerDialog.setYearRange(2015, 2030);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
            }
        });

        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        // When type matches neither constant, nothing is stored and no time picker opens.
        if (type.equals(RENTAL)) {

            rentalYear = year;
            // The picker reports the month 0-based: December arrives as 11 and is stored as 12.
            rentalMonth = month + 1;
            rentalDay = day;
            timePickerDialog.setCloseOnSingleTapMinute(false);
            // Chains straight into the time picker; the rental choice counts only once onTimeSet
            // fires.
            timePickerDialog.show(getFragmentManager(), TIMEPICKER_TAG);

        } else if (type.equals(RETURN)) {

            returnYear = year;
            returnMonth = month + 1;
            returnDay = day;
            timePickerDialog.setCloseOnSingleTapMinute(false);
            timePickerDialog.show(getFragmentManager(), TIMEPICKER_TAG);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.laptop_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.laptop_submit_button) {

            // Read on submit, so the mail carries the text present at that moment.
            studentOrganisation = rentVanStudentOrganisation.getText().toString();
            Boolean formValid = true;

            // Checks run in this order and only the first failure is shown: with no rental time
            // set, the helper reads "Rental date required" even if the organisation is also empty.
            if(!rentalDateSelected) {
                formValid = false;
                rentVanHelper.setText("Rental date required");
            } else if(!returnDateSelected) {
                formValid = false;
                rentVanHelper.setText("Return date required");
            } else if(studentOrganisation.length() == 0) {
                formValid = false;
                rentVanHelper.setText("Student organisation required");
            }

            if (formValid) {

                final Mail mail = new Mail();
                // Read here: the form is replaced below, before the task runs.
                mail.setTo(getResources().getStringArray(R.array.mail_to));
                mail.setFrom(getString(R.string.mail_from));
                // The application context stays usable for the result toast after this fragment is
                // replaced below.
                final Context context = getActivity().getApplicationContext();

                // Execute sending of mail off of the main thread
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    public Boolean doInBackground(Void... params) {
                        // Both moments are written as hour:minute day/month/year, the same text
                        // the buttons show.
                        ParseUser user = ParseUser.getCurrentUser();
                        String subjectContent = "Rent-a-Van";
                        String bodyContent =
                                "Full Name: " + user.getString("name") +
                                        "\nAccount Contact Number: " + user.getString("contactNumber") +
                                        "\nEmail-Address: " + user.getEmail() +
                                        "\nEnrolled Course: " + user.getString("Course") +
                                        "\nStudent Organisation: " + studentOrganisation +
                                        "\nDate of Rental: " + rentalHour + ":" + rentalMinute + " " + rentalDay + "/" + rentalMonth + "/" + rentalYear +
                                        "\nDate of Return: " + returnHour + ":" + returnMinute + " " + returnDay + "/" + returnMonth + "/" + returnYear + "\n";

                        mail.setSubject(subjectContent);
                        mail.setBody(bodyContent);

                        // Any exception while sending is logged and reported as false, so the
                        // toast below always has a result.
                        try {
                            return mail.send();
                        } catch (Exception e) {
                            Log.e("MailApp", "Could not send email", e);
                            return false;
                        }
                    }

                    // Show the result on the main thread, once the send is over
                    @Override
                    protected void onPostExecute(Boolean sent) {
                        // Runs on the main thread once doInBackground has returned.
                        if (sent)
                            Toast.makeText(context, "Rent-a-Van request sent!", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, "Email was not sent.", Toast.LENGTH_LONG).show();
                    }
                }.execute();

                // Go back to the services screen
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The return to services follows the queueing at once.
                fragmentManager.beginTransaction().replace(R.id.container, new ServicesFragment()).commit();
            }
        }
        // Also reached when validation fails, so the form stays on screen with the helper message.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {

        // type still holds the side whose button opened the dialogs, since onDateSet does not
        // change it.
        if (type.equals(RENTAL)) {

            rentalHour = hour;
            rentalMinute = minute;
            // Label format hour:minute day/month/year, e.g. 14, 5, 3, 7 and 2016 give "14:5
            // 3/7/2016".
            rentalDateButton.setText(rentalHour + ":" + rentalMinute + " " + rentalDay + "/" + rentalMonth + "/" + rentalYear);
            // The flag is raised only here, once both date and time of the rental are known.
            rentalDateSelected = true;

        } else if (type.equals(RETURN)) {

            returnHour = hour;
            returnMinute = minute;
            // Same label format as the rental button, built from the return fields.
            returnDateButton.setText(returnHour + ":" + returnMinute + " " + returnDay + "/" + returnMonth + "/" + returnYear);
            // Lets submit pass the second check.
            returnDateSelected = true;
        }
    }
}
