/*
 * Turns a geocoding JSON reply into a GeocodeResponse, copying each result's address components,
 * formatted address and coordinates, plus the top-level status. Every key is optional, and a
 * missing one leaves that field at its default. Parsing stops at the first JSONException, which is
 * printed only outside release builds. The partly filled response is still returned.
 */
package com.galberia.geocode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galberia.core.AppSession;

public class GeocodeParser {
    public static GeocodeResponse parse(String response) {
        // A null reply returns this response untouched, with null status and null results.
        GeocodeResponse geocodeResponse = new GeocodeResponse();

        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if (json.has("results")) {
                    // The list is attached only after the loop finishes. An exception inside the
                    // loop therefore leaves results null, and status is not read either.
                    ArrayList<GeocodeResult> results = new ArrayList<GeocodeResult>();
                    JSONArray jsonResults = json.getJSONArray("results");

                    for (int i = 0; i < jsonResults.length(); i++) {
                        GeocodeResult result = new GeocodeResult();
                        JSONObject jsonResult = jsonResults.getJSONObject(i);
                        JSONArray jsonAddressComponents;
                        // Every result gets a components list, which stays empty when
                        // "address_components" is absent.
                        ArrayList<AddressComponent> addressComponents = new ArrayList<AddressComponent>();

                        if (jsonResult.has("address_components")) {
                            jsonAddressComponents = jsonResult.getJSONArray("address_components");

                            for (int j = 0; j < jsonAddressComponents.length(); j++) {
                                AddressComponent addressComponent = new AddressComponent();

                                if (jsonAddressComponents.getJSONObject(j).has("long_name")) {
                                    addressComponent.setLongName(jsonAddressComponents.getJSONObject(j).getString("long_name"));
                                }

                                if (jsonAddressComponents.getJSONObject(j).has("short_name")) {
                                    addressComponent.setShortName(jsonAddressComponents.getJSONObject(j).getString("short_name"));
                                }

                                addressComponents.add(addressComponent);
                            }
                        }

                        result.setAddressComponents(addressComponents);

                        if (jsonResult.has("formatted_address")) {
                            result.setFormattedAddress(jsonResult.getString("formatted_address"));
                        }

                        if (jsonResult.has("geometry")) {
                            if (jsonResult.getJSONObject("geometry").has("location")) {
                                if (jsonResult.getJSONObject("geometry").getJSONObject("location").has("lat")) {
                                    // The coordinates are read as strings and parsed, so a JSON
                                    // number such as 52.5 goes through its text form "52.5". A
                                    // missing lat or lng stays 0.0.
                                    result.setLatitude(Double.parseDouble(jsonResult.getJSONObject("geometry").getJSONObject("location").getString("lat")));
                                }

                                if (jsonResult.getJSONObject("geometry").getJSONObject("location").has("lng")) {
                                    result.setLongitude(Double.parseDouble(jsonResult.getJSONObject("geometry").getJSONObject("location").getString("lng")));
                                }
                            }
                        }

                        results.add(result);
                    }

                    geocodeResponse.setResults(results);
                }

                // Status is read after results, so it is set only when the results part parsed
                // without error.
                if (json.has("status")) {
                    geocodeResponse.setStatus(json.getString("status"));
                }
            }
        } catch (JSONException e) {
            if (!AppSession.getInstance().isReleaseBuild()) {
                e.printStackTrace();
            }
        }

        return geocodeResponse;
    }
}
