/*
 * Displays gallery images in a RecyclerView with one layout, Picasso loading each image from its
 * stored address. A tap branches on the image type: "shared_story" entries open a GalleryImageView
 * fragment on top of the container, while others try the Facebook app's photo link and fall back
 * to the same fragment when that fails. Both fragment paths pass the image id, address and message
 * and add to the back stack.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import fragments.GalleryImageView;

import java.util.List;

import models.GalleryImage;

import mt.org.ksu.ksu.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    Context context;

    /**
     * The caller's list is kept as is; its positions are the adapter positions used by binding and
     * clicks.
     */
    List<GalleryImage> galleryImageList;

    public GalleryAdapter(Context context, List<GalleryImage> galleryImageList) {
        this.context = context;
        this.galleryImageList = galleryImageList;
    }

    @Override
    public int getItemCount() {
        return galleryImageList.size();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View galleryItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_item, viewGroup, false);
        return new GalleryViewHolder(galleryItem);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int i) {
        GalleryImage galleryImage = galleryImageList.get(i);
        Picasso.with(context).load(galleryImage.getImage()).into(galleryViewHolder.galleryImage);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView galleryImage;
        ProgressWheel galleryLoadingWheel;

        public GalleryViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            galleryImage = (ImageView) itemView.findViewById(R.id.gallery_image);
        }

        @Override
        public void onClick(View v) {
            GalleryImage galleryImage = galleryImageList.get(getPosition());
            Log.d("GalleryAdapter", galleryImage.getType());
            // equals is called on getType, so every tapped image needs a non-null type.
            if (!galleryImage.getType().equals("shared_story")){
                startFacebookIntent(context, galleryImage);
            }
            else {
                FragmentManager fragmentManager = ((FragmentActivity)v.getContext()).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.container, GalleryImageView.newInstance(galleryImage.getId(), galleryImage.getImage(), galleryImage.getMessage())).addToBackStack(" ").commit();
            }
        }

        public void startFacebookIntent(Context context, GalleryImage galleryImage) {
            // Any exception, from the package lookup or from startActivity, lands in the catch and
            // shows the image in the app instead.
            try {
                context.getPackageManager()
                        .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://photo/" + galleryImage.getId())); //Trys to make intent with FB's URI
                context.startActivity(fbIntent);
            } catch (Exception e) {
                // This context is the adapter's constructor context, so it must be a
                // FragmentActivity for the cast to succeed.
                FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.container, GalleryImageView.newInstance(galleryImage.getId(), galleryImage.getImage(), galleryImage.getMessage())).addToBackStack(" ").commit();
            }
        }
    }
}
