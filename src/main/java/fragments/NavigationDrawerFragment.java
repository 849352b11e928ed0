/*
 * Runs the app's side navigation drawer and its user account header. It builds a fixed list of ten
 * entries, reports taps to the host activity through NavigationDrawerCallbacks, and keeps the
 * chosen position across recreation. The host must call setUp with its DrawerLayout once the view
 * exists, because closing the drawer, syncing the toggle and forwarding configuration changes all
 * use the layout and toggle stored there. The header shows one of two cards. The logged-in card is
 * filled from the current Parse user, with the profile image fetched by Ion; the logged-out card
 * opens a login dialog. From that dialog a sign-up chain runs through three dialogs, a date picker
 * and a course list, and the final course choice creates the user, after which setUpUserSection
 * redraws the header.
 */
package fragments;

import adapters.NavDrawerListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SignUpCallback;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import models.NavDrawerItem;

import mt.org.ksu.ksu.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer, including the user login and registration section.
 */
public class NavigationDrawerFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference tracking whether the user has already learned about the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Assigned only in setUp and null until then, which is why selectItem and isDrawerOpen check
     * it before use.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Created in onCreateView; selectItem tolerates null here because onCreate calls it before the
     * view exists.
     */
    private ListView mDrawerListView;
    private CircleImageView userPictureImageView;
    /**
     * Root view inflated in onCreateView; setUpUserSection finds the header widgets inside it, so
     * that method must run after inflation.
     */
    private View view;
    private RelativeLayout userLoggedInView;
    private RelativeLayout userLoggedOutView;
    private TextView userName;
    private TextView userEmail;
    private TextView userRegister;
    private TextView userLogin;
    private FragmentManager fragmentManager;

    /**
     * Tag under which askForDOB shows the date picker.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * The drawer panel found in setUp; every open, close and isDrawerOpen call passes it to say
     * which drawer to act on.
     */
    private View mFragmentContainerView;

    /**
     * Index into the drawer list; restored from saved state in onCreate and written back in
     * onSaveInstanceState.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True when onCreate restored state, so that setUp does not auto-open the drawer after a
     * recreation.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    /**
     * The register fields carry sign-up input between the chained dialogs. Name and contact come
     * from the first step, email and passwords from the second, the DOB from onDateSet and the
     * course from the course list. askForCourse reads them all when it creates the user.
     */
    private String registerName;
    private String registerCourse;
    private String registerEmail;
    private String registerPassword;
    private String registerPasswordValidation;
    private String registerContact;
    private Date registerDOB;
    /**
     * Course names in query order; the row index the list dialog reports maps straight into this
     * array.
     */
    private String[] courseArray;
    /**
     * Built anew by each setUpUserSection call with this fragment as listener; askForDOB only sets
     * its options and shows it.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Empty public constructor, which the framework uses to recreate the fragment.
     */
    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, true);

        // With saved state, the stored position is selected below instead of 0. mCallbacks was set
        // in onAttach, which runs before onCreate, so the activity hears of the selection even
        // though the list view does not exist yet.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the framework adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        fragmentManager = getActivity().getSupportFragmentManager();
        //Set up User Section
        setUpUserSection();

        mDrawerListView = (ListView) view.findViewById(R.id.navigation_drawer_list);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps go through selectItem, which records the position, checks the row, closes
                // the drawer and notifies the activity.
                selectItem(position);
            }
        });

        // List order defines the positions passed to onNavigationDrawerItemSelected: the
        // title_news entry is 0, events 1, and so on through about at 8, with the watermark at 9.
        // Reordering these lines changes what each index means to the activity.
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_receipt_black_24dp, getString(R.string.title_news)));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_event_black_24dp, getString(R.string.title_events)));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_map_black_24dp, getString(R.string.title_map)));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_image_black_24dp, "Gallery"));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_laptop_chromebook_black_24dp, "Services"));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_directions_walk_black_24dp, "Accessibility"));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_local_attraction_black_24dp, "Sponsors"));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_email_black_24dp, getString(R.string.title_contact)));
        navDrawerItems.add(new NavDrawerItem(R.drawable.ic_info_black_24dp, getString(R.string.title_about)));
        // This entry is built with text only, unlike the icon-and-text entries above.
        navDrawerItems.add(new NavDrawerItem(getString(R.string.watermark)));
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(
                getActivity(),
                navDrawerItems);
        mDrawerListView.setAdapter(adapter);
        // Re-checks the position that onCreate may have restored, because selectItem ran before
        // this list existed.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return view;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp runs, while mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the panel up in the activity's layout, so the activity's content view must already
        // be set when setUp is called.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The host must be an ActionBarActivity with a support action bar, because getActionBar
        // casts without checking.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.app_name,
                /* "open drawer" description for accessibility */
                R.string.app_name
                /* "close drawer" description for accessibility */
        ) {
        };
        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Runs only when the stored preference is false, because onCreate reads it with a
            // default of true. It also runs only on a fresh start, so a restored fragment leaves
            // the drawer as it was.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers syncState until after the current layout pass. By then the
                // activity has restored the drawer's open or closed state, so the toggle icon
                // matches it.
                mDrawerToggle.syncState();
            }
        });

        // Registers the toggle as the drawer listener so that open and close events update the
        // icon; this replaces any listener set earlier.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position) {
        // The position is stored first, so a later onSaveInstanceState keeps it even when the
        // list, layout or callback is not there yet. Each following step is skipped while its
        // target is null.
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time rather than on the first tap, and the rethrown
            // ClassCastException carries a message naming the required interface.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no selection is reported to a detached activity; selectItem checks for
        // null.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the read in onCreate, so the selected position survives recreation.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Relies on setUp having run, since mDrawerToggle is assigned only there.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            // The global menu and app title are shown only while the drawer is open; when it is
            // closed, this fragment adds nothing to the menu.
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles a tap on the home icon by opening or closing the drawer. Any other
        // item falls through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        // Standard mode drops any tab or list navigation set by the current screen, and the title
        // is reset to the app name while the drawer is open.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Switches the header to the logged-in card and fills it from the current user. Precondition:
     * a user is logged in, because the user is read without a null check. Unlike setUpUserSection,
     * it attaches no click listener to the card.
     */
    public void setLoggedIn() {
        final ParseUser user = ParseUser.getCurrentUser();
        //Set view
        userLoggedOutView.setVisibility(View.GONE);
        userLoggedInView.setVisibility(View.VISIBLE);
        userName.setText(user.getString("name"));
        userEmail.setText(user.getEmail());
        final ParseFile userImage = user.getParseFile("image");
        // The image fetch is asynchronous: the bitmap is set when Ion calls back, and on failure
        // the picture stays unchanged and only the stack trace is printed.
        if (userImage != null) {
            Ion.with(getActivity())
                    .load(userImage.getUrl())
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (e == null) {
                                userPictureImageView.setImageBitmap(result);
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Finds the header widgets in view, so onCreateView must have inflated it first. The method
     * also runs again after a login or sign-up to redraw the header for the new current user. Each
     * call rebuilds datePickerDialog and picks the card from ParseUser.getCurrentUser().
     */
    public void setUpUserSection() {
        userLoggedInView = (RelativeLayout) view.findViewById(R.id.navigation_drawer_user_logged_in);
        userLoggedOutView = (RelativeLayout) view.findViewById(R.id.navigation_drawer_user_logged_out);
        userPictureImageView = (CircleImageView) view.findViewById(R.id.navigation_drawer_image);
        userEmail = (TextView) view.findViewById(R.id.navigation_drawer_user_email);
        userName = (TextView) view.findViewById(R.id.navigation_drawer_user_name);
        // Create a new PickDateDialog
        Calendar currentCalendar = Calendar.getInstance();
        // Preselects today's year, zero-based month and day; askForDOB later sets the allowed year
        // range.
        datePickerDialog = DatePickerDialog.newInstance(NavigationDrawerFragment.this, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DATE), false);
        //Check logged in
        final ParseUser user = ParseUser.getCurrentUser();
        Log.d("USER", "" + user);
        if (user != null) {
            //Set view
            userLoggedOutView.setVisibility(View.GONE);
            userLoggedInView.setVisibility(View.VISIBLE);
            userLoggedInView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Opens the account screen in the main container through userNetworkCheck, so
                    // an offline device sees the no-internet screen instead. The back stack entry
                    // lets Back return to the previous screen. The next line uses mDrawerLayout,
                    // so setUp must have run before the card is tapped.
                    fm.beginTransaction()
                            .replace(R.id.container, userNetworkCheck(new UserFragment()))
                            .addToBackStack("")
                            .commit();
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
            });
            userName.setText(user.getString("name"));
            userEmail.setText(user.getEmail());
            // Same asynchronous image load as in setLoggedIn.
            if (user.getParseFile("image") != null) {
                final ParseFile userImage = user.getParseFile("image");
                Ion.with(getActivity())
                        .load(userImage.getUrl())
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                if (e == null) {
                                    userPictureImageView.setImageBitmap(result);
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } else if (user == null) {
            userLoggedOutView.setVisibility(View.VISIBLE);
            userLoggedInView.setVisibility(View.GONE);
            userLoggedOutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the drawer before the login dialog opens on top.
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                    startUserLogin();
                }
            });
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false only when there is no active network; any non-null NetworkInfo counts as
        // connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    private Fragment userNetworkCheck(Fragment fragment) {
        ParseUser user = ParseUser.getCurrentUser();
        Fragment tab;
        // Connectivity is checked before login. Offline gives NoInternetFragment whatever the
        // login state; online and logged out gives LoggedOutFragment; online and logged in returns
        // the passed fragment itself.
        if (isNetworkConnected() == false) {
            tab = new NoInternetFragment();
        } else if (user == null) {
            tab = new LoggedOutFragment();
        } else
            tab = fragment;
        return tab;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        registerDOB = null;

        // getInstance starts from the current moment, and set(year, month, day) changes only the
        // date fields, so the DOB keeps the current time of day. The month goes to Calendar
        // unchanged, so it must use Calendar's zero-based numbering, the same form used when the
        // picker was created.
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(year, month, day);
        registerDOB = cal.getTime();
        // This hands the sign-up flow on to the course choice.
        askForCourse();
    }

    public void askForCourse() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Course");
        // Names are sorted so the list reads alphabetically. The query runs in the background, and
        // its callback fills courseArray before the dialog is built.
        query.orderByAscending("name");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    // Sized from the result list; with no courses the dialog shows an empty list
                    // and no selection can start the sign-up.
                    courseArray = new String[parseObjects.size()];
                    for (int i = 0; i < parseObjects.size(); i++) {
                        ParseObject courseObject = parseObjects.get(i);
                        courseArray[i] = courseObject.getString("name");
                    }
                    new MaterialDialog.Builder(getActivity())
                            .title("Pick Course")
                            .items(courseArray)
                            .autoDismiss(false)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(final MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                                    // Index i is the row in the list built from courseArray, so it
                                    // picks the matching name. The email is also set as the
                                    // username, which is why the login dialog asks for the email.
                                    registerCourse = courseArray[i];
                                    dialog.dismiss();
                                    ParseUser newUser = new ParseUser();
                                    newUser.setEmail(registerEmail);
                                    newUser.setUsername(registerEmail);
                                    newUser.setPassword(registerPassword);
                                    newUser.put("name", registerName);
                                    newUser.put("Course", registerCourse);
                                    newUser.put("contactNumber", registerContact);
                                    newUser.put("DOB", registerDOB);
                                    // On success the new user becomes the current user, so
                                    // setUpUserSection switches the header to the logged-in card.
                                    // On failure the error message is shown, and the collected
                                    // fields keep their values.
                                    newUser.signUpInBackground(new SignUpCallback() {
                                        @Override
                                        public void done(com.parse.ParseException e) {
                                            if (e == null) {
                                                setUpUserSection();
                                                Toast.makeText(getActivity(), "Successfully registered", Toast.LENGTH_LONG).show();
                                            } else {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            })
                            .build()
                            .show();

                } else {
                    // A failed course query only prints the trace; no dialog appears and the
                    // sign-up stops here.
                    e.printStackTrace();
                }
            }
        });
    }

    public void close() {
        // Needs setUp to have run, like every other use of mDrawerLayout.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public void askForDOB() {
        Calendar now = Calendar.getInstance();

        int max_year = now.get(Calendar.YEAR);
        // The upper bound is read from the clock on each call, so the latest selectable year is
        // the current one.
        datePickerDialog.setYearRange(1905, max_year);
        datePickerDialog.setCloseOnSingleTapDay(false);
        // The picker reports back through onDateSet, because setUpUserSection passed this fragment
        // as its listener.
        datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);

    }

    public void setItemChecked(int pos) {
        // Checks the row without going through selectItem, so no callback fires and the drawer is
        // left as it is; onCreateView must have created the list first.
        this.mDrawerListView.setItemChecked(pos, true);


    }

    public void startUserLogin() {
        // Entry point for login, sign-up and password reset. autoDismiss(false) keeps each dialog
        // open after a button press, so every handler dismisses explicitly and a failed check
        // leaves the form up for correction.
        new MaterialDialog.Builder(getActivity())
                .title("Login")
                .customView(R.layout.dialog_login, true)
                .positiveText("Login")
                .positiveColorRes(R.color.ksu)
                .negativeText("Sign Up")
                .autoDismiss(false)
                .neutralText("Forgot Password")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        boolean formValid = true;
                        Log.d("Login", "Login button clicked");
                        View loginView = dialog.getCustomView();
                        final MaterialEditText usernameEditText = (MaterialEditText) loginView.findViewById(R.id.login_email);
                        final MaterialEditText passwordEditText = (MaterialEditText) loginView.findViewById(R.id.login_password);
                        final TextView helperTextView = (TextView) loginView.findViewById(R.id.login_helper);
                        // If either field is empty, the helper text is shown and no login request
                        // is sent.
                        if (usernameEditText.getText().toString().equals("") || passwordEditText.getText().toString().equals("")) {
                            formValid = false;
                            helperTextView.setVisibility(View.VISIBLE);
                            helperTextView.setText("Accounts made through the Campus Union website are not valid for the app. Please check your details.");
                        }
                        if (formValid) {
                            helperTextView.setVisibility(View.VISIBLE);
                            helperTextView.setText("Signing in...");
                            // Login runs in the background. The dialog stays open showing "Signing
                            // in..." until the callback either dismisses it on success or shows
                            // the helper text again.
                            ParseUser.logInInBackground(usernameEditText.getText().toString(), passwordEditText.getText().toString(), new LogInCallback() {
                                @Override
                                public void done(ParseUser parseUser, ParseException e) {
                                    // Success is judged by a non-null user rather than by the
                                    // exception.
                                    if (parseUser != null) {
                                        Log.d("Login", "User logged in");
                                        setUpUserSection();
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), "Hello, " + parseUser.getString("name") + "!", Toast.LENGTH_LONG).show();
                                    } else {
                                        Log.d("Login", "Login failed");
                                        helperTextView.setVisibility(View.VISIBLE);
                                        helperTextView.setText("Accounts made through the Campus Union website are not valid for the app. Please check your details.");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegative(final MaterialDialog dialog) {
                        // The login dialog is dismissed before the first sign-up step opens, so
                        // only one dialog of the chain is on screen at a time.
                        dialog.dismiss();
                        new MaterialDialog.Builder(getActivity())
                                .title("Sign Up")
                                .customView(R.layout.dialog_register_first, true)
                                .positiveText("Next")
                                .positiveColorRes(R.color.ksu)
                                .negativeText("Cancel")
                                .negativeColorRes(R.color.ksu)
                                .autoDismiss(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(final MaterialDialog dialog) {
                                        boolean formValid = true;
                                        View registerViewFirst = dialog.getCustomView();
                                        TextView registerHelperFirst = (TextView) registerViewFirst.findViewById(R.id.register_helper);
                                        final MaterialEditText nameSurnameEditText = (MaterialEditText) registerViewFirst.findViewById(R.id.register_name_edit_text);
                                        final MaterialEditText contactEditText = (MaterialEditText) registerViewFirst.findViewById(R.id.register_contact_number_edit_text);
                                        // Values are read into fields on every press, so a retry
                                        // after a failed check overwrites the previous input.
                                        registerContact = contactEditText.getText().toString();
                                        registerName = nameSurnameEditText.getText().toString();
                                        // Checks run in order and only the first failure is shown.
                                        // For example, "A" fails for lacking a space; "A B" with
                                        // an empty contact fails the second check; "A B" with any
                                        // non-empty contact passes.
                                        if (!registerName.contains(" ")) {
                                            registerHelperFirst.setVisibility(View.VISIBLE);
                                            registerHelperFirst.setText("Enter a name and a surname");
                                            formValid = false;
                                        } else if (registerContact.length() == 0) {
                                            formValid = false;
                                            registerHelperFirst.setVisibility(View.VISIBLE);
                                            registerHelperFirst.setText("Enter a valid contact number");
                                        }
                                        //First Section User Registration
                                        if (formValid) {
                                            dialog.dismiss();
                                            new MaterialDialog.Builder(getActivity())
                                                    .title("Sign Up")
                                                    .customView(R.layout.dialog_register_second, true)
                                                    .positiveText("Next")
                                                    .positiveColorRes(R.color.ksu)
                                                    .negativeText("Cancel")
                                                    .autoDismiss(false)
                                                    .negativeColorRes(R.color.ksu)
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(final MaterialDialog dialog) {
                                                            boolean formValid = true;
                                                            Log.d("Register", "Next button clicked");
                                                            View registerViewSecond = dialog.getCustomView();
                                                            TextView registerHelperSecond = (TextView) registerViewSecond.findViewById(R.id.register_helper);
                                                            final MaterialEditText emailEditText = (MaterialEditText) registerViewSecond.findViewById(R.id.register_email_edit_text);
                                                            final MaterialEditText passwordEditText = (MaterialEditText) registerViewSecond.findViewById(R.id.register_password_edit_text);
                                                            MaterialEditText passwordValidationEditText = (MaterialEditText) registerViewSecond.findViewById(R.id.register_password_validation_edit_text);
                                                            registerEmail = emailEditText.getText().toString();
                                                            registerPassword = passwordEditText.getText().toString();
                                                            registerPasswordValidation = passwordValidationEditText.getText().toString();
                                                            if (!registerEmail.contains("@") || !registerEmail.contains(".")) {
                                                                registerHelperSecond.setVisibility(View.VISIBLE);
                                                                registerHelperSecond.setText("Enter a valid email address");
                                                                formValid = false;
                                                            } else if (registerPassword.length() < 5) {
                                                                registerHelperSecond.setVisibility(View.VISIBLE);
                                                                registerHelperSecond.setText("Password must contain at least 5 characters");
                                                                formValid = false;
                                                            } else if (!registerPassword.equals(registerPasswordValidation)) {
                                                                registerHelperSecond.setVisibility(View.VISIBLE);
                                                                registerHelperSecond.setText("Passwords do not match");
                                                                formValid = false;
                                                            }
                                                            //Second Section User Registration
                                                            if (formValid) {
                                                                dialog.dismiss();
                                                                // The third step is built but not shown until its
                                                                // DOB button listener is attached. The button opens
                                                                // the picker and dismisses this dialog, so the flow
                                                                // continues in onDateSet.
                                                                final MaterialDialog dialogThird = new MaterialDialog.Builder(getActivity())
                                                                        .customView(R.layout.dialog_register_third, true)
                                                                        .autoDismiss(false)
                                                                        .build();
                                                                Button dobButton = (Button) dialogThird.getCustomView().findViewById(R.id.register_dob);
                                                                dobButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        askForDOB();
                                                                        dialogThird.dismiss();
                                                                    }
                                                                });
                                                                dialogThird.show();

                                                            }
                                                        }

                                                        @Override
                                                        public void onNegative(final MaterialDialog dialog) {
                                                            Log.d("Login", "Cancel button clicked");
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                        }
                                    }

                                    @Override
                                    public void onNegative(final MaterialDialog dialog) {
                                        Log.d("Login", "Cancel button clicked");
                                        dialog.dismiss();
                                    }
                                })
                                .build()
                                .show();
                    }

                    @Override
                    public void onNeutral(final MaterialDialog dialog) {
                        Boolean formValid = true;
                        View loginView = dialog.getCustomView();
                        final TextView helperTextView = (TextView) loginView.findViewById(R.id.login_helper);
                        MaterialEditText usernameEditText = (MaterialEditText) loginView.findViewById(R.id.login_email);
                        // The address is kept in registerEmail so the success toast can name it
                        // after the background reset returns.
                        registerEmail = usernameEditText.getText().toString();
                        // length() counts the characters in the field, so only a completely empty
                        // field is rejected here.
                        if (usernameEditText.length() == 0) {
                            formValid = false;
                            helperTextView.setVisibility(View.VISIBLE);
                            helperTextView.setText("Oops, please enter your email to reset password");
                        }
                        if (formValid) {
                            ParseUser.requestPasswordResetInBackground(registerEmail, new RequestPasswordResetCallback() {
                                @Override
                                public void done(com.parse.ParseException e) {
                                    // On success the login dialog closes; on failure it stays open
                                    // with a retry message.
                                    if (e == null) {
                                        Toast.makeText(getActivity(), "Password reset instructions sent to " + registerEmail, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    } else {
                                        helperTextView.setVisibility(View.VISIBLE);
                                        helperTextView.setText("Oops, the reset failed, please try again");
                                    }
                                }
                            });
                        }
                    }
                })
                .build()
                .show();
    }
}
