/*
 * Handles a transport fund application for a signed-in user. A click first checks for an active
 * network and a Parse user, offering the drawer's login when signed out. It then fetches the Parse
 * config and reads its TransportFund flag to choose between a closed notice and an ID entry
 * dialog. A valid ID creates a TransportFund Parse object from the user's profile and saves it in
 * the background; only a successful save leads to a confirmation mail on an AsyncTask and a
 * success dialog. Each step starts in the callback of the one before, so the order is network,
 * login, config, ID, save, mail.
 */
package fragments.accessibility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zaldatix.ksudrawer.Mail;
import com.zaldatix.ksudrawer.MainActivity;

import fragments.NavigationDrawerFragment;

import mt.org.ksu.ksu.R;

public class TransportFundFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Button applyTransportFundButton;
    /**
     * Written only by the config callback and kept across clicks; before any successful fetch it
     * is false, so the fund shows as closed.
     */
    boolean transportFundEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transport_fund, container, false);

        applyTransportFundButton = (Button) view.findViewById(R.id.transport_fund_apply_button);
        applyTransportFundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get current user
                final ParseUser user = ParseUser.getCurrentUser();
                // The network check comes first, so a signed-out user without a connection sees
                // only the connection dialog.
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .build()
                            .show();
                } else if (user == null) {
                    // For a signed-out user only a prompt is shown; the config fetch and the ID
                    // dialog are never reached.
                    new MaterialDialog.Builder(getActivity())
                            .title("Not signed in")
                            .content("You need be signed in to view this page")
                            .positiveText("Log In")
                            .positiveColorRes(R.color.ksu)
                            .negativeText("Cancel")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // The cast requires the host activity to be MainActivity; the
                                    // login flow is started through its navigation drawer.
                                    NavigationDrawerFragment navDrawer = ((MainActivity) getActivity()).getNavDrawer();
                                    navDrawer.startUserLogin();
                                }
                            })
                            .build()
                            .show();
                } else {
                    // The fund status is checked once this click's fetch has completed.
                    ParseConfig.getInBackground(new ConfigCallback() {
                        @Override
                        public void done(ParseConfig parseConfig, ParseException e) {
                            // A failed fetch leaves the field unchanged, so the dialog then
                            // reflects the last successful read, or false if there was none.
                            if (e == null) transportFundEnabled = parseConfig.getBoolean("TransportFund");
                            // The screen may have been left while the fetch ran.
                            if (getActivity() == null) return;
                            // A false flag shows only the closed notice and ends the flow for this
                            // click.
                            if (!transportFundEnabled) {
                                new MaterialDialog.Builder(getActivity())
                                        .title("Transport Fund Inactive")
                                        .content("Kindly note that the fund is currently closed.")
                                        .positiveText("Cancel")
                                        .build()
                                        .show();
                            } else {
                                // autoDismiss(false) keeps this dialog open so an empty ID can be
                                // corrected; Apply and Cancel each dismiss it themselves.
                                new MaterialDialog.Builder(getActivity())
                                        .title("Enter ID Number")
                                        .customView(R.layout.dialog_id, true)
                                        .positiveColorRes(R.color.ksu)
                                        .positiveText("Apply")
                                        .autoDismiss(false)
                                        .negativeText("Cancel")
                                        .negativeColorRes(R.color.ksu)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                // The current user is read again at press time; its
                                                // name, contact number, e-mail and course fill both
                                                // the saved record and the mail.
                                                super.onPositive(dialog);

                                                //get current user
                                                final ParseUser user = ParseUser.getCurrentUser();

                                                //get view from dialog
                                                View v = dialog.getCustomView();

                                                //get views from dialog view
                                                TextView helper = (TextView) v.findViewById(R.id.user_id_helper);

                                                //read id input
                                                MaterialEditText idEditText =
                                                        (MaterialEditText) dialog.getCustomView().findViewById(R.id.user_id_dialog);

                                                //read id string
                                                final String userId = idEditText.getText().toString();

                                                //check if input is valid
                                                if (userId.length() < 1) { //id is invalid
                                                    // Only an empty string is rejected; the helper text
                                                    // appears and the dialog stays open.
                                                    helper.setVisibility(View.VISIBLE);
                                                    helper.setText("Invalid ID Number");
                                                } else { //id is valid
                                                    //dismiss dialog
                                                    dialog.dismiss();

                                                    //create new Parse object on class TransportFund
                                                    ParseObject transportFundRequest = new ParseObject("TransportFund");

                                                    //add values
                                                    transportFundRequest.put("name", user.getString("name"));
                                                    // Profile keys are copied under new names:
                                                    // contactNumber is stored as mobile and Course as
                                                    // course, while the typed ID goes under idNumber.
                                                    transportFundRequest.put("mobile", user.getString("contactNumber"));
                                                    transportFundRequest.put("email", user.getEmail());
                                                    transportFundRequest.put("course", user.getString("Course"));
                                                    transportFundRequest.put("idNumber", userId);

                                                    // Read before the save: the screen may be left before its callback runs.
                                                    final Mail mail = new Mail();
                                                    mail.setFrom(getString(R.string.mail_from));
                                                    // The application context does not depend on this
                                                    // fragment staying attached, so the toasts in the
                                                    // save and mail callbacks can still be shown after
                                                    // the screen is left.
                                                    final Context context = getActivity().getApplicationContext();

                                                    //save to Parse in background
                                                    transportFundRequest.saveInBackground(new SaveCallback() {
                                                        // done runs once when the save ends, with a null
                                                        // exception on success.
                                                        @Override
                                                        public void done(ParseException e) {
                                                            //if saved successfully, email copy to user and display response
                                                            if(e == null) {
                                                                // Runs only after the save succeeds. If the save
                                                                // fails, nothing is mailed and the failure is shown.

                                                                //send email to user in background
                                                                AsyncTask<Void, Void, Boolean> sendMail = new AsyncTask<Void, Void, Boolean>() {
                                                                    @Override
                                                                    public Boolean doInBackground(Void... arg) {
                                                                        String subjectContent = "Transport Fund";
                                                                        // Every profile value is read with getString on the
                                                                        // user captured at press time, together with the
                                                                        // typed ID.
                                                                        String bodyContent = "Dear " + user.getString("name") + "," +
                                                                                "\n\n" +
                                                                                "Kindly present a printed copy of this email at the Malta Public Transport Booth at the Valletta Terminus to get a 50% discount on your 90-day Bus Pass." +
                                                                                "\n\nFull Name: " + user.getString("name") +
                                                                                "\nID Card Number: " + userId +
                                                                                "\nContact Number: " + user.getString("contactNumber") +
                                                                                "\nEmail: " + user.getEmail() +
                                                                                "\nCourse: " + user.getString("Course") +
                                                                                "\n\nThis application is valid till end of the month.\n\n" +
                                                                                " Yours,\n" +
                                                                                "studentunion.example | office@studentunion.example";
                                                                        // The only recipient is the signed-in user's own
                                                                        // e-mail.
                                                                        String toArr[] = {user.getEmail()};

                                                                        //set up mail to be sent
                                                                        mail.setTo(toArr);
                                                                        mail.setSubject(subjectContent);
                                                                        mail.setBody(bodyContent);
                                                                        try {
                                                                            // send's result is returned as is; any exception is
                                                                            // logged and becomes false, which leads to the
                                                                            // failure toast.
                                                                            return mail.send();
                                                                        } catch (Exception e) {
                                                                            Log.e("MailApp", "Could not send email", e);
                                                                            return false;
                                                                        }
                                                                    }

                                                                    // Runs on the main thread once the send is over.
                                                                    @Override
                                                                    protected void onPostExecute(Boolean sent) {
                                                                        // The toast reports the mail alone; the saved record
                                                                        // is not touched by this outcome.
                                                                        if (sent) {
                                                                            Toast.makeText(context, "Email was sent successfully.",
                                                                                    Toast.LENGTH_LONG).show();
                                                                        } else {
                                                                            Toast.makeText(context, "Email was not sent.",
                                                                                    Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }
                                                                };
                                                                // The mail task is started and the success dialog
                                                                // follows at once, without waiting for the mail; the
                                                                // toast reports the mail's outcome separately.
                                                                sendMail.execute();
                                                                // Guarded because the save can finish after the
                                                                // fragment has left its activity; the mail and its
                                                                // toasts still run in that case.
                                                                if (getActivity() != null) new MaterialDialog.Builder(getActivity()
                                                                )
                                                                        .title("Request Successful")
                                                                        .content("Kindly present a printed copy of this email at the Malta Public Transport Booth at the Valletta Terminus to get a 50% discount on your 90-day Bus Pass. This application is valid till the end of this month.")
                                                                        .build()
                                                                        .show();
                                                            } else {
                                                                // No mail is sent on this path; the toast uses the
                                                                // application context captured before the save.
                                                                Toast.makeText(context, "Request failed, please try again.", Toast.LENGTH_LONG).show();
                                                            }
                                                        }

                                                    });
                                                }
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                // Cancel dismisses explicitly because autoDismiss is
                                                // off.
                                                dialog.dismiss();
                                            }
                                        })
                                        .build()
                                        .show();
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Returns false only when the system reports no active network; it calls getActivity, so it
     * must run while the fragment is attached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }
}
