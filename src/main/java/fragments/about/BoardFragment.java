/*
 * Lists executive board members from the ExecutiveBoard Parse class in a two-column grid grouped
 * by organisation. getData sorts by organisation descending and place ascending, then walks the
 * rows and inserts a header BoardMember whenever the organisation changes, so each group begins
 * with one header. The span lookup makes header rows span both columns and member rows one each.
 * The progress wheel stays visible until the query returns, and the adapter is created only when
 * it succeeds.
 */
package fragments.about;

import adapters.BoardAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import models.BoardMember;

import mt.org.ksu.ksu.R;

public class BoardFragment extends Fragment {

    ProgressWheel boardProgressWheel;
    RecyclerView boardRecyclerView;
    BoardAdapter boardAdapter;
    GridLayoutManager boardLayoutManager;
    /**
     * Replaced with a new list at the start of each getData, so reloading does not append to the
     * previous results.
     */
    ArrayList<BoardMember> boardMemberArrayList;

    /**
     * Section numbers returned by getSection for the known organisation names.
     */
    private final int ADMINISTRATION = 0;
    private final int SOCIAL_POLICY = 1;
    private final int INTERNATIONAL = 2;
    private final int EDUCATION = 3;
    private final int CULTURE = 4;

    public BoardFragment() {
        boardMemberArrayList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_board, container, false);
        boardProgressWheel = (ProgressWheel) view.findViewById(R.id.board_progress_bar);
        boardProgressWheel.setVisibility(View.VISIBLE);
        boardRecyclerView = (RecyclerView) view.findViewById(R.id.board_recycler_view);

        /*
        Check if item is a header or an information view
         */
        boardLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Headers take both columns and members one each; for example [header, a, b, c] lays out
        // as the header alone, then a and b side by side, then c.
        boardLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount;
                // The view type comes from boardAdapter, which is assigned only after a successful
                // query, at the same point the adapter is attached to the RecyclerView.
                switch (boardAdapter.getItemViewType(position)) {
                    case BoardAdapter.HEADER_TYPE:
                        spanCount = 2;
                        break;
                    default:
                        spanCount = 1;
                }
                return spanCount;
            }
        });

        boardRecyclerView.setLayoutManager(boardLayoutManager);
        getData();
        return view;
    }

    public void getData(){
        boardMemberArrayList = new ArrayList<>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ExecutiveBoard");
        // Grouping compares each row only with the one before it, so rows of the same organisation
        // must be adjacent; this sort makes them so, with members in place order inside each
        // group.
        query.orderByDescending("organisation");
        query.addAscendingOrder("place");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if(e==null){
                    String lastOrganisation = "";
                    for (int i=0;i< parseObjects.size();i++){
                        ParseObject parseObject = parseObjects.get(i);
                        // For example, rows for organisations B, B, A yield header B, member,
                        // member, header A, member.
                        if (!lastOrganisation.equals(parseObject.getString("organisation"))){
                            // A header entry uses the two-argument constructor with the flag set
                            // to true, which the adapter reports as HEADER_TYPE.
                            boardMemberArrayList.add(new BoardMember(parseObject.getString("organisation"), true));
                            lastOrganisation = parseObject.getString("organisation");
                        }
                        // Member entries carry their own organisation and the flag false, so they
                        // take a single column.
                        boardMemberArrayList.add(new BoardMember(
                                parseObject.getString("name"),
                                parseObject.getString("des"),
                                parseObject.getString("email"),
                                parseObject.getString("contactNumber"),
                                parseObject.getString("organisation"),
                                parseObject.getString("position"),
                                parseObject.getParseFile("profile"),
                                false));
                    }
                    // The adapter is set only on success.
                    boardProgressWheel.setVisibility(View.GONE);
                    boardAdapter = new BoardAdapter(getActivity(), boardMemberArrayList);
                    boardRecyclerView.setAdapter(boardAdapter);
                }else{
                    e.printStackTrace();
                    // On failure the wheel is hidden and no adapter is set, so the grid stays
                    // empty until the fragment is created again.
                    boardProgressWheel.setVisibility(View.GONE);
                    if (getActivity() != null) Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Maps an organisation name to a section number by exact, case-sensitive match; any name not
     * listed keeps the initial value ADMINISTRATION.
     */
    private int getSection (String organisation){
        int section = ADMINISTRATION;
        switch (organisation){
            case "THE ADMINISTRATION":section = ADMINISTRATION;break;
            case "SOCIAL POLICY COMMISSION":section = SOCIAL_POLICY;break;
            case "INTERNATIONAL OFFICE":section = INTERNATIONAL;break;
            case "EDUCATION OFFICE":section = EDUCATION;break;
            case "CULTURE & ENTERTAINMENT OFFICE":section = CULTURE;break;
        }
        return section;
    }

}
