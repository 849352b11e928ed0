/*
 * Shows the Voucher rows from Parse as a RecyclerView list. The adapter is attached straight away
 * with an empty list. The background query then replaces the list's contents in place and notifies
 * the adapter, so the rows appear when the answer arrives. On failure the error is only printed,
 * and the list stays as it was.
 */
package fragments;

import adapters.VouchersAdapter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import models.Voucher;

import mt.org.ksu.ksu.R;

/**
 * Lists the sponsors' vouchers from Voucher rows.
 */
public class SponsorsFragment extends Fragment {

    RecyclerView vouchersRecyclerView;
    VouchersAdapter vouchersAdapter;
    /**
     * Shared by reference with vouchersAdapter. It must be changed in place, not replaced, or the
     * adapter would keep showing the old list.
     */
    ArrayList<Voucher> voucherArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);
        vouchersRecyclerView = (RecyclerView) view.findViewById(R.id.sponsors_recycler_view);
        vouchersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter holds the list by reference; the query fills it and notifies the adapter.
        vouchersAdapter = new VouchersAdapter(voucherArrayList);
        vouchersRecyclerView.setAdapter(vouchersAdapter);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Voucher");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    // The field outlives each view, so clearing first keeps a reload from adding
                    // the same vouchers again.
                    voucherArrayList.clear();
                    for (ParseObject parseObject : parseObjects) {
                        // Each voucher takes the row's title, description and image file.
                        voucherArrayList.add(new Voucher(parseObject.getString("title"),
                                parseObject.getString("description"),
                                parseObject.getParseFile("image")));
                    }
                    // Without this call the RecyclerView would keep showing the list as it was
                    // before the query.
                    vouchersAdapter.notifyDataSetChanged();
                } else {
                    // The user sees no message; the list simply stays as it was.
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
