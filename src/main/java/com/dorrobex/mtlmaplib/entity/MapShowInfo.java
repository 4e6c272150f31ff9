/*
 * Serializable data object that MapShowActivity receives as an intent extra; its fields are filled
 * by Gson, since there are no setters.
 */
package com.dorrobex.mtlmaplib.entity;

import java.io.Serializable;

/** The destination that markAndNavigationDestination shows: its parameters, read with Gson. */
public class MapShowInfo implements Serializable {

    private double latitude;
    private double longitude;
    private String name;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        // Null name and address read as empty text, so labels, marker text and navigation URIs
        // never get null; toString still shows the raw values.
        return name == null ? "" : name;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    @Override
    public String toString() {
        return "MapShowInfo{latitude=" + latitude + ", longitude=" + longitude + ", name='" + name
                + "', address='" + address + "'}";
    }
}
