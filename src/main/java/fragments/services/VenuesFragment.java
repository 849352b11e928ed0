/*
 * Gives ServiceTabFragment the venue tab's Type, "venue", and a new ApplyVenuesFragment as the
 * form its button opens. Everything else, from the Parse query to the sign-in and network checks,
 * happens in the base class.
 */
package fragments.services;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Shows the venue booking text loaded from Parse and lets a signed-in user open the venue form.
 */
public class VenuesFragment extends ServiceTabFragment {

    private OnFragmentInteractionListener mListener;

    @Override
    protected String getType() {
        // Compared for equality with the Type column of the Services rows, so it must match
        // exactly.
        return "venue";
    }

    @Override
    protected Fragment newApplyFragment() {
        return new ApplyVenuesFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails at once, naming the activity, unless the host implements the nested
            // listener.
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
}
