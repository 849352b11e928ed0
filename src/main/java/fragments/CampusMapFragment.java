/*
 * Shows the campus on a MapView embedded in the fragment. MapView is not a fragment, so this class
 * forwards the lifecycle to it: the state saved in onCreate reaches campusMapView.onCreate in
 * onCreateView, and onResume, onPause and onDestroy are passed on. The GoogleMap is fetched once
 * and then set up with the user's location, a marker and the camera position.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import mt.org.ksu.ksu.R;

/**
 * Shows a map of the campus, centred on universityPosition with its marker, as
 * WalkingMapFragment does without the route.
 */
public class CampusMapFragment extends Fragment {

    /**
     * The fixed point used for both the marker and the camera centre.
     */
    private LatLng universityPosition = new LatLng(35.902261, 14.483639);

    private MapView campusMapView;
    private Bundle mBundle;
    private GoogleMap campusMap;

    public CampusMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for campusMapView.onCreate, which runs later in onCreateView.
        mBundle = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_map, container, false);

        // Initialises the maps library so that factories such as CameraUpdateFactory, used in
        // setUpMap, can be called.
        MapsInitializer.initialize(getActivity());

        campusMapView = (MapView) view.findViewById(R.id.campus_map_view);
        // The MapView must receive onCreate before its map is requested in setUpMapIfNeeded.
        campusMapView.onCreate(mBundle);

        setUpMapIfNeeded(view);
        return view;
    }

    public void setUpMapIfNeeded(View view) {
        // Only obtain the map once
        if (campusMap == null) {
            // getMap can return null while the map is unavailable. In that case setUpMap is
            // skipped and campusMap stays null, so a later call tries again.
            campusMap = (((MapView) view.findViewById(R.id.campus_map_view))).getMap();

            if (campusMap != null) {
                setUpMap();
            }
        }
    }

    public void setUpMap() {
        // Shows the user's own location layer, which depends on the app holding location
        // permission.
        campusMap.setMyLocationEnabled(true);
        campusMap.addMarker(new MarkerOptions().position(universityPosition)
                        .title("University of Malta")
        );
        // Centres on universityPosition at zoom level 16.
        campusMap.moveCamera(CameraUpdateFactory.newLatLngZoom(universityPosition, 16));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the MapView resumes together with the fragment.
        campusMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        campusMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // campusMapView is assigned in onCreateView. This forwards destruction so the MapView can
        // release its resources.
        campusMapView.onDestroy();
    }
}
