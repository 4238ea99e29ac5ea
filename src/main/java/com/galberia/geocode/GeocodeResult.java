/*
 * Holds one geocoding match: its formatted address, address components and coordinates. Only the
 * coordinates have getters, so the address and components can be set here but not read back.
 */
package com.galberia.geocode;

import java.util.ArrayList;

public class GeocodeResult {
    private String formattedAddress = "";
    private ArrayList<AddressComponent> addressComponents;
    /**
     * Both coordinates keep 0.0 when GeocodeParser finds no lat or lng.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setAddressComponents(ArrayList<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
