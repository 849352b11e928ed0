/*
 * Feeds a four-page pager about ways of getting around: getItem creates the fragment for positions
 * 0 to 3 (walking, bike rental, transport fund, car) and getPageTitle returns the tab label for
 * the same position. NUM_PAGES caps the positions the pager requests, so both switches must keep
 * the same order.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.accessibility.CarFragment;
import fragments.accessibility.RentBikeFragment;
import fragments.accessibility.TransportFundFragment;
import fragments.accessibility.WalkingFragment;

public class AccessibilityPagerAdapter extends FragmentPagerAdapter{

    /**
     * Public, so other code can read the page count; it must match the four cases in getItem and
     * getPageTitle.
     */
    public final int NUM_PAGES = 4;

    public AccessibilityPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position){
            case 0:
                fragment = new WalkingFragment();
                break;
            case 1:
                fragment = new RentBikeFragment();
                break;
            case 2:
                fragment = new TransportFundFragment();
                break;
            case 3:
                fragment = new CarFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Starts as "Error" so a position with no case keeps that label; position 1 yields
        // "Cycling" for the RentBikeFragment page.
        String title = "Error";
        switch (position){
            case 0:
                title = "Walking";
                break;
            case 1:
                title = "Cycling";
                break;
            case 2:
                title = "Public Transport";
                break;
            case 3:
                title = "Private Car";
        }
        return title;
    }


}
