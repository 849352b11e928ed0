/*
 * Builds the shared screen of each Services tab. A subclass names its backend Type and the form to
 * open. When the view is created, this class starts a background query on the Services class for
 * that Type and shows the row's HTML once the query answers. The apply button stays hidden behind
 * the progress wheel until the callback runs, on success or failure. Tapping the button checks the
 * network first and then the current Parse user. Only with both does it replace the main container
 * with the subclass's form, recorded on the back stack under "services".
 */
package fragments.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zaldatix.ksudrawer.MainActivity;

import fragments.NavigationDrawerFragment;

import java.util.List;

import mt.org.ksu.ksu.R;

/**
 * A Services tab, as RentVanFragment is for the van: shows the text of the Services row of its
 * Type loaded from Parse and lets a signed-in user open the tab's request form.
 */
public abstract class ServiceTabFragment extends Fragment {
    /**
     * Bound in onCreateView before the query starts, because the query callback writes to them
     * when it returns.
     */
    TextView contentTextView;
    Button applyButton;
    ProgressWheel progressWheel;

    /**
     * The Type of this tab's Services row.
     */
    protected abstract String getType();

    /**
     * The request form the button opens.
     */
    protected abstract Fragment newApplyFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_tab, container, false);
        applyButton = (Button) view.findViewById(R.id.service_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser user = ParseUser.getCurrentUser();
                // The network is checked before sign-in, so a signed-out user who is also offline
                // sees only the connection dialog.
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .build()
                            .show();
                }
                else if (user == null) {
                    // Offers a way to log in instead of the form; the positive button hands over
                    // to the navigation drawer's login flow.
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
                                    // Requires the host to be MainActivity; in any other activity
                                    // this cast throws.
                                    NavigationDrawerFragment navDrawer = ((MainActivity) getActivity()).getNavDrawer();
                                    navDrawer.startUserLogin();
                                }
                            })
                            .build()
                            .show();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // The form takes the place of whatever R.id.container held, and the back stack
                    // entry lets Back restore that fragment.
                    fragmentManager.beginTransaction().replace(R.id.container, newApplyFragment()).addToBackStack("services").commit();
                }
            }
        });
        contentTextView = (TextView) view.findViewById(R.id.service_content_text_view);
        progressWheel = (ProgressWheel) view.findViewById(R.id.service_progress_wheel);
        // The button stays hidden until the content has loaded.
        progressWheel.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.GONE);
        // Runs off the main thread; done() is later delivered to the callback, which fills the
        // views bound above.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Services");
        query.whereEqualTo("Type", getType());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // The row's HTML field goes through Html.fromHtml, so its markup is shown as
                // styled text rather than raw tags.
                if (e == null) {
                    // Only the first "Services" row of this tab's Type is used.
                    contentTextView.setText(Html.fromHtml(parseObjects.get(0).getString("HTML")));
                    progressWheel.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                } else {
                    // Even after a failed load the button is shown, so the form can still be
                    // reached without the description.
                    e.printStackTrace();
                    contentTextView.setText("Unable to load, please try again");
                    progressWheel.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * Returns true whenever ConnectivityManager reports any active network, and false when it
     * reports none.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }
}
