/*
 * Loads every Event row from Parse in the background, sorted by date. It turns them into one flat
 * list for EventsAdapter, in which a month header comes before each run of events from that month.
 * A progress wheel is shown while the query runs and is hidden on either outcome. On failure a
 * toast appears, but only if the fragment still has an activity. Each call to getEvents rebuilds
 * both the list and the adapter.
 */
package fragments;

import adapters.EventsAdapter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.Event;

import mt.org.ksu.ksu.R;

/**
 * Lists the Event rows by date. Each month gets its own header entry, followed by its events.
 */
public class EventsFragment extends Fragment {

    ProgressWheel eventsProgressWheel;
    RecyclerView eventsRecyclerView;
    EventsAdapter eventsAdapter;
    /**
     * Filled by getEvents with headers and events interleaved in display order. EventsAdapter
     * receives this list.
     */
    ArrayList<Event> eventArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        eventsProgressWheel = (ProgressWheel) view.findViewById(R.id.events_progress_bar);
        // Stays visible until the query's callback runs.
        eventsProgressWheel.setVisibility(View.VISIBLE);
        eventsRecyclerView = (RecyclerView) view.findViewById(R.id.events_recycler_view);
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The query starts every time the view is created, so returning to this section reloads
        // the events.
        getEvents();
        return view;
    }

    public void getEvents() {
        // A fresh list on each call keeps events from an earlier load from being repeated.
        eventArrayList = new ArrayList<>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Event");
        // Sorting by date keeps each month's events together, which the grouping loop relies on.
        query.orderByAscending("date");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    // A header entry (name only) is added whenever the month differs from the
                    // previous event's, e.g. "March 2015".
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
                    // No formatted month equals this starting value, so the first event always
                    // starts with a header.
                    String lastMonth = "";
                    for (ParseObject parseObject : parseObjects) {
                        // Months are compared as formatted text, so the same month in different
                        // years, such as March 2015 and March 2016, counts as different.
                        String month = monthFormat.format(parseObject.getDate("date"));
                        if (!lastMonth.equals(month)) {
                            // For example, events on 3 March, 20 March and 2 April give: header
                            // "March 2015", two events, header "April 2015", one event.
                            eventArrayList.add(new Event(month));
                            lastMonth = month;
                        }
                        eventArrayList.add(new Event(
                                parseObject.getString("name"),
                                parseObject.getParseFile("image"),
                                parseObject.getDate("date"),
                                parseObject.getString("facebookId")));
                    }
                    eventsProgressWheel.setVisibility(View.GONE);
                    // The adapter is created only after the list is complete, with the activity as
                    // its context.
                    eventsAdapter = new EventsAdapter(getActivity(), eventArrayList);
                    eventsRecyclerView.setAdapter(eventsAdapter);
                } else {
                    e.printStackTrace();
                    eventsProgressWheel.setVisibility(View.GONE);
                    // The callback can arrive after the fragment has left its activity, so the
                    // toast is shown only while one is attached.
                    if (getActivity() != null) Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
