package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's geocode query (see GeocodeSearch): a place name, within a city or "".
 */
public class GeocodeQuery {
    final String name;
    final String city;

    public GeocodeQuery(String name, String city) {
        this.name = name;
        this.city = city;
    }
}
