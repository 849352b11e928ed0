/*
 * Tests the About screen reached from drawer row 8, a view pager whose tabs 0 to 3 show the
 * executive board, council text, office structure icons and resources text, read from the
 * ExecutiveBoard and About backend classes. aboutRows seeds one About row for each entry in types
 * before every test, all sharing one uploaded 4x2 PNG, and member adds board members whose fields
 * are derived from the name. Each test opens a tab with openTab, waits for content, then checks
 * text, WebView data, picture sizes and back-stack behaviour. pictureShown draws an image view
 * once, so its loading starts.
 */
package fragments.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowLooper;

import mt.org.ksu.ksu.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Replaced on every openTab call, since each call builds a new activity.
     */
    private MainActivity activity;

    /** Opens About from drawer row 8 and turns to the given tab. */
    private void openTab(int tab) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        drawer.performItemClick(null, 8, 8);
        // The pager belongs to the About fragment's view and exists only after the drawer click is
        // handled, so the lookup waits before the cast.
        TestBackend.waitUntil(() -> activity.findViewById(R.id.about_view_pager) != null);
        ((ViewPager) activity.findViewById(R.id.about_view_pager)).setCurrentItem(tab, false);
    }

    /** Waits while the clock runs on, for Picasso's batched deliveries. */
    private static void waitFor(BooleanSupplier cond) {
        TestBackend.waitUntil(() -> {
            // Each poll first advances the main looper 100 ms, so delayed posts come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    /** Draws the view once as the screen would (Robolectric renders no frames; Ion loads on draw) and waits for the 4x2 picture. */
    private static void pictureShown(ImageView view) {
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // Width 4 matches the 4x2 PNG from picture, so the wait ends only on that bitmap.
        waitFor(() -> view.getDrawable().getIntrinsicWidth() == 4);
    }

    private String picture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 2:1 shape is relied on: the member test waits for the picture view's width to be
        // twice its height.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return TestBackend.uploadFile("p.png", png.toByteArray(), "image/png");
    }

    private String member(String organisation, int place, String name) {
        return TestBackend.create("ExecutiveBoard", "{\"organisation\":\"" + organisation + "\",\"place\":" + place
                + ",\"name\":\"" + name + "\",\"position\":\"P" + name + "\",\"email\":\"" + name + "@ksu.org\","
                + "\"contactNumber\":\"7900\",\"des\":\"<b>D" + name + "</b>\",\"profile\":" + picture() + "}");
    }

    /**
     * The order matters: structureIconsOpenTheirOffice pairs types from index 2 onward with its
     * icons from index 0, so culture to administration line up with the five icons.
     */
    private final String[] types = {"council", "resources", "culture", "socialpolicy", "international", "educational", "administration"};

    /** Every tab's About row: the Council tab sits next to Board and Structure, so it loads with them. */
    @Before
    public void aboutRows() {
        TestBackend.clear("About");
        // Uploaded once and shared by every About row; each row's HTML is <p>type office</p>,
        // which the tests look for in WebView data or tab text.
        String image = picture();
        for (String type : types) {
            TestBackend.create("About", "{\"type\":\"" + type + "\",\"HTML\":\"<p>" + type + " office</p>\",\"Image\":" + image + "}");
        }
    }

    private RecyclerView board(int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.board_recycler_view);
        // The last row's holder must exist too, since the tests read holders by position without
        // scrolling.
        TestBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void boardMemberOpensTheirPage() {
        TestBackend.clear("ExecutiveBoard");
        member("EDUCATION OFFICE", 1, "Ann");
        member("EDUCATION OFFICE", 2, "Ben");
        openTab(0);
        // Two members of one organisation plus its header give 3 rows; position 1 is Ann, the
        // member with place 1.
        RecyclerView list = board(3);
        ImageView card = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.board_member_image);
        waitFor(() -> card.getDrawable() != null && card.getDrawable().getIntrinsicWidth() == 4);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestBackend.waitUntil(() -> activity.findViewById(R.id.board_member_view_name) != null);
        assertEquals("Ann", text(R.id.board_member_view_name));
        assertEquals("PAnn", text(R.id.board_member_view_position));
        assertEquals("7900", text(R.id.board_member_view_mobile));
        assertEquals("Ann@ksu.org", text(R.id.board_member_view_email));
        WebView description = (WebView) activity.findViewById(R.id.board_member_view_description);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<b>DAnn</b>"));
        ImageView picture = (ImageView) activity.findViewById(R.id.board_member_view_image);
        pictureShown(picture);
        // The view's size is checked against the picture's 2:1 shape, for example 8 wide and 4
        // high.
        waitFor(() -> picture.getWidth() == 2 * picture.getHeight());
    }

    @Test
    public void boardGroupsByOrganisationInPlaceOrderAndHeadersIgnoreTaps() {
        TestBackend.clear("ExecutiveBoard");
        // Created out of order; the expected order lists THE ADMINISTRATION before EDUCATION
        // OFFICE and sorts each group by place.
        member("EDUCATION OFFICE", 2, "Cat");
        member("THE ADMINISTRATION", 2, "Bob");
        member("EDUCATION OFFICE", 1, "Dan");
        member("THE ADMINISTRATION", 1, "Amy");
        openTab(0);
        RecyclerView list = board(6);
        String[] expected = {"THE ADMINISTRATION", "Amy", "Bob", "EDUCATION OFFICE", "Dan", "Cat"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Every group is a header plus two members, so headers sit at 0 and 3; headers span
            // both grid columns, members one.
            boolean header = i % 3 == 0;
            assertEquals(expected[i], ((TextView) row.findViewById(header ? R.id.board_header_text : R.id.board_member_name)).getText().toString());
            assertEquals(header ? 2 : 1, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(i));
        }
        // Tapping the header at position 3 must push no fragment, so the back-stack count is
        // compared before and after idling the looper.
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(entries, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(activity.findViewById(R.id.board_member_view_name));
    }

    @Test
    public void structureIconsOpenTheirOffice() {
        int[] icons = {R.id.structure_culture, R.id.structure_social_policy, R.id.structure_international,
                R.id.structure_educational_office, R.id.structure_administration};
        openTab(2);
        // i runs over types from 2 to 6 while icons are read at i - 2; i = 2 taps
        // structure_culture and expects culture office in the WebView.
        for (int i = 2; i < types.length; i++) {
            // After each back press the icon grid must be found again before the next tap.
            TestBackend.waitUntil(() -> activity.findViewById(R.id.structure_culture) != null);
            activity.findViewById(icons[i - 2]).performClick();
            TestBackend.waitUntil(() -> activity.findViewById(R.id.structure_view_content) != null);
            WebView content = (WebView) activity.findViewById(R.id.structure_view_content);
            assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>" + types[i] + " office</p>"));
            ImageView image = (ImageView) activity.findViewById(R.id.structure_view_image);
            pictureShown(image);
            activity.onBackPressed();
        }
    }

    @Test
    public void structureIconLeftOrOfflineGivesTheGridBack() {
        openTab(2);
        TestBackend.waitUntil(() -> activity.findViewById(R.id.structure_culture) != null);
        View grid = activity.findViewById(R.id.structure_icons);
        // Back before the answer: nothing opens over the screen shown then.
        activity.findViewById(R.id.structure_culture).performClick();
        activity.onBackPressed();
        // grid was captured before the tap, and it must be visible again after the back press.
        TestBackend.waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        assertNull(activity.findViewById(R.id.structure_view_content));

        // A new activity, so the offline check starts from a freshly loaded icon grid.
        openTab(2);
        TestBackend.waitUntil(() -> activity.findViewById(R.id.structure_culture) != null);
        // With the backend offline the office load fails; the icon grid must come back and the
        // progress bar be hidden.
        TestBackend.offline();
        activity.findViewById(R.id.structure_culture).performClick();
        TestBackend.waitUntil(() -> activity.findViewById(R.id.structure_icons).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.structure_progress_bar).getVisibility());
    }

    @Test
    public void councilAndResourcesShowTheirText() {
        openTab(1);
        // The trim in tabText leaves only the office text to compare.
        assertEquals("council office", tabText(1));
        ((ViewPager) activity.findViewById(R.id.about_view_pager)).setCurrentItem(3, false);
        assertEquals("resources office", tabText(3));
    }

    /** Waits for the text of the About tab at this position. */
    private String tabText(int position) {
        // Pages live in the About fragment's child fragment manager under the
        // android:switcher:<pager id>:<position> tag that FragmentPagerAdapter gives its pages, so
        // the tab must already have been created.
        Fragment about = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TextView content = (TextView) about.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.about_view_pager + ":" + position)
                .getView().findViewById(R.id.about_tab_content_text_view);
        // Waits for the text to arrive before reading it.
        TestBackend.waitUntil(() -> content.length() > 0);
        return content.getText().toString().trim();
    }
}
