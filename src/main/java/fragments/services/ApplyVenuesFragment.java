/*
 * Collects a venue booking request and emails it. The options-menu submit action checks the four
 * text fields and then opens a date picker. The date callback stores the date and opens a time
 * picker. The time callback copies the form text into fields, builds a Mail from string resources,
 * sends it on an AsyncTask and swaps the screen for ServicesFragment. A radio-group listener keeps
 * the chosen venue in eventLocation, and the signed-in ParseUser read in onCreate supplies the
 * account details for the message body. The submit, date and time steps must run in that order,
 * since each callback fills fields that the next one reads.
 */
package fragments.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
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

/**
 * The fragment is its own listener for both pickers, so onDateSet and onTimeSet below continue the
 * submit action.
 */
public class ApplyVenuesFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Tags passed to show() when each picker dialog is added to the fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * Both pickers are built in onCreateView, seeded with the current date and time, and reused on
     * every submit.
     */
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    private RadioGroup venueLocationRadioGroup;

    private MaterialEditText venueContactNumber, venueEventName, venueStudentOrganisation, venueEventDescription;
    //Default selected value
    private String eventLocation = "Common Room";

    //Values to send via mail
    private int bookingYear, bookingMonth, bookingDay, bookingHour, bookingMinute;
    /**
     * Snapshots of the form text taken in onTimeSet; the background task reads these fields rather
     * than the views.
     */
    private String eventName, eventDescription, studentOrganisation, contactNumber;
    /**
     * The signed-in user is captured once in onCreate; its name, contactNumber, email and Course
     * values fill the mail body.
     */
    private ParseUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.user = ParseUser.getCurrentUser();
        InputMethodManager inputMgr = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //This line toggles the soft keyboard
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        // Without this, onCreateOptionsMenu is not called and the submit item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View venuesView = inflater.inflate(R.layout.services_venue, container, false);
        venueContactNumber = (MaterialEditText) venuesView.findViewById(R.id.venues_contact_number);
        venueEventName = (MaterialEditText) venuesView.findViewById(R.id.venues_event_name);
        venueStudentOrganisation = (MaterialEditText) venuesView.findViewById(R.id.venues_student_organisation);
        venueEventDescription = (MaterialEditText) venuesView.findViewById(R.id.venues_event_description);
        venueLocationRadioGroup = (RadioGroup) venuesView.findViewById(R.id.venue_radio_buttons);
        // Only the two known radio ids change eventLocation; any other id keeps the previous
        // value, which starts as Common Room.
        venueLocationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.venue_common_room_radio) {
                    eventLocation = "Common Room";
                } else if (checkedId == R.id.venue_quad_radio) {
                    eventLocation = "Quadrangle";
                }
            }
        });
        // The pickers open at the date and time when the view was created, not when submit is
        // pressed.
        final Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
        return venuesView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.venue_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Other menu items do nothing here and fall through to the superclass result.
        if (itemId == R.id.venue_submit_button) {
            InputMethodManager inputMgr = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            //This line dismisses the keyboard if already visible
            inputMgr.hideSoftInputFromWindow(venueEventName.getWindowToken(), 0);
            Boolean formValid = true;
            // The checks form an else-if chain, so each press marks only the first failing field.
            // The contact number needs at least six characters, so 5 digits fail and 6 pass; the
            // other three fields only need to be non-empty.
            if (venueContactNumber.length() <= 5) {
                formValid = false;
                venueContactNumber.setError("Invalid Contact Number");
            } else if (venueEventName.length() == 0) {
                formValid = false;
                venueEventName.setError("Invalid Venue Name");
            } else if (venueStudentOrganisation.length() == 0) {
                formValid = false;
                venueStudentOrganisation.setError("Invalid Student Organisation");
            } else if (venueEventDescription.length() == 0) {
                formValid = false;
                venueEventDescription.setError("Invalid Venue Description");
            }
            // On success the flow continues in onDateSet; nothing is sent at this point.
            if (formValid) {
                // Limits the selectable years to 1985 through 2028, and a tap on a day does not
                // close the dialog.
                datePickerDialog.setYearRange(1985, 2028);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        bookingYear = year;
        // The picker counts months from 0, as Calendar does, so the value is shifted for the mail
        // text: 0 becomes 1 for January.
        bookingMonth = monthOfYear + 1;
        bookingDay = dayOfMonth;
        timePickerDialog.setCloseOnSingleTapMinute(false);
        // Chains to onTimeSet, which does the sending.
        timePickerDialog.show(getFragmentManager(), TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        bookingHour = hourOfDay;
        bookingMinute = minute;
        //Get Strings for the email
        eventName = venueEventName.getText().toString();
        eventDescription = venueEventDescription.getText().toString();
        studentOrganisation = venueStudentOrganisation.getText().toString();
        contactNumber = venueContactNumber.getText().toString();
        // The views are read above on the main thread because the task below runs doInBackground
        // on a worker thread, and views must not be touched from there.
        final Mail mail = new Mail();
        // Read here: the form is replaced below, before the task runs.
        // Recipients come from the mail_to string array resource.
        mail.setTo(getResources().getStringArray(R.array.mail_to));
        mail.setFrom(getString(R.string.mail_from));
        // The application context outlives this fragment, which is replaced at the end of this
        // method, so it stays usable for the toast after the send finishes.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... arg0) {
                String subjectContent = "Venue Booking";
                // Numbers are joined without padding, so hour 9 and minute 5 give 9:5 in the mail.
                String bodyContent = "Full Name: " + user.getString("name")
                        + "\nAccount Contact Number: " + user.getString("contactNumber")
                        + "\nEmail-Address: " + user.getEmail()
                        + "\nEnrolled Course: " + user.getString("Course")
                        + "\nVenue Chosen: " + eventLocation
                        + "\nForm Contact Number: " + contactNumber
                        + "\nName of Event: " + eventName
                        + "\nEvent Description: " + eventDescription
                        + "\nStudent Organisation: " + studentOrganisation
                        + "\nDate Selected: " + bookingHour + ":" + bookingMinute + " " + bookingDay + "/" + bookingMonth + "/" + bookingYear + "\n";

                mail.setSubject(subjectContent);
                mail.setBody(bodyContent);

                try {
                    // Any exception from sending is logged and counted as not sent, so
                    // onPostExecute shows the failure toast.
                    return mail.send();
                } catch (Exception e) {
                    Log.e("MailApp", "Could not send email", e);
                    return false;
                }
            }

            // Shows the result on the main thread, once the send is over.
            @Override
            protected void onPostExecute(Boolean sent) {
                if (sent) {
                    Toast.makeText(context, "Booking submitted!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context,
                            "Email was not sent.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
        // The screen change runs as soon as the task starts, without waiting for the send result.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Committed without addToBackStack, so Back does not return to this form.
        fragmentManager.beginTransaction().replace(R.id.container, new ServicesFragment()).commit();
    }

    @Override
    public void onPause() {
        // Hides the keyboard forced open in onCreate so it does not stay up after leaving; any
        // field's token works because all the fields share the fragment's window.
        super.onPause();
        InputMethodManager inputMgr = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //This line dismisses the keyboard if already visible
        inputMgr.hideSoftInputFromWindow(venueStudentOrganisation.getWindowToken(), 0);
    }
}
