// Stand-in: Google Maps' MapsInitializer. The stand-in map needs no setup, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Returns 0, the success code.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
