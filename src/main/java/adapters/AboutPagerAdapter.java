/*
 * Supplies the four pages of a swipeable about section: getItem builds a fresh fragment for a
 * position and getPageTitle gives the matching tab label, both keyed by the same positions 0 to 3.
 * getCount fixes the pager at NUM_PAGES, so the pager only asks for those positions and the two
 * switches must keep the same order.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import fragments.about.BoardFragment;
import fragments.about.CouncilFragment;
import fragments.about.ResourcesFragment;
import fragments.about.StructureFragment;

public class AboutPagerAdapter extends FragmentPagerAdapter{

    /**
     * Must equal the number of cases in both switches below; a larger value sends the extra
     * positions to the default branches.
     */
    private final int NUM_PAGES = 4;

    public AboutPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2, for example, yields a new StructureFragment; the pager calls this only when
        // the FragmentManager holds no fragment for that position yet.
        Fragment fragment = null;

        switch (position){
            case 0:
                fragment = new BoardFragment();
                break;
            case 1:
                fragment = new CouncilFragment();
                break;
            case 2:
                fragment = new StructureFragment();
                break;
            case 3:
                fragment = new ResourcesFragment();
                break;
            default:
                Log.d("About Pager Adapter","This should not have happened");
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles line up with getItem: position 2 gives "STRUCTURE" for the StructureFragment
        // page, and anything outside 0 to 3 gives "ERROR".
        String title;

        switch (position){
            case 0:
                title = "BOARD";
                break;
            case 1:
                title = "COUNCIL";
                break;
            case 2:
                title = "STRUCTURE";
                break;
            case 3:
                title = "RESOURCES";
                break;
            default:
                title = "ERROR";
        }
        return title;
    }
}
