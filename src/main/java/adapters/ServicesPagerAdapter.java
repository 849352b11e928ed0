/*
 * Drives a four-tab pager of student services: getItem creates the fragment and getPageTitle the
 * label for the same position, so position 3 pairs RentVanFragment with "Rent-a-Van". getCount
 * returns NUM_PAGES, so the pager asks only for positions 0 to 3.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.services.LaptopsFragment;
import fragments.services.RentVanFragment;
import fragments.services.TogaFragment;
import fragments.services.VenuesFragment;

public class ServicesPagerAdapter extends FragmentPagerAdapter{

    /**
     * Must match the four cases in each switch; a position beyond them gets a null fragment and
     * the "Error" title.
     */
    private final int NUM_PAGES = 4;

    public ServicesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Each call builds a new fragment; the pager calls this only for positions with no
        // fragment already held by the FragmentManager.
        switch (position){
            case 0:
                fragment = new TogaFragment();
                break;
            case 1:
                fragment = new VenuesFragment();
                break;
            case 2:
                fragment = new LaptopsFragment();
                break;
            case 3:
                fragment = new RentVanFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "Error";
        switch (position){
            case 0:
                title = "Toga Rentals";
                break;
            case 1:
                title = "Venue Bookings";
                break;
            case 2:
                title = "Device Rentals";
                break;
            case 3:
                title = "Rent-a-Van";
        }
        return title;
    }
}
