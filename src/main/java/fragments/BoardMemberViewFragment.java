/*
 * Shows one board member's details from seven strings passed as fragment arguments. newInstance
 * packs them into a Bundle, onCreate unpacks them into fields, and onCreateView binds name,
 * position, number and email to text views. It then wraps the description in an HTML page with a
 * bundled font for a WebView and has Ion load the image. The arguments are its only input, so it
 * should be created through newInstance.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.zaldatix.ksudrawer.ParseScaleImageView;

import mt.org.ksu.ksu.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BoardMemberViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BoardMemberViewFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; a key renamed on one side only leaves its
     * field null.
     */
    private static final String ARG_NAME = "NAME";
    private static final String ARG_DESCRIPTION = "DESCRIPTION";
    private static final String ARG_EMAIL = "EMAIL";
    private static final String ARG_NUMBER = "NUMBER";
    private static final String ARG_ORGANISATION = "ORGANISATION";
    private static final String ARG_POSITION = "POSITION";
    private static final String ARG_IMAGE = "IMAGE";

    private String memberName;
    private String memberDescription;
    private String memberEmail;
    private String memberNumber;
    private String memberOrganisation;
    private String memberPosition;
    private String memberImage;

    TextView nameTextView;
    TextView emailTextView;
    TextView mobileTextView;
    TextView positionTextView;
    WebView descriptionWebView;
    ParseScaleImageView imageView;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment BoardMemberViewFragment.
     */

    public static BoardMemberViewFragment newInstance(String name, String description, String email, String number, String organisation, String position, String image) {
        BoardMemberViewFragment fragment = new BoardMemberViewFragment();
        // The arguments Bundle is kept across fragment recreation, unlike constructor parameters,
        // which is why data goes through it and the constructor below stays empty.
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_NUMBER, number);
        args.putString(ARG_ORGANISATION, organisation);
        args.putString(ARG_POSITION, position);
        args.putString(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, then restores the
     * arguments.
     */
    public BoardMemberViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null.
        if (getArguments() != null) {
            memberName = getArguments().getString(ARG_NAME);
            memberDescription = getArguments().getString(ARG_DESCRIPTION);
            memberEmail = getArguments().getString(ARG_EMAIL);
            memberNumber = getArguments().getString(ARG_NUMBER);
            memberOrganisation= getArguments().getString(ARG_ORGANISATION);
            memberPosition = getArguments().getString(ARG_POSITION);
            memberImage = getArguments().getString(ARG_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_board_member_view, container, false);

        nameTextView = (TextView)view.findViewById(R.id.board_member_view_name);
        positionTextView = (TextView)view.findViewById(R.id.board_member_view_position);
        mobileTextView = (TextView)view.findViewById(R.id.board_member_view_mobile);
        emailTextView = (TextView)view.findViewById(R.id.board_member_view_email);
        descriptionWebView = (WebView)view.findViewById(R.id.board_member_view_description);
        imageView = (ParseScaleImageView) view.findViewById(R.id.board_member_view_image);

        nameTextView.setText(memberName);
        positionTextView.setText(memberPosition);
        mobileTextView.setText(memberNumber);
        emailTextView.setText(memberEmail);

        String contentHtml;

        contentHtml = "<html>\n" +
                "<head>\n" +
                "<style type=\"text/css\">\n" +
                "@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/fonts/avenir_book.ttf\")\n" +
                "}\n" +
                "body {\n" +
                "    font-family: MyFont;\n" +
                "    font-size: medium;\n" +
                "    text-align: justify;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body text=\"#6b6b6b\">\n" +
                memberDescription + "</body>\n" +
                "</html>";

        // loadDataWithBaseURL takes the HTML string as is with the stated encoding, without the
        // URL or base64 encoding that loadData expects.
        descriptionWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
        // Sets the WebView background to the app's background colour so the page does not show the
        // WebView's own backdrop behind the text.
        descriptionWebView.setBackgroundColor(getResources().getColor(R.color.background));

        Log.d("Member View", memberImage);

        // Ion fetches the image asynchronously and sets it into the view when it arrives, so the
        // view returns before the image is shown.
        Ion.with(getActivity())
                .load(memberImage)
                .intoImageView(imageView);

        return view;
    }
}
