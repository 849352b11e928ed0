/*
 * Drives the drawer's account flows through their dialogs against the running backend. The flows
 * covered are login, field checks on login and the registration steps, sign-up with date and
 * course picking, the password reset mail, and the profile's edits, picture upload and logout.
 * Users are made directly through the REST API with the master key, with emails taken from the
 * clock so runs do not reuse usernames. Helpers idle the main looper, take the latest
 * MaterialDialog, type into its custom view and press its buttons. Results on the backend are
 * checked by polling REST queries with waitUntil.
 */
package fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.parse.ParseUser;
import com.parse.TestBackend;
import com.zaldatix.ksudrawer.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import jakarta.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.org.ksu.ksu.R;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The login helper shows this same text both for a wrong password and for a form with no
     * password, as the first two tests check.
     */
    private static final String REFUSED = "Accounts made through the Campus Union website are not valid for the app. Please check your details.";
    private MainActivity activity;

    /** The media store as the picker's Uri reaches it: its DATA column names the picked file (none for media/0). */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // Whatever columns are requested, the single row holds one value, so the projection
            // must have exactly one column, since MatrixCursor rejects rows of another width.
            c.addRow(new Object[]{"0".equals(u.getLastPathSegment()) ? null : new File(getContext().getCacheDir(), "picked.jpg").getPath()});
            return c;
        }
        public String getType(Uri u) { return "image/jpeg"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String email() {
        // nanoTime gives each call a fresh address, so repeated tests and runs do not collide on
        // the username.
        return "acc" + System.nanoTime() + "@ksu.test";
    }

    /** A user made on the backend as sign-up makes them (the email is the username); returns its id. */
    private static String user(String email, String fields) throws Exception {
        // fields is appended after the password as raw JSON, so it must be empty or start with a
        // comma, as in ",\"name\":\"...\"".
        return new JSONObject(TestBackend.master("POST", "/users", "{\"username\":\"" + email + "\",\"email\":\"" + email
                + "\",\"password\":\"secret\"" + fields + "}")).getString("objectId");
    }

    private static JSONObject backendUser(String where) {
        try {
            // The where JSON is URL-encoded and the first result is taken; a query that matches
            // nothing throws, wrapped as a RuntimeException.
            return new JSONObject(TestBackend.master("GET", "/users?where=" + URLEncoder.encode(where, "UTF-8"), null))
                    .getJSONArray("results").getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the logged-out drawer header, which opens the login dialog. */
    private MaterialDialog openLogin() {
        start();
        // Clicks the logged-out header view, so it is meaningful only while no user is signed in.
        activity.findViewById(R.id.navigation_drawer_user_logged_out).performClick();
        return dialog();
    }

    private static MaterialDialog dialog() {
        // Idles first so that a dialog shown by posted work exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the custom view's fields (ids and texts in turn) and taps a button. */
    private static void fill(MaterialDialog d, DialogAction button, Object... idsAndTexts) {
        // Arguments alternate an Integer view id and its text; an odd count fails on the missing
        // text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) d.getCustomView().findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        d.getActionButton(button).performClick();
    }

    private static String helper(MaterialDialog d, int id) {
        TextView t = (TextView) d.getCustomView().findViewById(id);
        // A hidden helper reads as "", so assertions see only messages that are actually shown.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** Waits for a list dialog with this title and taps its row. */
    private static MaterialDialog pick(String title, int row) {
        // Polls because some list dialogs open only after background work; the title and showing
        // checks skip older or closed dialogs.
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(dialog().getTitleView().getText().toString()) && dialog().isShowing());
        MaterialDialog d = dialog();
        ListView list = d.getListView();
        // Passes the row's own view and uses the row number as both position and id, as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return d;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks media/{id} through the profile's picker. */
    private void pickPicture(int id) {
        activity.findViewById(R.id.user_edit_icon).performClick();
        pick("Edit User", 0);
        // The picker must have been started for a result with ACTION_GET_CONTENT and type
        // image/jpeg; the reply carries a media Uri ending in the given id.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/jpeg", picker.intent.getAction() + " " + picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + id)));
    }

    private void picked() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "picked.jpg"))) {
            // An 8 by 8 JPEG is enough to be readable; Media points every id except 0 at this
            // file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void openProfile() {
        activity.findViewById(R.id.navigation_drawer_user_logged_in).performClick();
        // Idled so that the profile's fragment transaction has run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void headerShows(String name, String email) {
        // Being signed in shows the logged-in header with name and email and hides the logged-out
        // one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_drawer_user_logged_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_drawer_user_logged_out).getVisibility());
        assertEquals(name, text(R.id.navigation_drawer_user_name));
        assertEquals(email, text(R.id.navigation_drawer_user_email));
    }

    @Test
    public void logInRefusesWrongDetailsThenGreetsTheUser() throws Exception {
        String email = email();
        user(email, ",\"name\":\"Ann Smith\"");
        MaterialDialog login = openLogin();
        // A wrong password keeps the dialog open, and the refusal appears once the backend
        // answers; no user is signed in afterwards.
        fill(login, DialogAction.POSITIVE, R.id.login_email, email, R.id.login_password, "wrong");
        TestBackend.waitUntil(() -> REFUSED.equals(helper(login, R.id.login_helper)));
        assertNull(ParseUser.getCurrentUser());

        // Only the password is retyped; the email from the first try is still in its field.
        fill(login, DialogAction.POSITIVE, R.id.login_password, "secret");
        TestBackend.waitUntil(() -> !login.isShowing());
        // The greeting is built from the user's name field.
        assertEquals("Hello, Ann Smith!", ShadowToast.getTextOfLatestToast());
        headerShows("Ann Smith", email);
    }

    @Test
    public void badEntriesStopEachStepWithTheirMessage() {
        MaterialDialog login = openLogin();
        // With no password typed, the refusal is already shown when checked, without waiting on
        // the backend.
        fill(login, DialogAction.POSITIVE, R.id.login_email, "ann@ksu.test");
        assertEquals(REFUSED, helper(login, R.id.login_helper));
        // Neutral is the reset button; with an empty email it shows a prompt and leaves the dialog
        // open.
        fill(login, DialogAction.NEUTRAL, R.id.login_email, "");
        assertEquals("Oops, please enter your email to reset password", helper(login, R.id.login_helper));
        assertTrue(login.isShowing());
        // Offline, the reset request fails quickly, and the dialog stays open with the failure
        // message.
        TestBackend.offline();
        fill(login, DialogAction.NEUTRAL, R.id.login_email, "ann@ksu.test");
        TestBackend.waitUntil(() -> "Oops, the reset failed, please try again".equals(helper(login, R.id.login_helper)));
        assertTrue(login.isShowing());

        // Negative on the login dialog opens the first registration step.
        fill(login, DialogAction.NEGATIVE);
        MaterialDialog first = dialog();
        int name = R.id.register_name_edit_text, contact = R.id.register_contact_number_edit_text;
        // A single word fails the name check; a valid name with an empty number then fails the
        // contact check.
        fill(first, DialogAction.POSITIVE, name, "Ann", contact, "7900");
        assertEquals("Enter a name and a surname", helper(first, R.id.register_helper));
        fill(first, DialogAction.POSITIVE, name, "Ann Smith", contact, "");
        assertEquals("Enter a valid contact number", helper(first, R.id.register_helper));
        // Only when both fields pass does a second, different dialog replace the first.
        fill(first, DialogAction.POSITIVE, contact, "7900");
        MaterialDialog second = dialog();
        assertNotSame(first, second);

        int mail = R.id.register_email_edit_text, pass = R.id.register_password_edit_text, again = R.id.register_password_validation_edit_text;
        // Step two checks in turn the email format, a password of at least 5 characters ("abcd"
        // has 4), and then that both entries match ("abcde" against "abcdf").
        fill(second, DialogAction.POSITIVE, mail, "ann@ksu", pass, "secret", again, "secret");
        assertEquals("Enter a valid email address", helper(second, R.id.register_helper));
        fill(second, DialogAction.POSITIVE, mail, "ann@ksu.test", pass, "abcd", again, "abcd");
        assertEquals("Password must contain at least 5 characters", helper(second, R.id.register_helper));
        fill(second, DialogAction.POSITIVE, pass, "abcde", again, "abcdf");
        assertEquals("Passwords do not match", helper(second, R.id.register_helper));
        assertTrue(second.isShowing());
    }

    @Test
    public void signUpInFourStepsCreatesTheUser() throws Exception {
        // Courses are reseeded so that the picker holds exactly these three.
        TestBackend.clear("Course");
        for (String course : new String[]{"Physics", "Accounting", "Medicine"}) {
            TestBackend.create("Course", "{\"name\":\"" + course + "\"}");
        }
        String email = email();
        fill(openLogin(), DialogAction.NEGATIVE);
        fill(dialog(), DialogAction.POSITIVE, R.id.register_name_edit_text, "Ann Smith", R.id.register_contact_number_edit_text, "79001234");
        fill(dialog(), DialogAction.POSITIVE, R.id.register_email_edit_text, email,
                R.id.register_password_edit_text, "secret", R.id.register_password_validation_edit_text, "secret");
        // The date of birth field opens a DatePickerDialog fragment, found by its tag.
        dialog().getCustomView().findViewById(R.id.register_dob).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(NavigationDrawerFragment.DATEPICKER_TAG);
        // Month index 2 becomes March: the DOB check below expects 15 March 2000.
        picker.onDayOfMonthSelected(2000, 2, 15);
        picker.getView().findViewById(R.id.done).performClick();

        // The course list is sorted by name, so row 1 is Medicine; choosing it is the last step,
        // after which the success toast is awaited.
        MaterialDialog courses = pick("Pick Course", 1);
        ListView list = courses.getListView();
        assertEquals("Accounting Medicine Physics", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1) + " " + list.getAdapter().getItem(2));
        TestBackend.waitUntil(() -> "Successfully registered".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject user = backendUser("{\"email\":\"" + email + "\"}");
        assertEquals("Ann Smith", user.getString("name"));
        assertEquals("Medicine", user.getString("Course"));
        assertEquals("79001234", user.getString("contactNumber"));
        // DOB comes back as an ISO instant; converting it in the default zone gives back the
        // picked calendar day.
        assertEquals(LocalDate.of(2000, 3, 15), Instant.parse(user.getJSONObject("DOB").getString("iso"))
                .atZone(ZoneId.systemDefault()).toLocalDate());
        // Sign-up leaves the new user signed in, as the drawer header shows.
        headerShows("Ann Smith", email);
    }

    @Test
    public void forgotPasswordMailsTheResetLink() throws Exception {
        String email = email();
        user(email, "");
        // A local SMTP server on port 3025 receives the backend's mail; stopping it in finally
        // frees the port even when an assertion fails.
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            MaterialDialog login = openLogin();
            fill(login, DialogAction.NEUTRAL, R.id.login_email, email);
            TestBackend.waitUntil(() -> !login.isShowing());
            assertEquals("Password reset instructions sent to " + email, ShadowToast.getTextOfLatestToast());
            assertTrue(smtp.waitForIncomingEmail(15000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals(email, mail.getAllRecipients()[0].toString());
            // The body must contain the reset link, recognised by its request_password_reset path.
            assertTrue(GreenMailUtil.getBody(mail).contains("request_password_reset"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void profileShowsAndEditsTheUserTakesAPictureAndLogsOut() throws Exception {
        TestBackend.clear("Course");
        TestBackend.create("Course", "{\"name\":\"Law\"}");
        String email = email();
        String id = user(email, ",\"name\":\"Ann Smith\"");
        // Logging in before the activity starts makes it open with the logged-in header.
        ParseUser.logIn(email, "secret");
        start();
        openProfile();
        // A missing contact number and course are both shown as Not set.
        assertEquals("Ann Smith " + email + " Not set Not set",
                text(R.id.user_name) + " " + text(R.id.user_email) + " " + text(R.id.user_contact) + " " + text(R.id.user_course));

        View edit = activity.findViewById(R.id.user_edit_icon);
        edit.performClick();
        // Edit User rows as used here: 0 picture, 1 name, 2 contact, 3 course.
        pick("Edit User", 1);
        MaterialDialog name = dialog();
        fill(name, DialogAction.POSITIVE, R.id.user_edit_new_field, "");
        assertEquals("Invalid Name", helper(name, R.id.user_edit_helper));
        fill(name, DialogAction.POSITIVE, R.id.user_edit_new_field, "Ann Borg");
        edit.performClick();
        pick("Edit User", 2);
        fill(dialog(), DialogAction.POSITIVE, R.id.user_edit_new_field, "79005678");
        edit.performClick();
        pick("Edit User", 3);
        // The course row opens a second list; row 0 is the only course seeded.
        pick("Pick Course", 0);
        assertEquals("Ann Borg 79005678 Law", text(R.id.user_name) + " " + text(R.id.user_contact) + " " + text(R.id.user_course));
        String where = "{\"objectId\":\"" + id + "\"}";
        // Saving happens in the background, so the backend row is polled until all three edits
        // have arrived.
        TestBackend.waitUntil(() -> {
            JSONObject u = backendUser(where);
            return "Ann Borg 79005678 Law".equals(u.optString("name") + " " + u.optString("contactNumber") + " " + u.optString("Course"));
        });

        // From here on, picked media Uris resolve through Media, and picked() writes the file it
        // points to.
        Robolectric.setupContentProvider(Media.class, "media");
        picked();
        ImageView header = (ImageView) activity.findViewById(R.id.navigation_drawer_image);
        Drawable before = header.getDrawable();
        pickPicture(1);
        // The upload is done once the user's image field names profilepic.jpg; the header must
        // then show a different drawable.
        TestBackend.waitUntil(() -> backendUser(where).optString("image").contains("profilepic.jpg"));
        TestBackend.waitUntil(() -> header.getDrawable() != before);

        // Logout signs out at once, shows a toast and starts MainActivity again.
        shadowOf(activity).clickMenuItem(R.id.user_logout_button);
        assertNull(ParseUser.getCurrentUser());
        assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureUnreadableOrNotUploadedIsSaidAndLeavingKeepsTheUpload() throws Exception {
        String email = email();
        String where = "{\"objectId\":\"" + user(email, ",\"name\":\"Ann Smith\"") + "\"}";
        ParseUser.logIn(email, "secret");
        start();
        openProfile();
        Robolectric.setupContentProvider(Media.class, "media");
        // Media returns no path for id 0, so the picture is reported as unreadable.
        pickPicture(0);
        assertTrue(ShadowToast.showedToast("Unable to read this picture"));

        // Back before the upload has finished: the user still gets the picture.
        picked();
        pickPicture(1);
        activity.onBackPressed();
        TestBackend.waitUntil(() -> backendUser(where).optString("image").contains("profilepic.jpg"));

        openProfile();
        // Offline, the upload fails and a toast asks the user to try again.
        TestBackend.offline();
        pickPicture(1);
        TestBackend.waitUntil(() -> ShadowToast.showedToast("Unable to upload the picture, please try again"));
    }
}
