/*
 * Drives the main activity under Robolectric through the navigation drawer to the Events and
 * Sponsors lists, after seeding the backend with records whose images are small PNGs uploaded
 * through TestBackend. Each test builds a fresh activity in open, which clicks a drawer row and
 * returns the recycler view once its adapter holds the expected item count. row then brings one
 * position into view, and waitFor advances the main looper while it polls. The assertions read row
 * text, wait for image drawables, and check the intent the activity starts when a row is tapped.
 */
package fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.TestBackend;
import com.zaldatix.ksudrawer.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mt.org.ksu.ksu.R;

/** Events and Sponsors against the backend. */
@RunWith(RobolectricTestRunner.class)
public class EventsSponsorsTest {
    /**
     * Set by open and read afterwards by the tests, so open must run before any lookup through
     * activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Marks the welcome screen as already shown, so the activity built later opens on its
        // usual content; commit writes synchronously, before any test body runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcomeScreenShown", true).commit();
    }

    private static String picture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 6x4 size matters: sponsorsShowVouchers waits for an intrinsic width of 6, which only
        // this uploaded picture gives.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The returned value is spliced unquoted after "image": in the record JSON, so it must
        // already be a JSON value.
        return TestBackend.uploadFile("p.png", png.toByteArray(), "image/png");
    }

    /**
     * row is the drawer position to click, id the recycler view to find, and count the item count
     * to wait for, including header rows; three events over two months give 5.
     */
    private RecyclerView open(int row, int id, int count) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(null, row, row);
        // The fragment's view is attached only after the click is handled, so the lookup must wait
        // before the cast on the next line.
        TestBackend.waitUntil(() -> activity.findViewById(id) != null);
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Waiting for exactly count items means the list has finished loading, not merely been
        // created.
        TestBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row at position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // A position outside the laid-out rows has no view holder; scrolling first and then
        // waiting lets the layout create one.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits while the clock runs on, for the image loaders' delayed deliveries. */
    private static void waitFor(BooleanSupplier cond) {
        TestBackend.waitUntil(() -> {
            // Each poll first advances the main looper clock by 100 ms, so posts delayed on the
            // main thread come due while the condition is checked.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void event(String name, String iso, String facebookId) {
        // The JSON is built by concatenation, with name, iso and facebookId inserted unescaped, so
        // none may contain a double quote; the date uses Parse's Date type with an ISO string.
        TestBackend.create("Event", "{\"name\":\"" + name + "\",\"date\":{\"__type\":\"Date\",\"iso\":\"" + iso
                + "\"},\"facebookId\":\"" + facebookId + "\",\"image\":" + picture() + "}");
    }

    @Test
    public void eventsShowUnderMonthHeadersAndOpenOnFacebook() {
        // Events are inserted out of date order; the list is expected to sort them by date under
        // month headers: March 2015 header (0), Quiz night on 5 Mar (1), Fair on 20 Mar (2), April
        // 2015 header (3), Concert (4).
        TestBackend.clear("Event");
        event("Concert", "2015-04-10T12:00:00.000Z", "302");
        event("Quiz night", "2015-03-05T12:00:00.000Z", "301");
        event("Fair", "2015-03-20T12:00:00.000Z", "303");
        RecyclerView list = open(1, R.id.events_recycler_view, 5);
        assertEquals(View.GONE, activity.findViewById(R.id.events_progress_bar).getVisibility());
        assertEquals("March 2015", text(row(list, 0), R.id.event_name));
        assertEquals("Quiz night", text(row(list, 1), R.id.event_name));
        assertEquals("5 Mar", text(row(list, 1), R.id.event_date));
        ImageView image = (ImageView) row(list, 1).findViewById(R.id.event_image);
        waitFor(() -> image.getDrawable() != null);
        // A header row starts no activity, so the next started activity is null.
        row(list, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(list, 1).performClick();
        // With no Facebook app installed, a tap opens the web page built from the event's
        // facebookId.
        assertEquals("https://www.facebook.com/301", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("20 Mar", text(row(list, 2), R.id.event_date));
        assertEquals("April 2015", text(row(list, 3), R.id.event_name));
        assertEquals("Concert", text(row(list, 4), R.id.event_name));
        assertEquals("10 Apr", text(row(list, 4), R.id.event_date));
        // Registering the package with the shadow package manager makes the app appear installed;
        // the same kind of tap then yields an app URI for event 302 instead.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        row(list, 4).performClick();
        assertEquals("fb://event/302", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sponsorsShowVouchers() {
        TestBackend.clear("Voucher");
        TestBackend.create("Voucher", "{\"title\":\"Cafe\",\"description\":\"10% off coffee\",\"image\":" + picture() + "}");
        RecyclerView list = open(6, R.id.sponsors_recycler_view, 1);
        View row = row(list, 0);
        assertEquals("Cafe", text(row, R.id.voucher_title));
        assertEquals("10% off coffee", text(row, R.id.voucher_description));
        ImageView image = (ImageView) row.findViewById(R.id.voucher_image);
        // Ion fetches an image when its drawable is first drawn: draw one frame of the row.
        row.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        // An intrinsic width of 6 matches the 6x4 PNG from picture, so the wait ends only once
        // that bitmap is in the ImageView.
        waitFor(() -> image.getDrawable().getIntrinsicWidth() == 6);
    }
}
