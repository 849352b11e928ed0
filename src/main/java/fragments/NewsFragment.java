/*
 * Shows a scrolling list of news cards: a first card counting down to the nearest future stipend
 * date, followed by posts from a Facebook page feed. onCreateView sets up the views, then reads
 * the feed URL from Parse config, or uses a fixed fallback URL, and only after that calls getNews,
 * so facebookFeed is set before the first load. getNews chains two background calls: a Parse query
 * for Stipend rows and, inside its callback, an Ion request for the feed JSON. The adapter is
 * built only when both succeed. A pull to refresh hides the list, shows the progress wheel and
 * calls getNews again, and showLoadError restores the views when either call fails.
 */
package fragments;

import adapters.NewsAdapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import models.News;

import mt.org.ksu.ksu.R;

public class NewsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Stipend dates read from the Stipend rows, one per row in query order; getNews replaces this
     * list before every query.
     */
    private ArrayList<Date> stipendArrayList = new ArrayList<>();
    /**
     * The nearest stipend date after the moment of loading, as chosen by getNearestDate, or null
     * when none lies ahead.
     */
    private Date stipendDate;

    /**
     * Scratch values for the post being read in the feed loop; they are overwritten for each
     * matching post and passed to the News constructor.
     */
    private Date postDate;
    private TextView watermarkText;
    private String postMessage;
    private String postType;
    /**
     * The list given to NewsAdapter; on a successful load the stipend card is always at index 0
     * and the feed posts follow.
     */
    ArrayList<News> newsArrayList = new ArrayList<>();

    ProgressWheel newsProgressBar;
    RecyclerView newsRecyclerView;
    private RecyclerView.Adapter newsAdapter;
    private RecyclerView.LayoutManager newsLayoutManager;

    /**
     * The first card; only its stipend text is set.
     */
    private News stipendNews;

    SwipeRefreshLayout newsSwipeRefreshLayout;

    String postId;
    String postImageLink;
    /**
     * Feed URL from Parse config or the fallback; its scheme and authority are also used to build
     * each post's picture link.
     */
    private String facebookFeed;

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        watermarkText = (TextView) view.findViewById(R.id.news_watermark);
        // A tap on the watermark text opens a web page through an ACTION_VIEW intent.
        watermarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
                startActivity(webIntent);
            }
        });

        newsSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.newsSwipeRefreshLayout);
        newsSwipeRefreshLayout.setColorSchemeResources(R.color.ksu);
        newsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the list and the swipe layout and shows the wheel while getNews refills
                // the list; the code that handles the feed response makes them visible again.
                newsArrayList = new ArrayList<>();
                newsRecyclerView.setVisibility(View.GONE);
                newsSwipeRefreshLayout.setVisibility(View.GONE);
                newsProgressBar.setVisibility(View.VISIBLE);
                watermarkText.setVisibility(View.VISIBLE);
                getNews();
                // getNews only starts background work and returns at once, so the refresh spinner
                // is cleared before the new data arrives.
                newsSwipeRefreshLayout.setRefreshing(false);
            }
        });

        newsProgressBar = (ProgressWheel) view.findViewById(R.id.newsProgressBar);
        newsRecyclerView = (RecyclerView) view.findViewById(R.id.news_recycler_view);
        // Sets fixed size and makes each animation (add, remove, move, change) last 1000 ms, so
        // new cards slide up slowly.
        newsRecyclerView.setHasFixedSize(true);
        newsLayoutManager = new LinearLayoutManager(getActivity());
        newsRecyclerView.setLayoutManager(newsLayoutManager);
        newsRecyclerView.setItemAnimator(new SlideInUpAnimator());
        newsRecyclerView.getItemAnimator().setAddDuration(1000);
        newsRecyclerView.getItemAnimator().setRemoveDuration(1000);
        newsRecyclerView.getItemAnimator().setMoveDuration(1000);
        newsRecyclerView.getItemAnimator().setChangeDuration(1000);

        // getNews is called on every path of this callback, so the first load always waits until
        // facebookFeed has a value.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    // A missing key counts the same as a failed fetch, and both use the fixed URL.
                    if (config.getString("facebookPageFeed") != null) {
                        facebookFeed = config.getString("facebookPageFeed");
                    } else {
                        Log.d("NewsFragment", "Unable to find config string from parse, falling back to hardcoded link.");
                        facebookFeed = "https://graph.facebook.com/153097208094311/feed?limit=100&offset=0&&access_token=YOUR_ACCESS_TOKEN";
                    }
                } else {
                    e.printStackTrace();
                    Log.d("NewsFragment", "Unable to get config string from parse, falling back to hardcoded link.");
                    facebookFeed = "https://graph.facebook.com/153097208094311/feed?limit=100&offset=0&&access_token=YOUR_ACCESS_TOKEN";
                }
                getNews();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; if it does not, a
            // ClassCastException naming the activity is thrown.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not held.
        mListener = null;
    }

    /**
     * Resets all lists, then loads stipend rows and, on success, the feed. The UI is updated only
     * inside the feed callback, so a failed stipend query never reaches the feed request.
     */
    public void getNews() {
        // Each fetch starts new lists and a new stipend entry, so posts and stipend dates from an
        // earlier load are not repeated.
        newsArrayList = new ArrayList<>();
        stipendArrayList = new ArrayList<>();
        stipendNews = new News();

        //First, lets make the stipend var
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Stipend");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> stipendObjects, ParseException e) {
                if (e == null) {
                    //for loop acts as an initial check and builder for stipend
                    for (int i = 0; i < stipendObjects.size(); i++) {
                        stipendArrayList.add(stipendObjects.get(i).getDate("DateOfStipend"));
                    }

                    //Now lets select the nearest upcoming stipend date
                    Date currentDate = new Date();
                    // Only dates strictly after now are considered, so a stipend that has passed,
                    // even earlier today, is ignored.
                    stipendDate = getNearestDate(stipendArrayList, currentDate);

                    if (stipendDate == null) {
                        stipendNews.setStipend("Stipend not available");
                    } else {
                        // Positive milliseconds until the stipend, because getNearestDate returns
                        // only future dates.
                        long diff = stipendDate.getTime() - currentDate.getTime();

                        // Integer division truncates toward zero: 50 hours gives 2 days, 36 hours
                        // gives 1 day, and 20 hours gives 0, which shows "Stipend today!".
                        long diffHours = diff / (60 * 60 * 1000);
                        int diffDays = (int) (diff / (24 * 60 * 60 * 1000));

                        // The first three tests between them catch every value of diffDays, so a
                        // stipend less than a day away always reads as today.
                        if (diffDays > 1) {
                            stipendNews.setStipend(diffDays + " days remaining for stipend");
                        } else if (diffDays == 1) {
                            stipendNews.setStipend(diffDays + " day remaining for stipend");
                        } else if (diffDays < 1) {
                            stipendNews.setStipend("Stipend today!");
                        } else if (diffHours == 1) {
                            stipendNews.setStipend("Stipend today!");
                        } else if (diffHours < 1) {
                            stipendNews.setStipend("Stipend today!");
                        } else {
                            stipendNews.setStipend("Stipend not available");
                        }
                    }
                    // Added before the feed request so the stipend card comes first in the list.
                    newsArrayList.add(stipendNews);

                    //Now lets add the rest of the news sources.
                    if (getActivity() != null) {
                        Ion.with(getActivity())
                                .load(facebookFeed)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (e == null) {

                                            // The "data" array holds the page's posts in the order
                                            // the response gives.
                                            JsonArray jsonArray = result.getAsJsonArray("data");

                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                JsonObject post = jsonArray.get(i).getAsJsonObject();
                                                // Keeps only posts whose from.name equals the given
                                                // string exactly; posts without an object_id are
                                                // also skipped, because both the card id and the
                                                // picture link need it.
                                                if (post.getAsJsonObject("from").get("name").getAsString().equals("KSU - Kunsill Studenti Universitarji")) {
                                                    if (post.get("object_id") != null) {
                                                        postId = post.get("object_id").getAsString();
                                                        if (post.get("message") != null) {
                                                            // A post without a message gets a null message.
                                                            postMessage = post.get("message").getAsString();
                                                        } else {
                                                            postMessage = null;
                                                        }
                                                        try {
                                                            // Keeps the first ten characters of created_time,
                                                            // the yyyy-MM-dd part, and sets the time to 09:00 in
                                                            // the device time zone, so the time of day in the
                                                            // feed is dropped.
                                                            String dateString = post.get("created_time").getAsString().substring(0, 10);
                                                            dateString = dateString + " 09:00";
                                                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                                                            postDate = dateFormat.parse(dateString);
                                                        } catch (java.text.ParseException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        postImageLink = Uri.parse(facebookFeed).getScheme() + "://" + Uri.parse(facebookFeed).getAuthority() + "/" + postId + "/picture";
                                                        // A post without a status_type has no type.
                                                        postType = post.get("status_type") != null ? post.get("status_type").getAsString() : "";
                                                        newsArrayList.add(new News(postId, postMessage, postDate, postImageLink, postType));
                                                    }
                                                }
                                            }

                                            // Each load creates a new adapter with the new list
                                            // instead of updating the old one.
                                            newsAdapter = new NewsAdapter(getActivity(), newsArrayList);
                                            newsRecyclerView.setAdapter(newsAdapter);
                                            newsProgressBar.setVisibility(View.GONE);
                                            watermarkText.setVisibility(View.GONE);

                                            // Shows the list and swipe layout again after a
                                            // refresh hid them; on the first load they are left as
                                            // they already are.
                                            if (newsRecyclerView.getVisibility() == View.GONE) {
                                                newsRecyclerView.setVisibility(View.VISIBLE);
                                            }

                                            if (newsSwipeRefreshLayout.getVisibility() == View.GONE) {
                                                newsSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // Feed request failures, such as network errors, end
                                            // here; the stipend card already in newsArrayList is
                                            // not shown because no adapter is set.
                                            e.printStackTrace();
                                            showLoadError();
                                        }
                                    }
                                });
                    }
                } else {
                    e.printStackTrace();
                    showLoadError();
                }
            }
        });
    }

    /**
     * Stops the wheel and brings the list back after a failed load, so that a pull to refresh can
     * try again.
     */
    private void showLoadError() {
        // Also hides the wheel; the toast is skipped when the fragment is no longer attached.
        newsProgressBar.setVisibility(View.GONE);
        newsRecyclerView.setVisibility(View.VISIBLE);
        newsSwipeRefreshLayout.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the date after currentDate that lies closest to it, or null for an empty list or one
     * with no future dates. With now at 0 and dates at -5, 10 and 3 days, -5 is skipped, 10 is
     * taken, then 3 replaces it. When two dates are equally close, the first one is kept because
     * the test uses a strict less-than.
     */
    public Date getNearestDate(ArrayList<Date> listOfDate, Date currentDate) {
        Date nearestDate = null;
        // nd of -1 means no candidate has been seen yet; real differences are always positive
        // here.
        long nd = -1;
        long currentDateT = currentDate.getTime();
        //This logic calculates nd as the smallest difference between current date and the date of the element we are looping through
        for (Date d : listOfDate) {
            if (!d.after(currentDate)) {
                continue;
            }
            long diff = Math.abs(currentDateT - d.getTime());

            if (nd == -1 || diff < nd) {
                nearestDate = d;
                nd = diff;
            }
        }
        return nearestDate;
    }

    /**
     * Callback that the host activity must implement; mListener holds it between onAttach and
     * onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
