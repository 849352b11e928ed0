/*
 * Shows one structure entry from an image URL and an HTML fragment passed in its arguments.
 * newInstance stores both in a Bundle, onCreate reads them back, and onCreateView wraps the HTML
 * in a styled page for a WebView. Ion loads the image into a ParseScaleImageView, which measures
 * as a plain ImageView until the picture arrives and then keeps the picture's aspect ratio.
 */
package fragments.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.koushikdutta.ion.Ion;
import com.zaldatix.ksudrawer.ParseScaleImageView;

import mt.org.ksu.ksu.R;

/**
 * Shows one office of the structure: its image above its HTML.
 * Use the {@link StructureViewFragment#newInstance} factory method to create an instance.
 */
public class StructureViewFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads, so the two must match.
     */
    private static final String ARG_IMAGE = "IMAGE";
    private static final String ARG_HTML = "HTML";

    private String structureImage;
    private String structureHtml;

    ParseScaleImageView imageView;
    WebView contentWebView;

    /**
     * Values kept in the arguments Bundle are restored when the system recreates the fragment
     * through the empty constructor below.
     */
    public static StructureViewFragment newInstance(String image, String html) {
        StructureViewFragment fragment = new StructureViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        args.putString(ARG_HTML, html);
        fragment.setArguments(args);
        return fragment;
    }

    public StructureViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so both fields stay null.
        if (getArguments() != null) {
            structureImage = getArguments().getString(ARG_IMAGE);
            structureHtml = getArguments().getString(ARG_HTML);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_structure_view, container, false);
        imageView = (ParseScaleImageView) view.findViewById(R.id.structure_view_image);
        contentWebView = (WebView) view.findViewById(R.id.structure_view_content);

        // Same page style as the board member's description.
        String contentHtml = "<html>\n" +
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
                structureHtml + "</body>\n" +
                "</html>";
        // The page is loaded from the string rather than from a URL. Its font is named by an
        // android_asset path inside the style.
        contentWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
        // Replaces the WebView's default background with the app's background colour resource.
        contentWebView.setBackgroundColor(getResources().getColor(R.color.background));

        // Ion loads the image asynchronously, and the view resizes itself once the picture is set.
        Ion.with(getActivity())
                .load(structureImage)
                .intoImageView(imageView);

        return view;
    }
}
