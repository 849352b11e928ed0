/*
 * Hosts the Accessibility section as a ViewPager whose pages come from AccessibilityPagerAdapter.
 * A new adapter is built each time the view is created. While the fragment is attached, onAttach
 * requires the host activity to implement OnFragmentInteractionListener and holds it until
 * onDetach.
 */
package fragments;

import adapters.AccessibilityPagerAdapter;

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
 * Shows the four travel-mode tabs of AccessibilityPagerAdapter in a ViewPager with a tab strip.
 */
public class AccessibilityFragment extends Fragment {

    /**
     * Package-private and set in onCreateView, so it is null before the view exists.
     */
    ViewPager accessibilityViewPager;

    private OnFragmentInteractionListener mListener;

    public AccessibilityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accessibility, container, false);

        accessibilityViewPager = (ViewPager) view.findViewById(R.id.accessibility_view_pager);
        // The tabs are children of this fragment, so they leave with it when the section changes.
        accessibilityViewPager.setAdapter(new AccessibilityPagerAdapter(getChildFragmentManager()));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here, at attach time, with a ClassCastException
            // that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach means the fragment no longer points at an activity it
        // has left.
        mListener = null;
    }

    /**
     * The callback the host activity must supply. It receives a Uri.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
