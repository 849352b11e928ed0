/*
 * Shows a grid of five organisation icons; tapping one fetches that organisation's entry from the
 * About Parse class and opens it in StructureViewFragment. Each click handler hides the grid,
 * shows the progress wheel and queries About for a fixed type value. When the query returns, it
 * restores the grid. If the fragment is still resumed and the query succeeded, it replaces
 * R.id.container with a StructureViewFragment built from the entry's image URL and HTML. The
 * transaction is added to the back stack, so Back returns to the grid. The five handlers differ
 * only in the type string and in the back-stack name.
 */
package fragments.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import mt.org.ksu.ksu.R;

public class StructureFragment extends Fragment {

    private GridLayout structureIcons;
    private ProgressWheel structureProgressWheel;
    private ImageView cultureImageView;
    private ImageView socialPolicyImageView;
    private ImageView internationalImageView;
    private ImageView educationalImageView;
    private ImageView administrationImageView;

    /**
     * An empty public constructor lets the framework recreate the fragment.
     */
    public StructureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up once here, and the click handlers below capture these fields.
        View view = inflater.inflate(R.layout.fragment_structure, container, false);
        structureIcons = (GridLayout)view.findViewById(R.id.structure_icons);
        structureProgressWheel = (ProgressWheel)view.findViewById(R.id.structure_progress_bar);
        cultureImageView = (ImageView)view.findViewById(R.id.structure_culture);
        socialPolicyImageView = (ImageView)view.findViewById(R.id.structure_social_policy);
        internationalImageView = (ImageView)view.findViewById(R.id.structure_international);
        educationalImageView = (ImageView)view.findViewById(R.id.structure_educational_office);
        administrationImageView = (ImageView)view.findViewById(R.id.structure_administration);

        // Culture icon: queries About where type is "culture".
        cultureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the grid while the query runs stops a second icon from being tapped and
                // starting a parallel load.
                structureIcons.setVisibility(View.GONE);
                structureProgressWheel.setVisibility(View.VISIBLE);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("About");
                query.whereEqualTo("type", "culture");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        // Puts the grid back as it was before the tap, whatever the result, so
                        // that a failed load can be tapped again.
                        structureIcons.setVisibility(View.VISIBLE);
                        structureProgressWheel.setVisibility(View.GONE);
                        // Nothing opens once the screen has been left or stopped meanwhile.
                        if (!isResumed()) return;
                        if(e==null){
                            // Only the first matching row is used; any other rows with the same
                            // type are ignored.
                            ParseObject object = parseObjects.get(0);
                            String html = object.getString("HTML");
                            // Only the file's URL is passed on, so StructureViewFragment receives
                            // the image location rather than its data.
                            String image = object.getParseFile("Image").getUrl();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Replacing the container and adding to the back stack lets Back bring
                            // this grid back; this transaction is named "about".
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, StructureViewFragment.newInstance(image, html) )
                                    .addToBackStack("about")
                                    .commit();

                        }else{
                            e.printStackTrace();
                            // After a failed query the grid is already visible again, so the icon
                            // can simply be tapped again.
                            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Social policy icon: same flow as culture, with the type "socialpolicy".
        socialPolicyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                structureIcons.setVisibility(View.GONE);
                structureProgressWheel.setVisibility(View.VISIBLE);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("About");
                query.whereEqualTo("type", "socialpolicy");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        // The grid and wheel are restored before the resume check, so the screen
                        // is not left in the loading state.
                        structureIcons.setVisibility(View.VISIBLE);
                        structureProgressWheel.setVisibility(View.GONE);
                        // No navigation happens once the fragment is no longer resumed.
                        if (!isResumed()) return;
                        if(e==null){
                            ParseObject object = parseObjects.get(0);
                            String html = object.getString("HTML");
                            String image = object.getParseFile("Image").getUrl();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // This entry is added to the back stack with an empty name; the
                            // culture entry uses "about".
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, StructureViewFragment.newInstance(image, html) )
                                    .addToBackStack("")
                                    .commit();

                        }else{
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // International icon: same flow, with the type "international".
        internationalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                structureIcons.setVisibility(View.GONE);
                structureProgressWheel.setVisibility(View.VISIBLE);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("About");
                query.whereEqualTo("type", "international");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        // Restores the grid exactly as the other handlers do, before any result is
                        // checked.
                        structureIcons.setVisibility(View.VISIBLE);
                        structureProgressWheel.setVisibility(View.GONE);
                        if (!isResumed()) return;
                        if(e==null){
                            ParseObject object = parseObjects.get(0);
                            String html = object.getString("HTML");
                            String image = object.getParseFile("Image").getUrl();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Same replace-and-back-stack step as the other icons, with an empty
                            // back-stack name.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, StructureViewFragment.newInstance(image, html) )
                                    .addToBackStack("")
                                    .commit();

                        }else{
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Educational icon: same flow, with the type "educational", while the view field is named
        // educationalImageView.
        educationalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                structureIcons.setVisibility(View.GONE);
                structureProgressWheel.setVisibility(View.VISIBLE);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("About");
                query.whereEqualTo("type", "educational");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        // The grid comes back on every outcome, so a failed load can be retried
                        // from the same icon.
                        structureIcons.setVisibility(View.VISIBLE);
                        structureProgressWheel.setVisibility(View.GONE);
                        if (!isResumed()) return;
                        if(e==null){
                            ParseObject object = parseObjects.get(0);
                            String html = object.getString("HTML");
                            String image = object.getParseFile("Image").getUrl();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, StructureViewFragment.newInstance(image, html) )
                                    .addToBackStack("")
                                    .commit();

                        }else{
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Administration icon: same flow, with the type "administration".
        administrationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                structureIcons.setVisibility(View.GONE);
                structureProgressWheel.setVisibility(View.VISIBLE);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("About");
                query.whereEqualTo("type", "administration");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        structureIcons.setVisibility(View.VISIBLE);
                        structureProgressWheel.setVisibility(View.GONE);
                        if (!isResumed()) return;
                        if(e==null){
                            ParseObject object = parseObjects.get(0);
                            String html = object.getString("HTML");
                            String image = object.getParseFile("Image").getUrl();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Opens the administration entry the same way the other icons open
                            // theirs.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, StructureViewFragment.newInstance(image, html) )
                                    .addToBackStack("")
                                    .commit();

                        }else{
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // The returned view holds the grid with all five listeners attached; nothing is fetched
        // until an icon is tapped.
        return view;
    }

}
