/*
 * Offers four walking routes, each behind its own button. Every click runs the same network check
 * and shows a dialog when offline. Otherwise it adds a WalkingMapFragment for a fixed start
 * coordinate to the container and pushes the transaction on the back stack. The map fragment uses
 * that coordinate as the source of its route, so this fragment chooses only the start point.
 */
package fragments.accessibility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;

import mt.org.ksu.ksu.R;

public class WalkingFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Button northernRouteButton;
    Button northernHarbourButton;
    Button westernRouteButton;
    Button westernHarbourButton;

    /**
     * Taken from the activity once per view creation and shared by all four click handlers.
     */
    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walking, container, false);

        fragmentManager = getActivity().getSupportFragmentManager();

        // The four handlers below differ only in the start coordinate they pass on.
        northernRouteButton = (Button) view.findViewById(R.id.walking_northern_route_button);
        northernRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline click shows only the dialog, and no transaction is made.
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .positiveColorRes(R.color.ksu)
                            .build()
                            .show();
                } else {
                    // add rather than replace keeps this fragment under the map; Back pops the
                    // transaction and removes the map again.
                    fragmentManager.beginTransaction()
                            .add(R.id.container, WalkingMapFragment.newInstance(35.915013, 14.444715))
                            .addToBackStack("accessibility")
                            .commit();
                }
            }
        });

        northernHarbourButton = (Button) view.findViewById(R.id.walking_northern_harbour_button);
        northernHarbourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .positiveColorRes(R.color.ksu)
                            .build()
                            .show();
                } else {
                    // Same flow as the first route, with its own start coordinate.
                    fragmentManager.beginTransaction()
                            .add(R.id.container, WalkingMapFragment.newInstance(35.891023, 14.443104))
                            .addToBackStack("accessibility")
                            .commit();
                }
            }
        });

        westernRouteButton = (Button) view.findViewById(R.id.walking_western_route_button);
        westernRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .positiveColorRes(R.color.ksu)
                            .build()
                            .show();
                } else {
                    // Same flow as the first route, with its own start coordinate.
                    fragmentManager.beginTransaction()
                            .add(R.id.container, WalkingMapFragment.newInstance(35.896588, 14.462427))
                            .addToBackStack("accessibility")
                            .commit();
                }
            }
        });

        westernHarbourButton = (Button) view.findViewById(R.id.walking_western_harbour_button);
        westernHarbourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkConnected()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("No Internet Connection")
                            .content("You need an internet connection to view this page")
                            .positiveText("Cancel")
                            .positiveColorRes(R.color.ksu)
                            .build()
                            .show();
                } else {
                    // Same flow as the first route, with its own start coordinate.
                    fragmentManager.beginTransaction()
                            .add(R.id.container, WalkingMapFragment.newInstance(35.896572, 14.462464))
                            .addToBackStack("accessibility")
                            .commit();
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
