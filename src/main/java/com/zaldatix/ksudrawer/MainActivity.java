/*
 * Runs the app's main screen, where picks from a navigation drawer swap content fragments into one
 * container and the drawer's checked row and the action bar title follow along. onCreate first
 * launches a welcome screen once, recording that in default shared preferences before starting it.
 * It then inflates the layout and hands the drawer its DrawerLayout.
 * onNavigationDrawerItemSelected maps a drawer position to a fragment, routing most through
 * networkCheck, which substitutes an offline screen, and tags each back-stack entry with a name.
 * onBackPressed reads those names back to re-check the matching drawer row, and the activity wraps
 * its context for Calligraphy fonts.
 */
package com.zaldatix.ksudrawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseUser;

import fragments.AboutFragment;
import fragments.AccessibilityFragment;
import fragments.CampusMapFragment;
import fragments.ContactFragment;
import fragments.EventsFragment;
import fragments.GalleryFragment;
import fragments.NavigationDrawerFragment;
import fragments.NewsFragment;
import fragments.NoInternetFragment;
import fragments.ServicesFragment;
import fragments.SponsorsFragment;
import fragments.about.CouncilFragment;
import fragments.about.ResourcesFragment;
import fragments.services.LaptopsFragment;
import fragments.services.TogaFragment;
import fragments.services.VenuesFragment;

import mt.org.ksu.ksu.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements each hosted fragment's listener interface, because fragments such as ContactFragment
 * cast their activity to their listener in onAttach and throw ClassCastException when it does not
 * match.
 */
public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        NewsFragment.OnFragmentInteractionListener,
        EventsFragment.OnFragmentInteractionListener,
        ContactFragment.OnFragmentInteractionListener,
        AboutFragment.OnFragmentInteractionListener,
        CouncilFragment.OnFragmentInteractionListener,
        ResourcesFragment.OnFragmentInteractionListener,
        ServicesFragment.OnFragmentInteractionListener,
        SponsorsFragment.OnFragmentInteractionListener,
        AccessibilityFragment.OnFragmentInteractionListener,
        TogaFragment.OnFragmentInteractionListener,
        LaptopsFragment.OnFragmentInteractionListener,
        VenuesFragment.OnFragmentInteractionListener {

    /**
     * Looked up in onCreate after setContentView; every later drawer call here assumes it is
     * non-null, so those calls depend on onCreate having run.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    /**
     * Static, so it is shared by all instances and reassigned on every drawer selection.
     */
    public static FragmentManager fragmentManager;
    /**
     * True only until this instance handles its first selection; that first fragment is committed
     * without a back-stack entry, so Back from it does not pop to an empty container.
     */
    private boolean firstVisted = true;
    private SharedPreferences mPreferences;
    /**
     * Preference key that records the welcome screen has already been launched.
     */
    final String welcomeScreenShownPref = "welcomeScreenShown";


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Default shared preferences persist across launches, so the flag stays set until app data
        // is cleared.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean welcomeScreenShown = mPreferences.getBoolean(welcomeScreenShownPref, false);

        // The flag is committed synchronously before the welcome activity starts, so the welcome
        // screen is launched at most once even if the user leaves it early; this activity still
        // sets up its own content underneath.
        if (!welcomeScreenShown) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(welcomeScreenShownPref, true);
            editor.commit();
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            startActivity(welcomeIntent);
        }

        // The drawer fragment is declared in this layout, so the layout must be set before the
        // findFragmentById lookup below.
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Seeds the title that restoreActionBar shows until onSectionAttached replaces it.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * Positions follow the drawer's row order: 5, 6 and 7 skip networkCheck and open even offline,
     * the others may be swapped for NoInternetFragment, and 9 opens a browser instead. Example:
     * position 1 with no active network shows the dialog, pushes NoInternetFragment under the
     * stack name "event", and Back later re-checks row 1.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {


        // getting current user
        final ParseUser currentUser = ParseUser.getCurrentUser();

        // Take care of the back stack
        String stackName = "";

        // Replace fragments
        fragmentManager = getSupportFragmentManager();
        // Stays null for position 9 and for any position outside 0–9.
        android.support.v4.app.Fragment fragment = null;

        switch (position) {
            case (0):
                fragment = new NewsFragment();
                fragment = networkCheck(fragment);
                stackName = "news";
                break;
            case (1):
                fragment = new EventsFragment();
                fragment = networkCheck(fragment);
                stackName = "event";
                break;
            case (2):
                fragment = new CampusMapFragment();
                fragment = networkCheck(fragment);
                stackName = "map";
                break;
            case (3):
                fragment = new GalleryFragment();
                fragment = networkCheck(fragment);
                stackName = "gallery";
                break;
            case (4):
                fragment = new ServicesFragment();
                fragment = networkCheck(fragment);
                stackName = "services";
                break;
            case (5):
                fragment = new AccessibilityFragment();
                stackName = "accessibility";
                break;
            case (6):
                fragment = new SponsorsFragment();
                stackName = "sponsors";
                break;
            case (7):
                fragment = new ContactFragment();
                stackName = "contact";
                break;
            case (8):
                fragment = new AboutFragment();
                fragment = networkCheck(fragment);
                stackName = "about";
                break;
            case (9):
                // Hands off to an external browser; this row adds no back-stack entry.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
                startActivity(webIntent);
                break;
        }

        // Turns off any custom action bar view a previous screen enabled and brings the plain
        // title back.
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        if (firstVisted) {
            firstVisted = false;
            // Replace fragments without adding to back stack
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        } else {
            // Replace fragments and add to back stack
            if (position != 9) {
                // The stack name is what onBackPressed matches to pick the drawer row, so each
                // name here needs a matching case there.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(stackName)
                        .commit();
            }
        }

    }


    /**
     * Sets the title that restoreActionBar applies on the next menu rebuild; numbers other than
     * 0–3 leave the previous title in place.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 0:
                mTitle = getString(R.string.title_news);
                break;
            case 1:
                mTitle = getString(R.string.title_map);
                break;
            case 2:
                mTitle = getString(R.string.title_vouchers);
                break;
            case 3:
                mTitle = getString(R.string.title_stipend);
                break;
        }
    }

    /**
     * Runs from onCreateOptionsMenu each time the menu is rebuilt with the drawer closed, which is
     * when mTitle reaches the action bar.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true only in this branch makes the inflated menu visible; with the drawer open
        // the base implementation decides.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * No item is handled here, so every selection goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Single handler for all the fragment listener interfaces implemented above; the Uri is
     * ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Wrapping happens at attach time, before any layout is inflated, so Calligraphy can apply its
     * fonts to every view this activity creates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reports only whether an active network exists, not whether it currently reaches the
     * internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Shows an offline dialog or a signed-out dialog but always returns the given fragment
     * unchanged, so the caller still opens the page.
     */
    private Fragment userNetworkCheck(Fragment fragment) {
        ParseUser currentUser = ParseUser.getCurrentUser();

        if (!isNetworkConnected()) {
            new MaterialDialog.Builder(this)
                    .title("No Internet Connection")
                    .content("You need an internet connection to view this page")
                    .positiveText("Cancel")
                    .build()
                    .show();
        } else if (currentUser == null) {
            new MaterialDialog.Builder(this)
                    .title("Not signed in")
                    .content("You need be signed in to view this page")
                    .positiveText("Log In")
                    .positiveColorRes(R.color.ksu)
                    .negativeText("Cancel")
                    .build()
                    .show();
        }
        return fragment;
    }

    /**
     * Shows a dialog and returns a NoInternetFragment in place of the given fragment when no
     * active network exists; otherwise the fragment comes back as is.
     */
    private Fragment networkCheck(Fragment fragment) {

        ParseUser currentUser = ParseUser.getCurrentUser();

        if (!isNetworkConnected()) {
            new MaterialDialog.Builder(this)
                    .title("No Internet Connection")
                    .content("You need an internet connection to view this page")
                    .positiveColorRes(R.color.ksu)
                    .positiveText("Cancel")
                    .build()
                    .show();
            fragment = new NoInternetFragment();
        }
        return fragment;
    }

    /**
     * Closes the drawer if it is open; otherwise the superclass pops the back stack immediately.
     * Then stackName ends up as the name of the topmost remaining entry, and that row is checked.
     * Example: after news, event, map, Back pops "map", "event" remains on top, and row 1 is
     * checked.
     */
    @Override
    public void onBackPressed() {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.close();
        } else {
            super.onBackPressed();
        }

        FragmentManager manager = getSupportFragmentManager();
        String stackName = "";

        manager.getBackStackEntryCount();

        // Each pass overwrites stackName, so only the last, topmost entry counts; an empty stack
        // leaves it empty.
        for (int entry = 0; entry < manager.getBackStackEntryCount(); entry++) {
            stackName = manager.getBackStackEntryAt(entry).getName();
        }

        Log.d("Stack", "Stack name : " + stackName);

        switch (stackName) {
            case ("news"):
                mNavigationDrawerFragment.setItemChecked(0);
                break;
            case ("event"):
                mNavigationDrawerFragment.setItemChecked(1);
                break;
            case ("map"):
                mNavigationDrawerFragment.setItemChecked(2);
                break;
            case ("gallery"):
                mNavigationDrawerFragment.setItemChecked(3);
                break;
            case ("services"):
                mNavigationDrawerFragment.setItemChecked(4);
                break;
            case ("accessibility"):
                mNavigationDrawerFragment.setItemChecked(5);
                break;
            case ("sponsors"):
                mNavigationDrawerFragment.setItemChecked(6);
                break;
            case ("contact"):
                mNavigationDrawerFragment.setItemChecked(7);
                break;
            case ("about"):
                mNavigationDrawerFragment.setItemChecked(8);
                break;
            // An empty or unknown name, such as after popping back to the first screen, falls back
            // to row 0.
            default:
                mNavigationDrawerFragment.setItemChecked(0);
                break;
        }
    }

    /**
     * Delegates to the drawer's user-section setup; it needs onCreate to have assigned the drawer
     * first.
     */
    public void setUpNavDrawer (){
        mNavigationDrawerFragment.setUpUserSection();
    }

    public NavigationDrawerFragment getNavDrawer (){
        return mNavigationDrawerFragment;
    }
}
