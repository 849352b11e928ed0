/*
 * Shows board members in a RecyclerView where some entries act as organisation headers:
 * getItemViewType reads isHeader to pick a view type, onCreateViewHolder inflates the header or
 * member card layout for it, and onBindViewHolder fills only the views that layout uses. One
 * holder class serves both layouts. Tapping an entry with any detail set adds a
 * BoardMemberViewFragment over the container and puts it on the back stack.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fragments.BoardMemberViewFragment;

import java.util.List;

import models.BoardMember;

import mt.org.ksu.ksu.R;

public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.BoardViewHolder>{

    /**
     * Used by Picasso to load member images; inflation uses the parent view's context instead.
     */
    private Context context;

    /**
     * Headers and members share this one list in display order; the adapter keeps the caller's
     * list rather than a copy.
     */
    private List<BoardMember> boardMemberList;

    // View Types
    public static final int HEADER_TYPE = 0;
    /**
     * Returned by getItemViewType; onCreateViewHolder gives any type other than HEADER_TYPE the
     * member card layout.
     */
    public static final int MEMBER_TYPE = 1;

    public BoardAdapter(Context context, List<BoardMember> boardMemberList){
        this.context = context;
        this.boardMemberList = boardMemberList;
    }

    @Override
    public int getItemCount() {
        return boardMemberList.size();
    }

    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;
        BoardViewHolder viewHolder;

        if (viewType == HEADER_TYPE){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.board_header, viewGroup, false);
            viewHolder = new BoardViewHolder(view);
        }
        else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_board_member, viewGroup, false);
            viewHolder = new BoardViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BoardViewHolder boardViewHolder, int i) {
        // The type is recomputed from the same entry, so a header binds only the organisation text
        // and a member binds its name plus a Picasso load of its image URL.
        BoardMember boardMember = boardMemberList.get(i);
        switch (getItemViewType(i)) {
            case HEADER_TYPE:
                boardViewHolder.boardHeaderText.setText(boardMember.getOrganisation());
                break;
            case MEMBER_TYPE:
                boardViewHolder.boardMemberNameTextView.setText(boardMember.getName());
                Picasso.with(context).load(boardMember.getImage().getUrl())
                        .into(boardViewHolder.boardMemberImage);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        BoardMember boardMember = boardMemberList.get(position);
        int type;
        // Only the isHeader flag decides the type; an entry with a name but isHeader true still
        // renders as a header.
        if (boardMember.isHeader()){
         type = HEADER_TYPE;
        }
        else {
         type = MEMBER_TYPE;
        }
        return type;
    }

    public class BoardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        TextView boardHeaderText;
        TextView boardMemberNameTextView;
        ImageView boardMemberImage;

        public BoardViewHolder(View itemView) {
            super(itemView);

            // The holder is its own click listener, so it serves whichever entry is currently
            // bound to the recycled view.
            itemView.setOnClickListener(this);

            boardHeaderText = (TextView) itemView.findViewById(R.id.board_header_text);
            boardMemberNameTextView = (TextView) itemView.findViewById(R.id.board_member_name);
            boardMemberImage = (ImageView) itemView.findViewById(R.id.board_member_image);
        }

        @Override
        public void onClick(View v) {
            BoardMember boardMember = boardMemberList.get(getPosition());
            // Opens the detail view only when at least one of the six fields is set; an entry with
            // all of them null ignores the tap.
            if (boardMember.getName() != null || boardMember.getPosition() != null || boardMember.getDescription() != null
                    || boardMember.getEmail() != null || boardMember.getNumber() != null || boardMember.getImage() != null){
                // The fragment is added on top of R.id.container rather than replacing it, and
                // addToBackStack lets the back button remove it again.
                FragmentManager fragmentManager = ((FragmentActivity) v.getContext()).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.container, BoardMemberViewFragment
                                .newInstance(boardMember.getName(), boardMember.getDescription(),
                                        boardMember.getEmail(), boardMember.getNumber(), boardMember.getOrganisation(),
                                        boardMember.getPosition(), boardMember.getImage().getUrl())).addToBackStack(" ").commit();
            }
        }
    }
}
