/*
 * Lets the signed-in user request a laptop or tablet by email. onCreateView fills the contact
 * line, tracks the chosen device type and builds a date picker and a time picker seeded with the
 * current date and time. The submit menu item checks that an ID was typed and opens the date
 * picker. Its onDateSet callback stores the day and opens the time picker, and that picker's
 * onTimeSet callback stores the time, sends the mail on a background task and swaps this screen
 * for ServicesFragment. The booking fields are shared state, written by these callbacks in that
 * order and read when the mail body is built.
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

public class ApplyLaptopFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
                                                           TimePickerDialog.OnTimeSetListener {

    /**
     * Value used when no radio change has fired yet; the listener overwrites it only with "Laptop"
     * or "Tablet".
     */
    private String deviceType = "Laptop";
    private RadioGroup deviceTypeRadioGroup;
    private TextView laptopsContactTextView, laptopsHelperText;
    private MaterialEditText idEditText;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Filled by onDateSet and onTimeSet and read only when the mail body is built; bookingMonth is
     * stored 1-based.
     */
    private int bookingYear;
    private int bookingMonth;
    private int bookingDay;
    private int bookingHour;
    private int bookingMinute;
    /**
     * Captured from the ID field on submit and read later by the background mail task, after this
     * screen has been replaced.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the submit item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View laptopsView = inflater.inflate(R.layout.services_laptop, container, false);
        // Null when no one is signed in; the contact line then keeps whatever text the layout
        // gives it.
        ParseUser tempUser = ParseUser.getCurrentUser();

        // Add fields
        laptopsHelperText = (TextView) laptopsView.findViewById(R.id.laptops_helper_text);
        laptopsContactTextView = (TextView) laptopsView.findViewById(R.id.laptop_contact_number);
        if (tempUser != null)
            laptopsContactTextView.setText("Contact Number: " + tempUser.getString("contactNumber"));
        idEditText = (MaterialEditText) laptopsView.findViewById(R.id.laptop_id_number);

        // Track what type of device you want to borrow. Laptop or tablet
        deviceTypeRadioGroup = (RadioGroup) laptopsView.findViewById(R.id.device_type_radio_group);
        deviceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves deviceType as it was.
                if (checkedId == R.id.devices_laptop_radio)
                    deviceType = "Laptop";
                else if (checkedId == R.id.devices_tablet_radio)
                    deviceType = "Tablet";
            }
        });

        // One Calendar snapshot seeds both pickers, so they open on the date and time at which the
        // view was created.
        Calendar c = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance( ApplyLaptopFragment.this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance( ApplyLaptopFragment.this,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false, false);

        return laptopsView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.laptop_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.laptop_submit_button) {
            userId = idEditText.getText().toString();
            Boolean formValid = true;

            // Only emptiness is checked, so any typed text passes; the helper text is shown only
            // on failure.
            if (userId.length() == 0) {
                formValid = false;
                laptopsHelperText.setVisibility(View.VISIBLE);
                laptopsHelperText.setText("Invalid ID Number");
            }

            if (formValid) {
                // Limits the pickable years to 2015 through 2030 each time the picker is shown.
                datePickerDialog.setYearRange(2015, 2030);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        bookingYear = year;
        // Shifted for the mail: a day picked in March arrives as 2 and is stored as 3.
        bookingMonth = month + 1;
        bookingDay = day;
        timePickerDialog.setCloseOnSingleTapMinute(false);
        // Opening the time picker from here chains the two dialogs, so onTimeSet, and with it the
        // send, runs only after both a date and a time are chosen.
        timePickerDialog.show(getFragmentManager(), TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        bookingHour = hour;
        bookingMinute = minute;

        final Mail mail = new Mail();
        // Read here: the form is replaced below, before the task runs.
        mail.setTo(getResources().getStringArray(R.array.mail_to));
        mail.setFrom(getString(R.string.mail_from));
        // The application context outlives this fragment, so the toasts in onPostExecute can still
        // be shown after the fragment is replaced below.
        final Context context = getActivity().getApplicationContext();

        // Execute sending of mail off of the main thread
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... params) {

                // The fields are joined as they stand, without padding: an hour of 9 and a minute
                // of 5 appear as "9:5".
                ParseUser user = ParseUser.getCurrentUser();
                String subjectContent = "Device Booking";
                String bodyContent =
                        "Full Name: " + user.getString("name") +
                                "\nID Card: " + userId +
                                "\nContact Number: " + user.getString("contactNumber") +
                                "\nEmail: " + user.getEmail() +
                                "\nDevice Type: " + deviceType +
                                "\nDate (DD/MM/YY): " + bookingDay + "/" + bookingMonth + "/" + bookingYear +
                                "\nTime: " + bookingHour + ":" + bookingMinute;

                mail.setSubject(subjectContent);
                mail.setBody(bodyContent);

                // Any exception from sending is logged and turned into false, so onPostExecute
                // always receives a result.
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
                // Runs on the main thread with the Boolean returned by doInBackground.
                if (sent)
                    Toast.makeText(context, "Device booking request sent!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "Email was not sent.", Toast.LENGTH_LONG).show();
            }
        }.execute();

        // Go back to the services screen
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The return to services happens right after the task is queued.
        fragmentManager.beginTransaction().replace(R.id.container, new ServicesFragment()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the ID field's window token so the keyboard is closed whenever the fragment pauses,
        // including when it is replaced after sending.
        imm.hideSoftInputFromWindow(idEditText.getWindowToken(), 0);
    }
}
