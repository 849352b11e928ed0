/*
 * Shows a map centred on a fixed destination with a marker, and draws a walking route to it from a
 * start coordinate passed in through newInstance. The coordinate travels as fragment arguments, is
 * read in onCreate and is used in onCreateView after the map is set up. The fragment forwards
 * resume, pause and destroy to the MapView, which needs these lifecycle calls.
 */
package fragments.accessibility;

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
import com.zaldatix.ksudrawer.RouteHelper;

import mt.org.ksu.ksu.R;

public class WalkingMapFragment extends Fragment {
    private static final String ARG_LAT = "param1";
    private static final String ARG_LONG = "param2";

    private Double mLatitude;
    private Double mLongitude;

    private LatLng universityPosition = new LatLng(35.902261, 14.483639);

    private MapView walkingMapView;
    private Bundle mBundle;
    private GoogleMap walkingMap;

    /**
     * The coordinate goes into the arguments bundle, which the fragment manager keeps when it
     * recreates the fragment.
     */
    public static WalkingMapFragment newInstance(Double latitude, Double longitude) {
        WalkingMapFragment fragment = new WalkingMapFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_LAT, latitude);
        args.putDouble(ARG_LONG, longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so it can be handed to MapView.onCreate later, because onCreateView runs after
        // onCreate.
        mBundle = savedInstanceState;

        // Without arguments both Double fields stay null.
        if (getArguments() != null) {
            mLatitude = getArguments().getDouble(ARG_LAT);
            mLongitude = getArguments().getDouble(ARG_LONG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walking_map, container, false);

        MapsInitializer.initialize(getActivity());

        walkingMapView = (MapView) view.findViewById(R.id.accessibility_walking_map_view);
        // The MapView has to receive onCreate before its map is requested in setUpMapIfNeeded.
        walkingMapView.onCreate(mBundle);

        setUpMapIfNeeded(view);


        LatLng source = new LatLng(mLatitude, mLongitude);

        //draw walking route from source to destination
        RouteHelper routeHelper = new RouteHelper();
        // Called after setUpMapIfNeeded so walkingMap has already been fetched; the destination is
        // always universityPosition, and only the source changes.
        routeHelper.drawRoute(walkingMap, getActivity(), source, universityPosition, "walking", true, "en");

        return view;
    }

    public void setUpMapIfNeeded(View view) {
        // Only obtain the map once
        if (walkingMap == null) {
            walkingMap =
                    (((MapView) view.findViewById(R.id.accessibility_walking_map_view))).getMap();

            // Check if we were successful in obtaining the map.
            if (walkingMap != null) {
                setUpMap();
            }
        }
    }


    public void setUpMap() {

        walkingMap.setMyLocationEnabled(true);
        walkingMap.addMarker(new MarkerOptions().position(universityPosition)
                        .title("University of Malta")
        );

        // Zoom level 16 on the destination, whatever the start point is.
        walkingMap.moveCamera(CameraUpdateFactory.newLatLngZoom(universityPosition, 16));
    }


    @Override
    public void onResume() {
        super.onResume();
        walkingMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        walkingMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        walkingMapView.onDestroy();
    }
}
