/*
 * Builds the contact screen: tapping the email or phone rows opens a mail app or the dialer, and a
 * helpline button is shown only on devices with telephony. A form sends a message through Mail
 * only when an active network exists and a Parse user is signed in. A signed-out user is offered a
 * login dialog that signs in with Parse. The send itself runs on an AsyncTask and reports by
 * toast, and the host activity must implement OnFragmentInteractionListener, checked on attach.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zaldatix.ksudrawer.Mail;

import mt.org.ksu.ksu.R;

public class ContactFragment extends Fragment {

    private MaterialEditText subjectEditText;
    private MaterialEditText bodyEditText;
    private Button sendButton;
    private LinearLayout contactDetailsEmail;
    private LinearLayout contactDetailsPhone;
    /**
     * Text copied from the form at send time.
     */
    private String subjectContent;
    private String bodyContent;
    private Button helplineButton;

    /**
     * Held only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ContactFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        subjectEditText = (MaterialEditText) view.findViewById(R.id.contact_subject_edit_text);
        bodyEditText = (MaterialEditText) view.findViewById(R.id.contact_body_edit_text);


        helplineButton = (Button) view.findViewById(R.id.ksu_helpline_button);
        // check device is capable of calling(only phones can)
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no telephony radio, so the button is removed from
        // the layout rather than left with nothing to dial.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
            // then the device is not a phone
            helplineButton.setVisibility(View.GONE);
        }else{
            // capable of calling
            helplineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the dialer; the user places the call, so no call
                    // permission is involved.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:00000000"));
                    startActivity(callIntent);
                }
            });
        }

        contactDetailsEmail = (LinearLayout) view.findViewById(R.id.contact_details_email);
        contactDetailsPhone = (LinearLayout) view.findViewById(R.id.contact_details_phone);

        contactDetailsEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the handlers to email apps and pre-fills
                // the recipient.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@union.example"));
                startActivity(emailIntent);
            }
        });

        contactDetailsPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:+00000000000"));
                startActivity(callIntent);
            }
        });


        sendButton = (Button) view.findViewById(R.id.contact_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard before any dialog or toast appears.
                imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);

                final ParseUser currentUser = ParseUser.getCurrentUser();

                // Checks run in order: no network gives a dismiss-only dialog, a missing user
                // gives the login offer, and only with both does the message go out. After logging
                // in the user must tap Send again.
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .build()
                            .show();
                } else if (currentUser == null) {
                    new MaterialDialog.Builder(getActivity())
                            .title("Not signed in")
                            .content("You need be signed in to view this page")
                            .positiveText("Log In")
                            .positiveColorRes(R.color.ksu)
                            .negativeText("Cancel")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Choosing Log In opens a second dialog that holds the login
                                    // form.
                                    super.onPositive(dialog);
                                    new MaterialDialog.Builder(getActivity())
                                            .title("Login")
                                            .customView(R.layout.dialog_login, true)
                                            .positiveText("Login")
                                            .positiveColorRes(R.color.ksu)
                                            .autoDismiss(false)
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                // This dialog was built with autoDismiss(false), so
                                                // it stays open after Login is tapped; a failed
                                                // attempt shows the helper text for a retry, and
                                                // only success dismisses it.
                                                @Override
                                                public void onPositive(final MaterialDialog dialog) {
                                                    Log.d("Login", "Login button clicked");

                                                    // getting custom views defenition
                                                    View loginView = dialog.getCustomView();
                                                    final MaterialEditText usernameEditText = (MaterialEditText) loginView.findViewById(R.id.login_email);
                                                    final MaterialEditText passwordEditText = (MaterialEditText) loginView.findViewById(R.id.login_password);
                                                    final TextView helperTextView = (TextView) loginView.findViewById(R.id.login_helper);

                                                    // logInInBackground runs the request off the main
                                                    // thread and delivers done back on the main thread,
                                                    // where updating views and dismissing the dialog is
                                                    // allowed.
                                                    ParseUser.logInInBackground(usernameEditText.getText().toString(), passwordEditText.getText().toString(), new LogInCallback() {
                                                        @Override
                                                        public void done(ParseUser parseUser, ParseException e) {
                                                            // A non-null user means success; the exception is
                                                            // not inspected, so every failure gets the same
                                                            // helper message.
                                                            if (parseUser != null) {
                                                                // login was successful
                                                                Log.d("Login", "User logged in");
                                                                // dismiss login dialog
                                                                dialog.dismiss();

                                                                // The greeting reads the user's "name" field.
                                                                Toast.makeText(getActivity(), "Hello, " + parseUser.getString("name") + "!", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                // if login fails
                                                                Log.d("Login", "Login failed");
                                                                helperTextView.setVisibility(View.VISIBLE);
                                                                helperTextView.setText("Oops, please check your details");
                                                            }
                                                        }
                                                    });
                                                }
                                            })
                                            .build()
                                            .show();

                                }
                            })
                            .build()
                            .show();
                } else {

                    // Take content from edittexts
                    subjectContent = subjectEditText.getText().toString();
                    // Subject and body are copied on the main thread before the task starts.
                    bodyContent = bodyEditText.getText().toString();

                    // declare object to send mail
                    final Mail mail = new Mail();
                    // Filled here on the main thread: the task may run after the screen is left
                    // or after another send has overwritten the copies above.
                    mail.setTo(getResources().getStringArray(R.array.mail_to));
                    // Sender and recipients come from string resources; subject and body come from
                    // the copies just taken.
                    mail.setFrom(getString(R.string.mail_from));
                    mail.setSubject(subjectContent);
                    mail.setBody(bodyContent);
                    // The application context outlives this fragment and its activity, so
                    // onPostExecute can still show a toast after the user has left the screen.
                    final Context context = getActivity().getApplicationContext();

                    // mail.send() runs in doInBackground, off the main thread; any exception is
                    // logged and counts as not sent, and onPostExecute reports the result.
                    new AsyncTask<Void,Void,Boolean>(){
                        @Override
                        public Boolean doInBackground(Void... arg) {
                            try {
                                return mail.send();
                            } catch (Exception e) {
                                Log.e("MailApp", "Could not send email", e);
                                return false;
                            }
                        }

                        // thanks message, on the main thread once the send is over
                        @Override
                        protected void onPostExecute(Boolean sent) {
                            if (sent) {
                                Toast.makeText(context, "Message sent!", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Email was not sent.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();

                    // clear edittexts
                    subjectEditText.setText(null);
                    // The fields are cleared as soon as the task starts, before its outcome is
                    // known.
                    bodyEditText.setText(null);

                }
            }
        });
        return view;
    }

    /**
     * The cast makes a host without the listener fail at attach time, with a message naming the
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // hide keyboard
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses sendButton's window token, so it relies on onCreateView having run before the
        // fragment pauses.
        imm.hideSoftInputFromWindow(sendButton.getWindowToken(),0);
    }

    /**
     * The hosting activity implements this; MainActivity's version ignores the Uri.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Counts any active network as connected, whatever its state.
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
