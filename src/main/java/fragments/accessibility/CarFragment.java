/*
 * Inflates the fixed fragment_car layout as the car tab's content. It loads no data and keeps no
 * state.
 */
package fragments.accessibility;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mt.org.ksu.ksu.R;

/**
 * The Private Car tab: a page of text.
 */
public class CarFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to its container
        // itself.
        return inflater.inflate(R.layout.fragment_car, container, false);
    }
}
