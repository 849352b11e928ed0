/*
 * Shows one gallery picture full screen with zooming and an optional caption. newInstance packs
 * the object id, image link and message into the arguments bundle, and onCreate reads them back
 * into fields. onCreateView downloads the image into a cache file and gives it to the zoomable
 * view. It also shows the message as a caption that opens the post on Facebook when tapped. The
 * action bar is hidden in onCreate and onResume and shown again in onPause.
 */
package fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;

import mt.org.ksu.ksu.R;

public class GalleryImageView extends Fragment {

    private SubsamplingScaleImageView imageView;
    private TextView imageTitleTextView;
    private String objectId;
    private String imageLink;
    private String imageMessage;


    /**
     * The keys "ID", "IMAGE" and "MESSAGE" must match the ones onCreate reads. A null message is
     * stored as null, which later leaves the caption untouched.
     */
    public static GalleryImageView newInstance(String objectId, String imageLink, String imageMessage) {
        GalleryImageView fragment = new GalleryImageView();
        Bundle args = new Bundle();
        args.putString("ID", objectId);
        args.putString("IMAGE", imageLink);
        args.putString("MESSAGE", imageMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is built with its plain constructor,
        // all three fields stay null.
        if (getArguments() != null) {
            objectId = getArguments().getString("ID");
            imageLink = getArguments().getString("IMAGE");
            imageMessage = getArguments().getString("MESSAGE");
        }

        // Hides the action bar for full-screen viewing; onPause shows it again and onResume hides
        // it once more. The host must be an ActionBarActivity or this cast fails.
        ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        actionBar.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gallery_image_view, container, false);
        imageView = (SubsamplingScaleImageView) view.findViewById(R.id.gallery_item_image);
        // Caps the zoom at a scale of 10.
        imageView.setMaxScale(10);
        // Every image is written to the same cache file, so each open overwrites the previous file
        // and the callback reads back that file, once the download has succeeded.
        Ion.with(getActivity())
                .load(imageLink)
                .write(new File(getActivity().getCacheDir(), "ksugallery.jpg"))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // On success the callback receives the written cache file and loads it by
                        // its absolute path. On failure the toast is shown only while the fragment
                        // is still attached, because getActivity returns null after detaching.
                        if (e == null) {
                            imageView.setImage(ImageSource.uri(file.getAbsolutePath()));
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to load, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // The caption view is found, filled and made visible only for a non-null message.
        if (imageMessage != null) {
            imageTitleTextView = (TextView) view.findViewById(R.id.gallery_item_title);
            imageTitleTextView.setText(imageMessage);
            imageTitleTextView.setVisibility(View.VISIBLE);
            imageTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("GalleryImageView", objectId);
                    getActivity().startActivity(getOpenFacebookIntent(getActivity(), objectId));
                }
            });
        }

        return view;
    }

    public Intent getOpenFacebookIntent(Context context, String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Showing the bar here gives it back to the host screen when this fragment leaves or is
     * covered. onResume hides it again on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        actionBar.show();
    }

}
