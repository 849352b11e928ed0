/*
 * Robolectric tests of MainActivity's shell, run against the running backend. They cover the
 * first-launch welcome redirect, the drawer's rows and the sections they open, and offline
 * behaviour. Going offline swaps an online section for the no-internet screen, while Back walks
 * earlier sections and their checked rows. The helpers click a drawer row through its list, then
 * read the container's fragment after idling the main looper so pending transactions have been
 * applied.
 */
package com.zaldatix.ksudrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.parse.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fragments.AboutFragment;
import fragments.AccessibilityFragment;
import fragments.CampusMapFragment;
import fragments.ContactFragment;
import fragments.EventsFragment;
import fragments.GalleryFragment;
import fragments.NewsFragment;
import fragments.NoInternetFragment;
import fragments.ServicesFragment;
import fragments.SponsorsFragment;
import mt.org.ksu.ksu.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The sections that show one backend row each expect it to be there. */
    @Before
    public void seedRows() {
        // Both classes are emptied before reseeding, so each type has exactly one row whatever
        // earlier tests left behind.
        TestBackend.clear("About");
        TestBackend.clear("Services");
        for (String type : new String[]{"council", "resources"}) {
            TestBackend.create("About", "{\"type\":\"" + type + "\",\"HTML\":\"text\"}");
        }
        for (String type : new String[]{"toga", "venue", "laptop", "van"}) {
            TestBackend.create("Services", "{\"Type\":\"" + type + "\",\"HTML\":\"text\"}");
        }
    }

    private static Fragment shown(MainActivity activity) {
        // Fragment commits are posted to the main looper; idling runs them, so the container holds
        // the fragment just chosen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void select(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        // A null view with the position also used as id drives the list's item click listener the
        // way a tap on that row would.
        list.performItemClick(null, position, position);
    }

    @Test
    public void welcomeScreenShowsOnTheFirstLaunchOnly() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first launch the activity starts WelcomeActivity yet still puts the news section in
        // its container.
        Intent welcome = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(shown(first) instanceof NewsFragment);

        WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        welcomeActivity.findViewById(R.id.welcome_button).performClick();
        Intent back = shadowOf(welcomeActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // After the welcome button has been tapped, a fresh MainActivity starts no other activity,
        // so the redirect happens only once.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void drawerRowsOpenTheirSections() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        String[] titles = {"News", "Events", "Map", "Gallery", "Services", "Accessibility", "Sponsors",
                "Contact", "About", activity.getString(R.string.watermark)};
        // Ten rows: nine sections followed by the watermark row.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.drawer_item_title);
            assertEquals(titles[i], title.getText().toString());
        }

        Class<?>[] sections = {NewsFragment.class, EventsFragment.class, CampusMapFragment.class,
                GalleryFragment.class, ServicesFragment.class, AccessibilityFragment.class,
                SponsorsFragment.class, ContactFragment.class, AboutFragment.class};
        // Rows 0 to 8 each put their own section class into the container.
        for (int i = 0; i < sections.length; i++) {
            select(activity, i);
            assertEquals(sections[i], shown(activity).getClass());
        }
        // Earlier started intents are dropped so the next one read is the one the watermark row
        // fires.
        shadowOf(activity).clearNextStartedActivities();
        // Row 9 starts an ACTION_VIEW intent for a web page instead of a section, so the
        // previously shown About section stays in place.
        select(activity, 9);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://developer.example", web.getDataString());
        assertEquals(AboutFragment.class, shown(activity).getClass());
    }

    @Test
    public void offlineSectionShowsTheDialogAndBackRechecksTheRowShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, 7);
        assertEquals(ContactFragment.class, shown(activity).getClass());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the next online-only section the user picks is replaced
        // by NoInternetFragment.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Events (row 1) needs the network, so the container shows NoInternetFragment and the No
        // Internet Connection dialog appears.
        select(activity, 1);
        assertEquals(NoInternetFragment.class, shown(activity).getClass());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection", dialog.getTitleView().getText().toString());

        // Sections 5 to 7 open offline.
        select(activity, 6);
        assertEquals(SponsorsFragment.class, shown(activity).getClass());

        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        // Each Back pops one section. The drawer's checked row follows what is now shown: 1 for
        // the no-internet screen that stood in for Events, then 7 for Contact.
        activity.onBackPressed();
        assertEquals(NoInternetFragment.class, shown(activity).getClass());
        assertEquals(1, list.getCheckedItemPosition());
        activity.onBackPressed();
        assertEquals(ContactFragment.class, shown(activity).getClass());
        assertEquals(7, list.getCheckedItemPosition());
    }
}
