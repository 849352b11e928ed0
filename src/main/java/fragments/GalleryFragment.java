package fragments;

import adapters.GalleryAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import models.GalleryImage;

import mt.org.ksu.ksu.R;

/**
 * Shows the page's feed images as a grid; the list is rebuilt from a fresh request each time the
 * view is created.
 */
public class GalleryFragment extends Fragment {

    /**
     * Graph API feed query, replaced by the backend config's facebookPageFeed when it is set;
     * limit=100 caps one request, so only posts among the newest hundred can appear.
     */
    private String facebookFeed = "https://graph.facebook.com/153097208094311/feed?limit=100&offset=0&&access_token=YOUR_ACCESS_TOKEN";
    /**
     * Scratch values reused for every post in the loop, each overwritten before the next
     * GalleryImage is built.
     */
    private String postId;
    private String postMessage;
    private String postImageLink;
    private String postType;

    RecyclerView.ViewHolder galleryViewHolder;
    RecyclerView galleryRecyclerView;
    RecyclerView.LayoutManager galleryLayoutManager;
    RecyclerView.Adapter galleryAdapter;
    ProgressWheel galleryProgressWheel;
    private TextView watermarkText;

    ArrayList<GalleryImage> galleryArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        galleryRecyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler_view);
        // Two columns per row.
        galleryLayoutManager = new GridLayoutManager(getActivity(), 2);
        galleryRecyclerView.setLayoutManager(galleryLayoutManager);

        watermarkText = (TextView) view.findViewById(R.id.gallery_watermark);
        watermarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
                startActivity(webIntent);
            }
        });

        galleryProgressWheel = (ProgressWheel) view.findViewById(R.id.gallery_progress_bar);
        // The progress wheel stays visible until a successful response replaces it with the grid.
        // As in NewsFragment, the feed address is read from the remote config first; a missing key
        // or a config error keeps the fixed feed URL.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null && config.getString("facebookPageFeed") != null) {
                    facebookFeed = config.getString("facebookPageFeed");
                }
                if (getActivity() != null) {
                    getImages();
                }
            }
        });

        return view;
    }

    public void getImages() {
        // A fresh list each load, so a reload never appends to the previous results.
        galleryArrayList = new ArrayList<>();
        Ion.with(getActivity())
                .load(facebookFeed)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject result) {
                        // The screen was left (and the list dropped) before the feed came back.
                        if (getActivity() == null) return;
                        if (e == null) {
                            JsonArray jsonArray = result.getAsJsonArray("data");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject post = jsonArray.get(i).getAsJsonObject();
                                // Only posts made by the page itself that carry an attached object
                                if (post.getAsJsonObject("from").get("name").getAsString().equals("KSU - Kunsill Studenti Universitarji")) {
                                    // Posts without object_id are skipped because the picture link
                                    // is built from it.
                                    if (post.get("object_id") != null) {
                                        postId = post.get("object_id").getAsString();
                                        // The message is optional; a null one reaches GalleryImage
                                        // unchanged.
                                        if (post.get("message") != null) {
                                            postMessage = post.get("message").getAsString();
                                        } else {
                                            postMessage = null;
                                        }
                                        // The picture link is the feed's scheme and host, then the
                                        // object id, then "/picture".
                                        postImageLink = Uri.parse(facebookFeed).getScheme() + "://" + Uri.parse(facebookFeed).getAuthority() + "/" + postId + "/picture";
                                        // A post without a status_type has no type.
                                        postType = post.get("status_type") != null ? post.get("status_type").getAsString() : "";
                                        galleryArrayList.add(new GalleryImage(postId, postImageLink, postMessage, postType));
                                    }
                                }
                            }
                            // The adapter is set once after filtering, so the grid fills in a
                            // single step.
                            galleryAdapter = new GalleryAdapter(getActivity(), galleryArrayList);
                            galleryRecyclerView.setAdapter(galleryAdapter);
                            galleryProgressWheel.setVisibility(View.GONE);
                            // INVISIBLE keeps the watermark's layout space while hiding it.
                            watermarkText.setVisibility(View.INVISIBLE);
                        } else {
                            // On failure the wheel stops and no adapter is set.
                            e.printStackTrace();
                            galleryProgressWheel.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        galleryArrayList = null;
    }

}
