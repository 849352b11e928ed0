/*
 * An About tab that asks AboutTabFragment for the About row of type resources. It also requires
 * its host activity to implement its own OnFragmentInteractionListener.
 */
package fragments.about;

import android.app.Activity;
import android.net.Uri;

/**
 * Shows the resources text of the About row with type "resources".
 */
public class ResourcesFragment extends AboutTabFragment {

    private OnFragmentInteractionListener mListener;

    @Override
    protected String getType() {
        // Must match the type value stored in the About rows.
        return "resources";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity without the interface throws at once.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is no longer referenced.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
