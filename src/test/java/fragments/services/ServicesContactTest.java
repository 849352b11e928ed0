/*
 * Robolectric tests for the Contact screen and the four booking forms under the Services tabs.
 * setUp starts a GreenMail SMTP server that checks a login, sends AsyncTask work into tasks, seeds
 * one Services row of text per form type, and builds the activity; tearDown stops the server.
 * Tests sign in with logIn, move by drawer row and pager tab, fill fields, submit through menu
 * items and the date and time pickers, then run the queued mail task through TestBackend.runTasks.
 * They then check the single received message's subject, sender, recipient and decoded body. Other
 * tests cover the signed-out, offline, refused-login and failed-load paths.
 */
package fragments.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.parse.ParseUser;
import com.parse.TestBackend;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.zaldatix.ksudrawer.MainActivity;

import fragments.ContactFragment;
import fragments.ServicesFragment;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mt.org.ksu.ksu.R;

/** Contact and the four Services forms, each mailing through the backend to GreenMail on 127.0.0.1:3025. */
@RunWith(RobolectricTestRunner.class)
public class ServicesContactTest {
    /**
     * Both the expected sender of every mail and the login name GreenMail is given in setUp.
     */
    private static final String FROM = "app@ksu.org.mt";
    /**
     * A new server per test, so each test starts with an empty mailbox that mail() expects to hold
     * exactly one message.
     */
    private GreenMail smtp;
    private MainActivity activity;
    /**
     * The opening line of every Services form body; it ends with a line break so the expected
     * strings can append the next field straight after it.
     */
    private static final String NAME = "Full Name: Ann Borg\n";
    /**
     * Set by logIn and built into the expected mail bodies, since the forms copy the account's
     * email.
     */
    private String email;
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // a configured user makes GreenMail check the login the backend gives
        smtp.setUser(FROM, FROM, "ksu-mail");
        smtp.start();
        // the mail tasks wait for TestBackend.runTasks, which runs them after the form has gone
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        TestBackend.clear("Services");
        // Creation order matches tab order: toga, venue, laptop, van. The HTML "<b>About</b> toga"
        // renders as the text "About toga", which form() asserts.
        for (String type : new String[]{"toga", "venue", "laptop", "van"})
            TestBackend.create("Services", "{\"Type\":\"" + type + "\",\"HTML\":\"<b>About</b> " + type + "\"}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops intents started during setup, so the contact test's first getNextStartedActivity
        // returns the dial intent.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    private void logIn() {
        email = "mail" + System.nanoTime() + "@test.example";
        // The profile's contact number and course are what the forms prefill and mail, as the
        // expected bodies show.
        TestBackend.master("POST", "/users", "{\"username\":\"" + email + "\",\"password\":\"pw123\",\"email\":\"" + email
                + "\",\"name\":\"Ann Borg\",\"contactNumber\":\"79001122\",\"Course\":\"Law\"}");
        ParseUser.logInInBackground(email, "pw123");
        // The login is asynchronous, so tests proceed only once a current user exists.
        TestBackend.waitUntil(() -> ParseUser.getCurrentUser() != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Idling first commits any pending fragment transaction, so the container holds the screen
        // just chosen.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment drawer(int row) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.navigation_drawer_list);
        // The row index picks the screen: the tests use 7 for Contact and 4 for Services.
        list.performItemClick(null, row, row);
        return shown();
    }

    private <T extends View> T view(int id) {
        // An unchecked cast to the caller's type; a mismatch surfaces as a ClassCastException
        // where the result is assigned.
        return (T) activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Opens Services, shows tab i and waits for its text and button; returns the tab's view. */
    private View tab(int i, int buttonId) {
        Fragment services = drawer(4);
        assertTrue(services instanceof ServicesFragment);
        ((ViewPager) view(R.id.services_view_pager)).setCurrentItem(i, false);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which is
        // how the tab's fragment is found.
        View page = services.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.services_view_pager + ":" + i).getView();
        // tab 3 is made only now, so its query is still out and its button hidden
        if (i == 3) assertEquals(View.GONE, page.findViewById(buttonId).getVisibility());
        // The button shows once the text query ends; the offline test shows it also shows when
        // loading fails.
        TestBackend.waitUntil(() -> page.findViewById(buttonId).getVisibility() == View.VISIBLE);
        return page;
    }

    private Fragment form(int i, int contentId, int buttonId) {
        String type = new String[]{"toga", "venue", "laptop", "van"}[i];
        View page = tab(i, buttonId);
        // Checks that the tab shows the rendered text of the row seeded for that type before the
        // form is opened.
        assertEquals("About " + type, ((TextView) page.findViewById(contentId)).getText().toString());
        page.findViewById(buttonId).performClick();
        return shown();
    }

    private void submit(int id) {
        // Forms submit from an options menu item rather than a view, so the shadow's clickMenuItem
        // is used.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Picks a date, Done, then a time, Done, in the pickers the form opened. */
    private void pick(int year, int month, int day, int hour, int minute) {
        FragmentManager fm = activity.getSupportFragmentManager();
        idle();
        DatePickerDialog date = (DatePickerDialog) fm.findFragmentByTag("datepicker");
        // The month is zero-based: month 2 with day 5 is mailed and shown as 5/3.
        date.onDayOfMonthSelected(year, month, day);
        date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
        // The time picker is looked up only after the date's Done and an idle, which is when it is
        // there to find.
        View time = fm.findFragmentByTag("timepicker").getView();
        ((RadialPickerLayout) time.findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        time.findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
    }

    private MimeMessage mail(String subject) throws Exception {
        // Waits for exactly one message; a second mail would make this time out.
        TestBackend.waitUntil(() -> smtp.getReceivedMessages().length == 1);
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals(subject, m.getSubject());
        assertEquals(FROM, m.getFrom()[0].toString());
        assertEquals("office@ksu.org.mt", m.getAllRecipients()[0].toString());
        return m;
    }

    /** The body as sent; SMTP's end of data takes a last line break. */
    private String body(MimeMessage m) throws Exception {
        // the raw part, decoded: getContent would need the app's javax mailcap
        return new String(m.getInputStream().readAllBytes(), "UTF-8").replace("\r\n", "\n");
    }

    private String dialogTitle() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }

    @Test
    public void contactRowsOpenDialerAndMailAppAndFormIsMailed() throws Exception {
        logIn();
        assertTrue(drawer(7) instanceof ContactFragment);
        ShadowActivity sa = shadowOf(activity);
        view(R.id.ksu_helpline_button).performClick();
        Intent dial = sa.getNextStartedActivity();
        // The helpline and phone rows start a dial intent rather than calling, and the email row
        // starts SENDTO with a mailto URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:00000000", dial.getDataString());
        view(R.id.contact_details_phone).performClick();
        assertEquals("tel:+00000000000", sa.getNextStartedActivity().getDataString());
        view(R.id.contact_details_email).performClick();
        Intent mailApp = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mailApp.getAction());
        assertEquals("mailto:info@union.example", mailApp.getDataString());

        type(R.id.contact_subject_edit_text, "Lost card");
        type(R.id.contact_body_edit_text, "I lost my ID card.");
        view(R.id.contact_send_button).performClick();
        // Both fields are cleared as soon as Send is clicked, before the queued mail task runs.
        assertEquals("", ((EditText) view(R.id.contact_subject_edit_text)).getText().toString());
        assertEquals("", ((EditText) view(R.id.contact_body_edit_text)).getText().toString());
        TestBackend.runTasks(tasks, "Message sent!");
        assertEquals("I lost my ID card.", body(mail("Lost card")));
    }

    @Test
    public void wrongSmtpPasswordSendsNothingAndSaysSo() throws Exception {
        logIn();
        smtp.getUserManager().getUser(FROM).setPassword("other");
        drawer(7);
        type(R.id.contact_subject_edit_text, "Hi");
        type(R.id.contact_body_edit_text, "Hello");
        view(R.id.contact_send_button).performClick();
        // Contact and then the toga form both report the failure and never the success toast; the
        // mailbox stays empty.
        TestBackend.runTasks(tasks, "Email was not sent.");
        ShadowToast.reset();
        form(0, R.id.service_content_text_view, R.id.service_button);
        submit(R.id.toga_submit_button);
        TestBackend.runTasks(tasks, "Email was not sent.");
        assertFalse(ShadowToast.showedToast("Toga request sent!"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void tabsWhoseTextFailsToLoadSayItAndKeepTheirButton() {
        // Going offline before any tab opens makes the text query fail, yet tab() still sees each
        // button become visible.
        TestBackend.offline();
        View toga = tab(0, R.id.service_button);
        assertEquals("Unable to load, please try again", ((TextView) toga.findViewById(R.id.service_content_text_view)).getText().toString());
        View van = tab(3, R.id.rent_van_button);
        assertEquals("Unable to load, please try again", ((TextView) van.findViewById(R.id.rent_van_content_text_view)).getText().toString());
    }

    @Test
    public void appResourcesHoldNoMailPassword() throws Exception {
        // the backend logs in to GreenMail with the account's password; the app ships none of it
        for (java.lang.reflect.Field string : R.string.class.getFields()) {
            assertNotEquals(string.getName(), "ksu-mail", activity.getString(string.getInt(null)));
        }
    }

    @Test
    public void signedOutOrOfflineShowDialogsWithLogin() {
        drawer(7);
        // Signed out, Send shows "Not signed in" and its positive button leads to the Login
        // dialog; the toga button behaves the same.
        view(R.id.contact_send_button).performClick();
        assertEquals("Not signed in", dialogTitle());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Login", dialogTitle());

        View toga = tab(0, R.id.service_button);
        toga.findViewById(R.id.service_button).performClick();
        assertEquals("Not signed in", dialogTitle());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Login", dialogTitle());

        // Offline then wins for both screens, and the Contact screen stays shown.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toga.findViewById(R.id.service_button).performClick();
        assertEquals("No Internet Connection", dialogTitle());
        drawer(7);
        view(R.id.contact_send_button).performClick();
        assertEquals("No Internet Connection", dialogTitle());
        assertTrue(shown() instanceof ContactFragment);
    }

    @Test
    public void togaChoiceIsMailedAndFormReturnsToServices() throws Exception {
        logIn();
        assertTrue(form(0, R.id.service_content_text_view, R.id.service_button) instanceof ApplyTogaFragment);
        // The contact number is filled from the signed-in profile before the form is touched.
        assertEquals("Contact Number: 79001122", ((TextView) view(R.id.toga_contact_number)).getText().toString());
        view(R.id.toga_sash_radio).performClick();
        submit(R.id.toga_submit_button);
        assertTrue(shown() instanceof ServicesFragment);
        TestBackend.runTasks(tasks, "Toga request sent!");
        // The sash choice sets both the type and the cost lines; submitting returns to Services
        // before the mail runs.
        assertEquals(NAME + "Contact Number: 79001122\nEmail: " + email + "\nCourse: Law\nType: Sash\nCost: €15",
                body(mail("Toga Booking")));
    }

    @Test
    public void venueFieldsAreCheckedInOrderThenDateAndTimeAreMailed() throws Exception {
        logIn();
        assertTrue(form(1, R.id.service_content_text_view, R.id.service_button) instanceof ApplyVenuesFragment);
        // Five digits are refused and six accepted; then each empty field is reported one at a
        // time, in this order, and no date picker opens until all pass.
        type(R.id.venues_contact_number, "12345");
        submit(R.id.venue_submit_button);
        assertEquals("Invalid Contact Number", ((EditText) view(R.id.venues_contact_number)).getError());
        type(R.id.venues_contact_number, "123456");
        submit(R.id.venue_submit_button);
        assertEquals("Invalid Venue Name", ((EditText) view(R.id.venues_event_name)).getError());
        type(R.id.venues_event_name, "Freshers");
        submit(R.id.venue_submit_button);
        assertEquals("Invalid Student Organisation", ((EditText) view(R.id.venues_student_organisation)).getError());
        type(R.id.venues_student_organisation, "KSU");
        submit(R.id.venue_submit_button);
        assertEquals("Invalid Venue Description", ((EditText) view(R.id.venues_event_description)).getError());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("datepicker"));
        type(R.id.venues_event_description, "Music night");
        view(R.id.venue_quad_radio).performClick();
        submit(R.id.venue_submit_button);
        // 14:30 with month 2 and day 5 is mailed as "14:30 5/3/2026".
        pick(2026, 2, 5, 14, 30);
        assertTrue(shown() instanceof ServicesFragment);
        TestBackend.runTasks(tasks, "Booking submitted!");
        assertEquals(NAME + "Account Contact Number: 79001122\nEmail-Address: " + email + "\nEnrolled Course: Law"
                + "\nVenue Chosen: Quadrangle\nForm Contact Number: 123456\nName of Event: Freshers"
                + "\nEvent Description: Music night\nStudent Organisation: KSU\nDate Selected: 14:30 5/3/2026",
                body(mail("Venue Booking")));
    }

    @Test
    public void deviceNeedsAnIdThenDateTimeAndTypeAreMailed() throws Exception {
        logIn();
        assertTrue(form(2, R.id.service_content_text_view, R.id.service_button) instanceof ApplyLaptopFragment);
        submit(R.id.laptop_submit_button);
        // A missing ID is shown in helper text rather than as a field error, and no picker opens.
        assertEquals("Invalid ID Number", ((TextView) view(R.id.laptops_helper_text)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("datepicker"));
        type(R.id.laptop_id_number, "123456M");
        view(R.id.devices_tablet_radio).performClick();
        submit(R.id.laptop_submit_button);
        pick(2026, 11, 24, 9, 5);
        assertTrue(shown() instanceof ServicesFragment);
        TestBackend.runTasks(tasks, "Device booking request sent!");
        // Minutes are not zero-padded, so 9:05 is mailed as "9:5"; month 11 becomes 12.
        assertEquals(NAME + "ID Card: 123456M\nContact Number: 79001122\nEmail: " + email
                + "\nDevice Type: Tablet\nDate (DD/MM/YY): 24/12/2026\nTime: 9:5", body(mail("Device Booking")));
    }

    @Test
    public void vanDatesAndOrganisationAreCheckedInOrderThenMailed() throws Exception {
        logIn();
        assertTrue(form(3, R.id.rent_van_content_text_view, R.id.rent_van_button) instanceof ApplyRentVanFragment);
        TextView helper = view(R.id.rent_van_helper);
        // The van form is submitted with the laptop form's menu item id, and its checks report one
        // at a time through a single helper text.
        submit(R.id.laptop_submit_button);
        assertEquals("Rental date required", helper.getText().toString());
        view(R.id.rent_van_rental_date).performClick();
        // The pickers open only when a date field is clicked; 8:00 is written "8:0".
        pick(2026, 6, 1, 8, 0);
        submit(R.id.laptop_submit_button);
        assertEquals("Return date required", helper.getText().toString());
        view(R.id.rent_van_return_date).performClick();
        pick(2026, 6, 3, 18, 15);
        assertEquals("18:15 3/7/2026", ((TextView) view(R.id.rent_van_return_date)).getText().toString());
        submit(R.id.laptop_submit_button);
        assertEquals("Student organisation required", helper.getText().toString());
        type(R.id.rent_van_student_organisation, "KSU");
        submit(R.id.laptop_submit_button);
        assertTrue(shown() instanceof ServicesFragment);
        TestBackend.runTasks(tasks, "Rent-a-Van request sent!");
        assertEquals(NAME + "Account Contact Number: 79001122\nEmail-Address: " + email + "\nEnrolled Course: Law"
                + "\nStudent Organisation: KSU\nDate of Rental: 8:0 1/7/2026\nDate of Return: 18:15 3/7/2026",
                body(mail("Rent-a-Van")));
    }
}
