/*
 * Lets the signed-in user order a toga item by email. The radio group sets the item name and its
 * euro price together. The submit menu item sends these, with the user's name, contact number,
 * email and course, on a background task. After any menu selection, the screen is replaced by
 * ServicesFragment. Submit asks for no other input and applies no check before sending.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.zaldatix.ksudrawer.Mail;

import fragments.ServicesFragment;

import mt.org.ksu.ksu.R;

public class ApplyTogaFragment extends Fragment {

    /**
     * Starts with the same pair the toga radio branch sets, so the mail has a type and cost even
     * if the selection never changes.
     */
    private String togaType = "Toga";
    private int togaCost = 30;

    /**
     * Package-private views, bound in onCreateView.
     */
    TextView contactNumberTextView;
    RadioGroup togaTypeRadioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so that the submit item is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View togaView = inflater.inflate(R.layout.services_toga, container, false);
        // Null when no one is signed in; the contact line then keeps its layout text.
        ParseUser tempUser = ParseUser.getCurrentUser();

        // Add fields
        contactNumberTextView = (TextView) togaView.findViewById(R.id.toga_contact_number);
        if (tempUser != null)
            contactNumberTextView.setText("Contact Number: " + tempUser.getString("contactNumber"));

        // Track what type of toga you want to borrow
        togaTypeRadioGroup = (RadioGroup) togaView.findViewById(R.id.toga_type_radio_group);
        togaTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets name and price together: choosing the sash makes the mail read
                // "Type: Sash" and "Cost: €15". An unknown id leaves both unchanged.
                if (checkedId == R.id.toga_toga_radio) {
                    togaType = "Toga";
                    togaCost = 30;
                } else if (checkedId == R.id.toga_sash_radio) {
                    togaType = "Sash";
                    togaCost = 15;
                } else if (checkedId == R.id.toga_trencher_radio) {
                    togaType = "Trencher";
                    togaCost = 30;
                } else if (checkedId == R.id.toga_special_offer_radio) {
                    togaType = "Special Offer";
                    togaCost = 45;
                }
            }
        });

        return togaView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toga_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send happens only for the submit item; the replace below runs for every item.
        if (item.getItemId() == R.id.toga_submit_button) {

            Boolean formValid = true;

            if (formValid) {

                final Mail mail = new Mail();
                // Read here: the form is replaced below, before the task runs.
                mail.setTo(getResources().getStringArray(R.array.mail_to));
                mail.setFrom(getString(R.string.mail_from));
                // The application context is taken here so the result toast can still be shown
                // once this fragment has been replaced.
                final Context context = getActivity().getApplicationContext();

                // Execute sending of mail off of the main thread
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    public Boolean doInBackground(Void... params) {

                        // The current user is read on the background thread; the type and cost are
                        // the values set by the last radio change.
                        ParseUser user = ParseUser.getCurrentUser();
                        String subjectContent = "Toga Booking";
                        String bodyContent =
                                "Full Name: " + user.getString("name") +
                                        "\nContact Number: " + user.getString("contactNumber") +
                                        "\nEmail: " + user.getEmail() +
                                        "\nCourse: " + user.getString("Course") +
                                        "\nType: " + togaType +
                                        "\nCost: " + "€" + togaCost;

                        mail.setSubject(subjectContent);
                        mail.setBody(bodyContent);

                        // Any exception while sending is logged and reported as false, so
                        // onPostExecute always gets a result.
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
                        // Runs on the main thread with the result from doInBackground.
                        if (sent)
                            Toast.makeText(context, "Toga request sent!", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, "Email was not sent.", Toast.LENGTH_LONG).show();
                    }
                }.execute();
            }
        }
        // Always go back to the services screen
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The task was started above, so this replacement does not wait for the send to finish.
        fragmentManager.beginTransaction().replace(R.id.container, new ServicesFragment()).commit();

        // Returns the superclass result, also after the submit item has been handled.
        return super.onOptionsItemSelected(item);
    }
}
