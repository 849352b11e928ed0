package fragments.services;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
 * Shows the toga rental text loaded from Parse and lets a signed-in user open the toga form.
 */
public class TogaFragment extends Fragment {
    TextView togaContentTextView;
    Button togaButton;
    ProgressWheel togaProgressWheel;

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toga, container, false);
        togaButton = (Button) view.findViewById(R.id.toga_button);
        togaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser user = ParseUser.getCurrentUser();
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
                                    NavigationDrawerFragment navDrawer = ((MainActivity) getActivity()).getNavDrawer();
                                    navDrawer.startUserLogin();
                                }
                            })
                            .build()
                            .show();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, new ApplyTogaFragment()).addToBackStack("services").commit();
                }
            }
        });
        togaContentTextView = (TextView) view.findViewById(R.id.toga_content_text_view);
        togaProgressWheel = (ProgressWheel) view.findViewById(R.id.toga_progress_wheel);
        // The button stays hidden until the content has loaded.
        togaProgressWheel.setVisibility(View.VISIBLE);
        togaButton.setVisibility(View.GONE);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Services");
        query.whereEqualTo("Type", "toga");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    // Only the first "Services" row with Type "toga" is used.
                    togaContentTextView.setText(Html.fromHtml(parseObjects.get(0).getString("HTML")));
                    togaProgressWheel.setVisibility(View.GONE);
                    togaButton.setVisibility(View.VISIBLE);
                } else {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }
}
