/*
 * Part of the stand-in for the Baidu search and location SDKs (not served by any registry): the
 * place data (places.json) that searches, reverse geocoding and location fixes answer from.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubPlaces {
    public static final class Place {
        public final String uid, name, address, city, street, streetNumber;
        public final LatLng location;

        Place(String uid, JSONObject o) {
            this.uid = uid;
            name = o.optString("name");
            address = o.optString("address");
            city = o.optString("city");
            street = o.optString("street");
            streetNumber = o.optString("number");
            location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
        }

        /** Name or address contains the keyword (no keyword matches all). */
        public boolean matches(String keyword) {
            return keyword == null || name.contains(keyword) || address.contains(keyword);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo p = new PoiInfo();
            p.uid = uid;
            p.name = name;
            p.address = address;
            p.city = city;
            p.location = location;
            return p;
        }
    }

    private static List<Place> places;

    private StubPlaces() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    /** Places within radius metres of the point (any distance when radius <= 0), nearest first. */
    public static List<Place> near(final LatLng point, double radius) {
        List<Place> list = new ArrayList<>();
        for (Place p : all()) {
            if (radius <= 0 || DistanceUtil.getDistance(point, p.location) <= radius) {
                list.add(p);
            }
        }
        Collections.sort(list, (a, b) -> Double.compare(DistanceUtil.getDistance(point, a.location), DistanceUtil.getDistance(point, b.location)));
        return list;
    }

    private static List<Place> load() {
        try {
            InputStream in = StubPlaces.class.getResourceAsStream("/com/baidu/mapapi/search/places.json");
            if (in == null) {
                in = new FileInputStream("stubs/com/baidu/mapapi/search/places.json");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray arr = new JSONObject(out.toString("UTF-8")).getJSONArray("places");
            List<Place> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(new Place("p" + (i + 1), arr.getJSONObject(i)));
            }
            return Collections.unmodifiableList(list);
        } catch (Exception e) {
            throw new IllegalStateException("place data unreadable", e);
        }
    }
}
