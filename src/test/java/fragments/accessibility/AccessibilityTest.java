/*
 * Robolectric tests that drive the Accessibility screen of the main activity through its four
 * tabs, plus the campus map drawer row. Each test builds its own activity, opens a drawer row and
 * pager tab, clicks buttons, and checks what the click produced: map markers, polylines and
 * camera, dialogs, toasts, backend rows, or mail caught by a local GreenMail server. smtp() sends
 * AsyncTask work into the tasks list instead of running it, so a test chooses when mail goes out
 * by calling TestBackend.runTasks with the toast it expects. The helpers share the activity field,
 * so openTab (or an explicit build) must run before top() or any view lookup.
 */
package fragments.accessibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.parse.ParseUser;
import com.parse.TestBackend;
import com.sun.net.httpserver.HttpServer;
import com.zaldatix.ksudrawer.MainActivity;

import java.net.BindException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import fragments.AccessibilityFragment;
import mt.org.ksu.ksu.R;
import stubs.directions.DirectionsServer;

/**
 * The runner gives each test method an emulated Android environment, so activities, views, toasts
 * and dialogs can be built and inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {
    /**
     * The route end, marker and camera target the walking and campus maps are checked against,
     * each within assertPoint's tolerance.
     */
    private static final LatLng UNIVERSITY = new LatLng(35.902261, 14.483639);
    /**
     * Reassigned by every test, so no screen state carries from one test to the next.
     */
    private MainActivity activity;
    /**
     * Filled through smtp()'s executor override; the runnables stay unrun until this list is
     * handed to TestBackend.runTasks.
     */
    private final List<Runnable> tasks = new ArrayList<>();

    /** Opens drawer row 5 (Accessibility) and turns to the given tab. */
    private void openTab(int tab) {
        // setup() takes the activity through create, start and resume, so its drawer list exists
        // to be clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(null, 5, 5);
        // The fragment swap from the drawer click may not be done at once, so the pager is looked
        // up only after it appears; setCurrentItem with false jumps straight to the tab without a
        // scroll animation.
        TestBackend.waitUntil(() -> activity.findViewById(R.id.accessibility_view_pager) != null);
        ((ViewPager) activity.findViewById(R.id.accessibility_view_pager)).setCurrentItem(tab, false);
        // The main looper is paused, so the new tab's fragment is not created until queued
        // messages run here.
        idle();
    }

    private static void idle() {
        // Under the paused looper, posted messages and fragment transactions run only when the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        // Reads whichever fragment holds the container, so tests can check which top-level screen
        // a click left showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static MaterialDialog dialog() {
        // Returns the most recently shown dialog, or null after ShadowDialog.reset; the cast
        // assumes every dialog here is a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String title() {
        return dialog().getTitleView().getText().toString();
    }

    /** Clicks once and waits for the dialog with this title (the click's config fetch comes first). */
    private static MaterialDialog click(View button, String title) {
        // Clearing first stops an older dialog with the same title from meeting the wait at once.
        ShadowDialog.reset();
        button.performClick();
        // Both checks are needed: a dialog may already be up while the fetched result has not yet
        // set the expected title.
        TestBackend.waitUntil(() -> dialog() != null && title.equals(title()));
        return dialog();
    }

    /** Fills the ID dialog's field and presses its positive button. */
    private static void enterId(MaterialDialog dialog, String id) {
        ((EditText) dialog.getCustomView().findViewById(R.id.user_id_dialog)).setText(id);
        // The positive button runs the dialog's ID check; idling lets any screen change it posts
        // finish before the caller asserts.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static ParseUser signIn() {
        ParseUser user = new ParseUser();
        // System.nanoTime makes each address unique, so a repeated sign-up does not collide with a
        // user made earlier.
        String email = "acc" + System.nanoTime() + "@ksu.test";
        user.setUsername(email);
        user.setPassword("secret");
        user.setEmail(email);
        user.put("name", "Ann Borg");
        user.put("contactNumber", "79001234");
        user.put("Course", "ICT");
        // Sign-up runs in the background, so the wait below is what guarantees a current user
        // before the caller clicks anything.
        user.signUpInBackground();
        TestBackend.waitUntil(() -> ParseUser.getCurrentUser() != null);
        return user;
    }

    /** Starts GreenMail; the mail tasks then wait for TestBackend.runTasks, which runs them after their screen has gone. */
    private GreenMail smtp() {
        // Every AsyncTask started from now on is only added to tasks, so the mail is sent when the
        // test runs the list, not at the click.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Listens on loopback port 3025; each caller stops it in a finally block so the port is
        // free for the next test.
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
        // with a user set, GreenMail checks the login the backend gives
        smtp.setUser("app@ksu.org.mt", "app@ksu.org.mt", "ksu-mail");
        smtp.start();
        return smtp;
    }

    private static void assertPoint(LatLng expected, LatLng actual) {
        // 1e-5 degrees is about a metre of latitude, enough to absorb rounding in decoded route
        // points.
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    @Test
    public void walkingRouteDrawnFromTheDirectionsServiceAndOfflineDialog() throws Exception {
        // Stays null when the port is already bound, so the finally block only stops a server this
        // test started.
        HttpServer directions = null;
        try {
            // The port is read from the app's directions_url resource, so the stub listens exactly
            // where the walking fragment sends its request.
            directions = DirectionsServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.directions_url)).getPort());
        } catch (BindException e) {
            // the start command's stand-in already listens there
        }
        try {
            openTab(0);
            activity.findViewById(R.id.walking_northern_route_button).performClick();
            idle();
            // The map's markers, polylines and camera fields are read directly to see what the
            // fragment drew.
            GoogleMap map = ((MapView) top().getView().findViewById(R.id.accessibility_walking_map_view)).getMap();
            // The route line appears only after the directions answer arrives, so the test waits
            // for the first polyline.
            TestBackend.waitUntil(() -> !map.polylines.isEmpty());
            assertPoint(UNIVERSITY, map.markers.get(0).getPosition());
            assertPoint(UNIVERSITY, map.camera.target);
            assertEquals(16f, map.camera.zoom, 0);
            List<LatLng> line = map.polylines.get(0).getPoints();
            // The first polyline point is the walking start, and the last point is the university
            // end.
            assertPoint(new LatLng(35.915013, 14.444715), line.get(0));
            assertPoint(UNIVERSITY, line.get(line.size() - 1));

            int[] buttons = {R.id.walking_northern_harbour_button, R.id.walking_western_route_button, R.id.walking_western_harbour_button};
            // Each row is the latitude and longitude pair for the button at the same index; they
            // are compared with zero tolerance against the new fragment's param1 and param2
            // arguments.
            double[][] starts = {{35.891023, 14.443104}, {35.896588, 14.462427}, {35.896572, 14.462464}};
            for (int i = 0; i < 3; i++) {
                activity.findViewById(buttons[i]).performClick();
                idle();
                assertEquals(starts[i][0], top().getArguments().getDouble("param1"), 0);
                assertEquals(starts[i][1], top().getArguments().getDouble("param2"), 0);
            }

            // Kept so the offline click can be shown to leave the same fragment in place.
            Fragment shown = top();
            // A null active network makes the app see no connection.
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            activity.findViewById(R.id.walking_northern_route_button).performClick();
            idle();
            assertEquals("No Internet Connection", title());
            // assertSame, not equals: the exact fragment instance must still be showing, which
            // proves no replacement happened.
            assertSame(shown, top());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            if (directions != null) directions.stop(0);
        }
    }

    /** Picks today in the bike's date picker and now in its time picker, each with Done. */
    private void pickDateAndTime() {
        // The pickers are child fragments of the top screen, looked up by RentBikeFragment's tags;
        // pressing Done without changing anything keeps their initial date and time, which the
        // mail check later compares with today.
        FragmentManager tabs = top().getChildFragmentManager();
        tabs.findFragmentByTag(RentBikeFragment.DATEPICKER_TAG).getView()
                .findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
        // The time picker is looked up only after the date's Done and an idle.
        tabs.findFragmentByTag(RentBikeFragment.TIMEPICKER_TAG).getView()
                .findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
    }

    @Test
    public void cyclingRefusesEmptyIdThenMailsUserAndOffice() throws Exception {
        GreenMail smtp = smtp();
        try {
            openTab(1);
            activity.findViewById(R.id.rent_bike_button).performClick();
            // The toast is read right after the click with no idle or wait, so the signed-out
            // refusal has to happen during the click itself.
            assertEquals("You need to be signed in to rent a bike", ShadowToast.getTextOfLatestToast());
            ParseUser user = signIn();
            activity.findViewById(R.id.rent_bike_button).performClick();
            MaterialDialog dialog = dialog();
            // An empty ID shows the helper text and leaves the dialog open; the valid ID that
            // follows closes it.
            enterId(dialog, "");
            assertEquals(View.VISIBLE, dialog.getCustomView().findViewById(R.id.user_id_helper).getVisibility());
            assertTrue(dialog.isShowing());
            enterId(dialog, "123456M");
            assertFalse(dialog.isShowing());

            pickDateAndTime();
            assertTrue(top() instanceof AccessibilityFragment);
            FragmentManager fm = activity.getSupportFragmentManager();
            // Finishing the pickers brings back the Accessibility screen, and the newest
            // back-stack entry is named "accessibility".
            assertEquals("accessibility", fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());

            TestBackend.runTasks(tasks, "Bike rental request sent!");
            assertTrue(smtp.waitForIncomingEmail(15000, 1));
            MimeMessage[] mails = smtp.getReceivedMessages();
            // Recipient order matters: the signed-in user comes first and the office address
            // second.
            assertEquals(user.getEmail(), mails[0].getAllRecipients()[0].toString());
            assertEquals("office@studentunion.example", mails[0].getAllRecipients()[1].toString());
            assertEquals("KSU Rent-a-Bike", mails[0].getSubject());
            Calendar now = Calendar.getInstance();
            String body = GreenMailUtil.getBody(mails[0]);
            assertTrue(body, body.contains("ID Number: 123456M"));
            // Calendar.MONTH starts at zero, so one is added; January, held as 0, is expected as
            // 1.
            assertTrue(body, body.contains("Date (DD/MM/YY): " + now.get(Calendar.DAY_OF_MONTH) + "/"
                    + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR)));

            // A refused login: the user is told the mail was not sent, not that the request was.
            smtp.getUserManager().getUser("app@ksu.org.mt").setPassword("other");
            // Reset so the success toast from the first request cannot satisfy the check at the
            // end.
            ShadowToast.reset();
            ((ViewPager) activity.findViewById(R.id.accessibility_view_pager)).setCurrentItem(1, false);
            idle();
            activity.findViewById(R.id.rent_bike_button).performClick();
            enterId(dialog(), "123456M");
            pickDateAndTime();
            TestBackend.runTasks(tasks, "Email was not sent.");
            // After a refused login the task shows only the failure toast, never the success one.
            assertFalse(ShadowToast.showedToast("Bike rental request sent!"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void publicTransportFollowsTheConfigThenSavesAndMails() throws Exception {
        // Emptying the class means the rows read back later can only contain this test's save.
        TestBackend.clear("TransportFund");
        TestBackend.setConfig("TransportFund", "true");
        GreenMail smtp = smtp();
        try {
            ParseUser user = signIn();
            openTab(2);
            View apply = activity.findViewById(R.id.transport_fund_apply_button);
            // Each click waits for its own fetch, the first one too.
            click(apply, "Enter ID Number").dismiss();
            TestBackend.setConfig("TransportFund", "false");
            click(apply, "Transport Fund Inactive");
            TestBackend.setConfig("TransportFund", "true");
            MaterialDialog dialog = click(apply, "Enter ID Number");
            enterId(dialog, "");
            assertEquals(View.VISIBLE, dialog.getCustomView().findViewById(R.id.user_id_helper).getVisibility());
            enterId(dialog, "654321M");
            // The success dialog appears only after the save answers, so the title is polled
            // rather than read once.
            TestBackend.waitUntil(() -> "Request Successful".equals(title()));

            // A master-key GET returns the raw JSON of every row; each field is then checked as a
            // quoted key-value substring.
            String rows = TestBackend.master("GET", "/classes/TransportFund", null);
            for (String field : new String[]{"\"name\":\"Ann Borg\"", "\"mobile\":\"79001234\"", "\"email\":\"" + user.getEmail() + "\"",
                    "\"course\":\"ICT\"", "\"idNumber\":\"654321M\""}) {
                assertTrue(rows, rows.contains(field));
            }
            TestBackend.runTasks(tasks, "Email was sent successfully.");
            assertTrue(smtp.waitForIncomingEmail(15000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals(user.getEmail(), mail.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(mail).contains("ID Card Number: 654321M"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void publicTransportMailsAfterTheScreenIsLeftAndTellsAFailedSave() throws Exception {
        TestBackend.setConfig("TransportFund", "true");
        GreenMail smtp = smtp();
        try {
            signIn();
            openTab(2);
            View apply = activity.findViewById(R.id.transport_fund_apply_button);
            // Back at once: the save's answer comes after the tab has gone.
            enterId(click(apply, "Enter ID Number"), "111111M");
            // Leaving before the save answers checks that the mail still goes out after the tab's
            // view is gone.
            activity.onBackPressed();
            // The mail task is queued only once the save has answered, so the test waits for it
            // before running the list.
            TestBackend.waitUntil(() -> !tasks.isEmpty());
            TestBackend.runTasks(tasks, "Email was sent successfully.");
            assertTrue(smtp.waitForIncomingEmail(15000, 1));

            openTab(2);
            MaterialDialog dialog = click(activity.findViewById(R.id.transport_fund_apply_button), "Enter ID Number");
            // Going offline after the dialog opens lets the config fetch succeed, so only the save
            // fails.
            TestBackend.offline();
            enterId(dialog, "222222M");
            TestBackend.waitUntil(() -> ShadowToast.showedToast("Request failed, please try again."));
            // A failed save must not go on to show the success dialog.
            assertNotEquals("Request Successful", title());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void publicTransportSignedOutThenOfflineShowsDialogs() {
        openTab(2);
        View apply = activity.findViewById(R.id.transport_fund_apply_button);
        apply.performClick();
        // Titles are read straight after each click, with no wait, when signed out.
        assertEquals("Not signed in", title());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Login", title());
        // While still signed out, an offline click shows the connection dialog, not the sign-in
        // one.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        apply.performClick();
        assertEquals("No Internet Connection", title());
    }

    @Test
    public void privateCarTabOpens() {
        openTab(3);
        assertEquals("Private Car", ((ViewPager) activity.findViewById(R.id.accessibility_view_pager))
                .getAdapter().getPageTitle(3));
        // The car page is checked as a visible child of the top fragment, not through a container
        // id.
        assertTrue(top().getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CarFragment && f.isVisible()));
    }

    @Test
    public void mapRowShowsCampusWithUniversityMarker() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(null, 2, 2);
        idle();
        GoogleMap map = ((MapView) activity.findViewById(R.id.campus_map_view)).getMap();
        assertEquals("University of Malta", map.markers.get(0).getTitle());
        assertPoint(UNIVERSITY, map.markers.get(0).getPosition());
        assertEquals(16f, map.camera.zoom, 0);
        // The campus map draws only its marker and camera; no route line is added.
        assertTrue(map.polylines.isEmpty());
    }
}
