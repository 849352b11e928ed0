/*
 * Base for the About tabs. Each subclass names a type through getType, and this class queries the
 * About rows of that type and shows the first one's HTML field as styled text. The progress wheel
 * is shown while the query runs and hidden on either outcome. On failure, a fixed message takes
 * the text's place.
 */
package fragments.about;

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
 * An About tab that shows the text of the About row of its type, as RentVanFragment shows its
 * Services row.
 */
public abstract class AboutTabFragment extends Fragment {
    /**
     * Assigned in onCreateView and then written by the query callback.
     */
    TextView contentTextView;
    ProgressWheel progressWheel;

    /**
     * The type of this tab's About row.
     */
    protected abstract String getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_tab, container, false);
        contentTextView = (TextView) view.findViewById(R.id.about_tab_content_text_view);
        progressWheel = (ProgressWheel) view.findViewById(R.id.about_tab_progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);
        // The query is issued each time the view is created, so a tab reloads whenever its view is
        // rebuilt.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("About");
        // getType is called during onCreateView, so a subclass must be able to answer it by then.
        query.whereEqualTo("type", getType());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    // Only the first About row of this type is used.
                    contentTextView.setText(Html.fromHtml(parseObjects.get(0).getString("HTML")));
                    progressWheel.setVisibility(View.GONE);
                } else {
                    e.printStackTrace();
                    // The same wording that EventsFragment uses in its toast, shown here inline in
                    // the tab.
                    contentTextView.setText("Unable to load, please try again");
                    progressWheel.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }
}
