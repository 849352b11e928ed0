// Stand-in: the Laevatein image picker library (served by no registry); hands the choice to the system image picker.
package com.laevatein;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.laevatein.internal.entity.ErrorViewResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the picker request from a fragment, which gets the result in its onActivityResult.
 */
public final class Laevatein {
    private final Fragment mFragment;
    private Set<MimeType> mMimeTypes;
    private int mMaxCount = 1;

    private Laevatein(Fragment fragment) {
        mFragment = fragment;
    }

    public static Laevatein from(Fragment fragment) {
        return new Laevatein(fragment);
    }

    public Laevatein choose(Set<MimeType> mimeTypes) {
        mMimeTypes = mimeTypes;
        return this;
    }

    public Laevatein count(int min, int max) {
        mMaxCount = max;
        return this;
    }

    // The system picker takes no quality, capture, error view, selected view or orientation
    // settings, so these keep the request as it is.
    public Laevatein quality(int minPixel, int maxPixel) {
        return this;
    }

    public Laevatein capture(boolean enable) {
        return this;
    }

    public Laevatein countOver(ErrorViewResources.ViewType type, int messageId) {
        return this;
    }

    public Laevatein enableSelectedView(boolean enable) {
        return this;
    }

    public Laevatein restrictOrientation(int orientation) {
        return this;
    }

    public void forResult(int requestCode) {
        String[] types = new String[mMimeTypes.size()];
        int i = 0;
        for (MimeType type : mMimeTypes) {
            types[i++] = type.toString();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(types.length == 1 ? types[0] : "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxCount > 1);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked Uris: every item of the clip data when there are several, else the data Uri.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
