package fragments.about;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import mt.org.ksu.ksu.R;

/**
 * Shows the council text of the About row with type "council".
 */
public class CouncilFragment extends Fragment {
    TextView councilContentTextView;
    ProgressWheel councilProgressWheel;

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_council, container, false);
        councilContentTextView = (TextView) view.findViewById(R.id.council_content_text_view);
        councilProgressWheel = (ProgressWheel) view.findViewById(R.id.council_progress_wheel);
        councilProgressWheel.setVisibility(View.VISIBLE);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("About");
        query.whereEqualTo("type", "council");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    // Only the first About row of this type is used.
                    councilContentTextView.setText(Html.fromHtml(parseObjects.get(0).getString("HTML")));
                    councilProgressWheel.setVisibility(View.GONE);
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
}
