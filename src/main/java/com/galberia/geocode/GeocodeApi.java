package com.galberia.geocode;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.galberia.core.AppSession;
import com.galberia.network.GeocodeRequest;

import java.lang.reflect.Type;

public class GeocodeApi {
    private static String reverseUrlPrefix = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
    private static String addressUrlPrefix = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    private static String sensorParam = "&sensor=false";
    private static String keyParam = "&key=";

    /**
     * Trims the address, collapses whitespace runs, then turns spaces into '+'. For example, "  1
     * Main   St " becomes "1+Main+St". No other characters are escaped, and a null address throws.
     */
    public static String buildGeocodeUrl(String address, String apiKey) {
        address = address.trim();
        address = address.replaceAll("\\s+", " ");
        address = address.replaceAll(" ", "+");

        // The setting GEOCODE_URL, when present, replaces Google's host (a stand-in geocoder).
        String host = AppSession.getInstance().getPreferences().getString("GEOCODE_URL");
        return (host == null ? addressUrlPrefix : addressUrlPrefix.replace("https://maps.googleapis.com", host)) + address + sensorParam + keyParam + apiKey;
    }

    public static GeocodeRequest requestGeocode(Context context, String address, Response.Listener<String> listener, Response.ErrorListener errorListener, String apiKey) {
        String url = buildGeocodeUrl(address, apiKey);
        // Creates a new request queue on every call; the request runs at HIGH priority.
        RequestQueue q = Volley.newRequestQueue(context);
        Type reponseType = new com.google.gson.reflect.TypeToken<String>() {
        }.getType();
        GeocodeRequest request = new GeocodeRequest(context, url, reponseType, listener, errorListener, Request.Priority.HIGH);
        q.add(request);

        return request;
    }
}
