/*
 * Starts the app under Robolectric against local servers and prints what its first screen holds. A
 * directions server takes the fixed port 8091. A page feed server takes a free port and serves
 * posts read from the file named by the system property "feed", or build/example-feed.json by
 * default. That feed address is written into the backend config before MainActivity is built. The
 * run then waits up to 15 s for news and prints the launched activity, the title, the section, the
 * drawer rows and each news card's text.
 */
package com.zaldatix.ksudrawer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import mt.org.ksu.ksu.R;
import stubs.directions.DirectionsServer;
import stubs.graph.PageFeedServer;

/**
 * The program's start (build/start.sh), not part of the test suite: starts the stand-ins, points
 * the backend's feed setting at the feed stand-in, starts MainActivity as the host does and
 * prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 8091 is fixed, so nothing else may hold it when this runs.
        DirectionsServer.start(8091);
        String posts = new String(Files.readAllBytes(Paths.get(System.getProperty("feed", "build/example-feed.json"))), StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port; the chosen one is read back from the server's
        // address.
        int feedPort = PageFeedServer.start(0, posts).getAddress().getPort();
        // The config value is a JSON string, hence the escaped quotes around the URL.
        TestBackend.setConfig("facebookPageFeed", "\"http://127.0.0.1:" + feedPort + "/153097208094311/feed?limit=100&offset=0\"");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Reports whichever activity MainActivity started on launch, or says none was started.
        System.out.println("Started: " + (started == null ? "no other activity" : started.getComponent().getClassName()));
        final RecyclerView news = (RecyclerView) activity.findViewById(R.id.news_recycler_view);
        try {
            // Waits for more than one news item; on timeout the run keeps going and prints what is
            // there instead of failing.
            TestBackend.waitUntil(() -> news.getAdapter() != null && news.getAdapter().getItemCount() > 1);
        } catch (AssertionError e) {
            System.out.println("The news feed did not load in time.");
        }
        // Idles once more so work posted by the last load is applied before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Section: " + activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        StringBuilder rows = new StringBuilder("Drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Rows are joined with " | ", with a single space before the first; for example
            // "Drawer: News | Events | …".
            rows.append(i == 0 ? " " : " | ").append(((TextView) drawer.getAdapter().getView(i, null, drawer)
                    .findViewById(R.id.drawer_item_title)).getText());
        }
        System.out.println(rows);
        // Measuring and laying out at 1080 by 10000 pixels makes the RecyclerView create child
        // views for the cards, which the loop below reads.
        news.measure(0, 0);
        news.layout(0, 0, 1080, 10000);
        for (int i = 0; i < news.getChildCount(); i++) {
            System.out.println("News card: " + texts(news.getChildAt(i)).trim());
        }
    }

    /**
     * Collects text depth-first, each TextView's text followed by a space; views that are neither
     * TextView nor ViewGroup add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
