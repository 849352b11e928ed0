/*
 * Hosts the Services section as a ViewPager whose pages come from ServicesPagerAdapter. A new
 * adapter is set each time the view is created. onAttach requires the host activity to implement
 * OnFragmentInteractionListener and keeps it until onDetach clears it.
 */
package fragments;

import adapters.ServicesPagerAdapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mt.org.ksu.ksu.R;

/**
 * The Services section: the four tabs of ServicesPagerAdapter in a ViewPager with its tab strip.
 */
public class ServicesFragment extends Fragment {

    /**
     * Assigned in onCreateView, so it is null before the view exists.
     */
    private ViewPager servicesViewPager;

    private OnFragmentInteractionListener mListener;

    public ServicesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        servicesViewPager = (ViewPager) view.findViewById(R.id.services_view_pager);
        // The tabs are nested fragments, so they belong to this fragment's child manager.
        servicesViewPager.setAdapter(new ServicesPagerAdapter(getChildFragmentManager()));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity without the interface fails here, at attach time, with a
            // ClassCastException naming that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity it has left.
        mListener = null;
    }

    /**
     * The callback the host activity must supply. It receives a Uri.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
