/*
 * Tests the News and Gallery screens against TestBackend and a local HTTP server from
 * PageFeedServer that serves POSTS, whose URL setUp writes into the backend config. Stipend
 * records are dated relative to the current time, so the stipend text depends on hours from now,
 * not on fixed dates. list waits for a recycler view whose adapter differs from a given earlier
 * one and whose last row is laid out; this is how a refresh is detected after pull calls the
 * refresh listener directly. Other tests cover failed loads, a rebound news card, leaving the
 * gallery mid-request, and opening gallery pictures.
 */
package fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import adapters.NewsAdapter;

import com.parse.TestBackend;
import com.sun.net.httpserver.HttpServer;
import com.zaldatix.ksudrawer.MainActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import models.News;
import mt.org.ksu.ksu.R;
import stubs.graph.PageFeedServer;

/** News and Gallery against the backend and the page feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * A post is kept only when from.name equals this; the fourth post in POSTS uses another name
     * and is dropped.
     */
    private static final String KSU = "KSU - Kunsill Studenti Universitarji";
    // Kept: 11 (message), 12 (no message, no status_type). Dropped: no object_id, another page's post.
    private static final String POSTS = ("[{'from':{'name':'" + KSU + "'},'object_id':'11','message':'Freshers week',"
            + "'created_time':'2014-03-05T18:22:10+0000','status_type':'shared_story'},"
            + "{'from':{'name':'" + KSU + "'},'object_id':'12','created_time':'2014-03-04T08:00:00+0000'},"
            + "{'from':{'name':'" + KSU + "'},'message':'Link only','created_time':'2014-03-03T08:00:00+0000','status_type':'shared_story'},"
            + "{'from':{'name':'Other'},'object_id':'14','message':'Not ours','created_time':'2014-03-02T08:00:00+0000','status_type':'shared_story'}]")
            .replace('\'', '"');
    /**
     * Created in setUp and stopped in tearDown, so every test starts with a serving feed.
     */
    private HttpServer feed;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The real port is read back from feed.getAddress(), so the config URL follows whichever
        // port the server bound.
        feed = PageFeedServer.start(0, POSTS);
        // The config value is itself a JSON string literal, hence the escaped quotes around the
        // URL.
        TestBackend.setConfig("facebookPageFeed", "\"http://127.0.0.1:" + feed.getAddress().getPort() + "/153097208094311/feed?limit=100\"");
        // Cleared so that each test controls which stipend dates exist; a test that never calls
        // stipendIn sees none.
        TestBackend.clear("Stipend");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreenShown", true).commit();
    }

    @After
    public void tearDown() {
        feed.stop(0);
    }

    private static void stipendIn(int hours) {
        // Adds the hour offset to now and truncates to whole seconds before formatting as
        // ISO-8601; stipendIn(36) gives a date a day and a half ahead, and stipendIn(-48) a date
        // two days past.
        TestBackend.create("Stipend", "{\"DateOfStipend\":{\"__type\":\"Date\",\"iso\":\""
                + Instant.now().plus(hours, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS) + "\"}}");
    }

    /** Waits while the clock runs on, for Picasso's batched (delayed) deliveries. */
    private static void waitFor(BooleanSupplier cond) {
        TestBackend.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    private RecyclerView list(int id, int count, RecyclerView.Adapter old) {
        // Each poll advances the looper 100 ms through waitFor, so the fragment can be created and
        // its data loaded.
        waitFor(() -> activity.findViewById(id) != null);
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Requiring an adapter other than old stops a refresh wait from ending on the previous
        // list, and requiring the holder at count - 1 means every row read later through row() is
        // laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old
                && list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // Unlike the Events helper this does not scroll, so it relies on list having laid out
        // every position up to count - 1.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void pictureLoaded(View row, int id) {
        ImageView image = (ImageView) row.findViewById(id);
        waitFor(() -> image.getDrawable() != null);
        // The bitmap width must equal PageFeedServer.PICTURE_WIDTH, so the wait and this check
        // pass only for the picture served by the feed server.
        assertEquals(PageFeedServer.PICTURE_WIDTH, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    private String opened() {
        // Each call takes the next started activity, so it must follow a tap that starts one; the
        // watermark's intent is taken first in the news test, so later calls see only row taps.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Pulls to refresh: the listener SwipeRefreshLayout calls once its spinner has been drawn in place. */
    private void pull() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.newsSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private RecyclerView pullToRefresh(RecyclerView list) {
        // Captured before the pull so that list can tell the refreshed adapter from this one.
        RecyclerView.Adapter old = list.getAdapter();
        pull();
        // Three rows: the stipend card plus posts 11 and 12, the two posts POSTS keeps.
        return list(R.id.news_recycler_view, 3, old);
    }

    /** After a failed load: a message, no wheel, and the list back for another pull. */
    private void loadFailed() {
        // ShadowToast keeps a record of toasts shown; the reset at the end clears it, so a second
        // loadFailed needs a new toast.
        TestBackend.waitUntil(() -> ShadowToast.showedToast("Unable to load, please try again"));
        assertEquals(View.GONE, activity.findViewById(R.id.newsProgressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newsSwipeRefreshLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_recycler_view).getVisibility());
        ShadowToast.reset();
    }

    @Test
    public void newsShowsStipendAndPagePostsAndRefreshes() {
        // The past date is ignored; the date 36 hours ahead is shown as 1 day remaining.
        stipendIn(-48);
        stipendIn(36);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked before the list, and opened consumes this intent, so the next opened call sees
        // the row tap.
        activity.findViewById(R.id.news_watermark).performClick();
        assertEquals("http://developer.example", opened());

        RecyclerView list = list(R.id.news_recycler_view, 3, null);
        assertEquals("1 day remaining for stipend", text(row(list, 0), R.id.stipend_text));
        assertEquals("Wed, Mar 5 - Freshers week", text(row(list, 1), R.id.news_title));
        // Post 12 has no message, so its title is a photo-album text that may go on further; only
        // the prefix is compared.
        assertTrue(text(row(list, 2), R.id.news_title).startsWith("Tue, Mar 4 - New photo album uploaded"));
        pictureLoaded(row(list, 1), R.id.news_image);
        pictureLoaded(row(list, 2), R.id.news_image);
        row(list, 1).performClick();
        assertEquals("https://www.facebook.com/11", opened());

        // A refresh reads the stipend dates anew: the earlier 36-hour date is gone.
        TestBackend.clear("Stipend");
        // 84 hours ahead reads as 3 days; had the 36-hour date survived the refresh, the card
        // would still say 1 day.
        stipendIn(84);
        list = pullToRefresh(list);
        assertEquals("3 days remaining for stipend", text(row(list, 0), R.id.stipend_text));
        assertEquals("Wed, Mar 5 - Freshers week", text(row(list, 1), R.id.news_title));
    }

    @Test
    public void stipendUnderADayIsTodayAndNoFutureDateIsNotAvailable() {
        // Twelve hours ahead is under a day and reads as today.
        stipendIn(12);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(R.id.news_recycler_view, 3, null);
        assertEquals("Stipend today!", text(row(list, 0), R.id.stipend_text));

        TestBackend.clear("Stipend");
        // With only a past date left there is no future stipend, so the card says it is not
        // available.
        stipendIn(-1);
        list = pullToRefresh(list);
        assertEquals("Stipend not available", text(row(list, 0), R.id.stipend_text));
    }

    @Test
    public void failedFeedOrStipendLoadLeavesThePullToTryAgain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first load must succeed, so the pulls below are refreshes of a shown list.
        list(R.id.news_recycler_view, 3, null);
        // Stopping the feed server makes the feed request fail; the second round puts the backend
        // offline with the feed still stopped, and both rounds must end in the state loadFailed
        // checks.
        feed.stop(0);
        pull();
        loadFailed();
        TestBackend.offline();
        pull();
        loadFailed();
    }

    @Test
    public void recycledNewsCardLosesTheSharedStoryLook() {
        Date date = new Date();
        NewsAdapter adapter = new NewsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new News("11", "Shared", date, "http://127.0.0.1:9/11/picture", "shared_story"),
                new News("12", "Photos", date, "http://127.0.0.1:9/12/picture", "added_photos"))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // One holder, created with item 0's view type, is bound twice as a recycled holder would
        // be; the second bind must replace the shared_story scale type and size set by the first.
        NewsAdapter.NewsViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.news_image);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, image.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
    }

    @Test
    public void galleryLeftBeforeTheFeedAnswersDoesNotCrash() throws Exception {
        // asked falls when the request arrives, answer releases the response, and answered falls
        // once the response is written.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1), answered = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's thread and blocks until answer is released, keeping the
        // gallery's request pending while the test works the UI.
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await();
                byte[] body = ("{\"data\":" + POSTS + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so an interrupted wait is wrapped in
                // one.
                throw new IOException(e);
            }
            answered.countDown();
        });
        slow.start();
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // News loads from the normal feed first; the config is pointed at the slow server only
            // afterwards, so only the gallery's request reaches it.
            list(R.id.news_recycler_view, 3, null);
            TestBackend.setConfig("facebookPageFeed", "\"http://127.0.0.1:" + slow.getAddress().getPort() + "/153097208094311/feed\"");
            ((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(null, 3, 3);
            TestBackend.waitUntil(() -> asked.getCount() == 0);
            // Back before the feed answers: the answer comes to a gallery that has gone.
            activity.onBackPressed();
            answer.countDown();
            // Blocks the test thread until the response has been written to the closed-down
            // gallery.
            answered.await();
            // Lets two seconds of wall-clock time pass inside TestBackend.waitUntil so the late
            // answer can be handled; there is no assertion, and the test passes if nothing throws.
            long end = System.currentTimeMillis() + 2000;
            TestBackend.waitUntil(() -> System.currentTimeMillis() > end);
        } finally {
            // Stopped here because tearDown only stops feed.
            slow.stop(0);
        }
    }

    @Test
    public void galleryShowsPagePicturesAndOpensThem() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(null, 3, 3);
        // The grid holds the two kept posts, 11 and 12.
        RecyclerView grid = list(R.id.gallery_recycler_view, 2, null);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        pictureLoaded(row(grid, 0), R.id.gallery_image);
        pictureLoaded(row(grid, 1), R.id.gallery_image);

        // A shared story opens full screen with its caption, which opens the post.
        row(grid, 0).performClick();
        TestBackend.waitUntil(() -> activity.findViewById(R.id.gallery_item_title) != null);
        TextView caption = (TextView) activity.findViewById(R.id.gallery_item_title);
        assertEquals("Freshers week", caption.getText().toString());
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) activity.findViewById(R.id.gallery_item_image);
        // Waits until the full-screen view reports the served picture's width as its source width.
        TestBackend.waitUntil(() -> image.getSWidth() == PageFeedServer.PICTURE_WIDTH);
        caption.performClick();
        assertEquals("https://www.facebook.com/11", opened());

        // Other types open GalleryImageView without the Facebook app, the app when it is installed.
        activity.onBackPressed();
        row(grid, 1).performClick();
        // Without the app, post 12 replaces the container's fragment with a GalleryImageView.
        TestBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GalleryImageView);
        activity.onBackPressed();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        row(grid, 1).performClick();
        // With the app registered, the same tap yields an app URI for photo 12 instead.
        assertEquals("fb://photo/12", opened());
    }
}
