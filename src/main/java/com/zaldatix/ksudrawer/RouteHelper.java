package com.zaldatix.ksudrawer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import mt.org.ksu.ksu.R;

/**
 * Asks the Directions web service (at the directions_url setting) for a route and draws the
 * route's overview line on a map.
 */
public class RouteHelper {

    /**
     * The request runs in the background and the line is drawn on the main thread once the answer
     * is back. If the request fails, nothing is drawn. withIndications is not used: only the
     * overview line is drawn, never the step instructions.
     */
    public void drawRoute(final GoogleMap map, Context context, LatLng source, LatLng destination,
                          String mode, boolean withIndications, String language) {
        final String url = context.getString(R.string.directions_url) +
                "?origin=" + source.latitude + "," + source.longitude +
                "&destination=" + destination.latitude + "," + destination.longitude +
                "&mode=" + mode + "&language=" + language;

        new AsyncTask<Void, Void, List<LatLng>>() {
            @Override
            protected List<LatLng> doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    in.close();
                    String points = new JSONObject(body).getJSONArray("routes").getJSONObject(0)
                            .getJSONObject("overview_polyline").getString("points");
                    return decodePolyline(points);
                } catch (Exception e) {
                    Log.e("RouteHelper", "Could not get route", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<LatLng> route) {
                if (route != null) {
                    map.addPolyline(new PolylineOptions().addAll(route));
                }
            }
        }.execute();
    }

    /**
     * Reads the encoded polyline format: each coordinate in 1e-5 degrees as a difference from the
     * previous point, in 5-bit chunks offset by 63.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> route = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            route.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return route;
    }
}
