// Stand-in: the Laevatein library's MIME types (served by no registry); only the one UserFragment picks.
package com.laevatein;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}
