/*
 * Shows the van-rental information page and the entry to the rental application. When the view is
 * created, it hides the button, shows a progress wheel and queries the Parse Services class for
 * the row whose Type is van. It renders that row's HTML field, or shows a retry message on
 * failure, and in both cases then reveals the button. Pressing the button checks for a network,
 * then for a signed-in user, and only then opens ApplyRentVanFragment on the back stack.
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

public class RentVanFragment extends Fragment {
    TextView rentVanContentTextView;
    Button rentVanButton;
    ProgressWheel rentVanProgressWheel;
    /**
     * Raw HTML from the query, kept after it has been rendered into the text view.
     */
    private String vanContentHtml;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rent_van, container, false);
        rentVanButton = (Button) view.findViewById(R.id.rent_van_button);
        rentVanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser user = ParseUser.getCurrentUser();
                // The network is checked before sign-in, so an offline user sees only the
                // connection dialog.
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .build()
                            .show();
                }
                else if (user == null) {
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
                                    // Casts the host to MainActivity to reach its navigation
                                    // drawer, which starts the login flow; the host must be a
                                    // MainActivity.
                                    NavigationDrawerFragment navDrawer = ((MainActivity) getActivity()).getNavDrawer();
                                    navDrawer.startUserLogin();
                                }
                            })
                            .build()
                            .show();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Added to the back stack under the name services, so Back returns to this
                    // page.
                    fragmentManager.beginTransaction().replace(R.id.container, new ApplyRentVanFragment()).addToBackStack("services").commit();
                }
            }
        });
        rentVanContentTextView = (TextView) view.findViewById(R.id.rent_van_content_text_view);
        rentVanProgressWheel = (ProgressWheel) view.findViewById(R.id.rent_van_progress_wheel);
        // The button stays hidden until the query has answered. If it fails, a message takes the
        // content's place.
        rentVanProgressWheel.setVisibility(View.VISIBLE);
        rentVanButton.setVisibility(View.GONE);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Services");
        query.whereEqualTo("Type", "van");
        // Parse delivers this callback on the main thread, so it can update the views directly.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    // Only the first matching row is used, so the query must return at least one
                    // row.
                    ParseObject contentObject = parseObjects.get(0);
                    vanContentHtml = contentObject.getString("HTML");
                    rentVanContentTextView.setText(Html.fromHtml(vanContentHtml));
                    rentVanProgressWheel.setVisibility(View.GONE);
                    rentVanButton.setVisibility(View.VISIBLE);
                } else {
                    e.printStackTrace();
                    rentVanContentTextView.setText("Unable to load, please try again");
                    rentVanProgressWheel.setVisibility(View.GONE);
                    // The button is revealed even after a failure; pressing it does not repeat the
                    // query but still leads to the application form.
                    rentVanButton.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * Treats any active network as usable; a null from getActiveNetworkInfo means there is no
     * active network, and the method returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }
}
