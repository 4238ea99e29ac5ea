package com.galberia.geocode;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.network.GeocodeRequest;

import java.lang.reflect.Type;

public class GeocodeApi {
    private static String reverseUrlPrefix = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
    private static String addressUrlPrefix = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    private static String sensorParam = "&sensor=false";
    private static String keyParam = "&key=";

    /**
     * Trims the address, collapses whitespace runs, escapes it for the query string and turns
     * spaces into '+'. For example, "  1 Main   St #4 " becomes "1+Main+St+%234". A null address
     * throws.
     */
    public static String buildGeocodeUrl(String address, String apiKey) {
        address = address.trim();
        address = address.replaceAll("\\s+", " ");
        address = Uri.encode(address, " ").replaceAll(" ", "+");

        // The setting GEOCODE_URL, when present, replaces Google's host with another geocoder's.
        String host = AppSession.getInstance().getPreferences().getString("GEOCODE_URL");
        return (host == null ? addressUrlPrefix : addressUrlPrefix.replace("https://maps.googleapis.com", host)) + address + sensorParam + keyParam + apiKey;
    }

    public static GeocodeRequest requestGeocode(Context context, String address, Response.Listener<String> listener, Response.ErrorListener errorListener, String apiKey) {
        String url = buildGeocodeUrl(address, apiKey);
        // Goes through the app's one request queue; the request runs at HIGH priority.
        Type reponseType = new com.google.gson.reflect.TypeToken<String>() {
        }.getType();
        GeocodeRequest request = new GeocodeRequest(context, url, reponseType, listener, errorListener, Request.Priority.HIGH);
        ApiClient.getInstance().addToRequestQueue(request);

        return request;
    }
}
