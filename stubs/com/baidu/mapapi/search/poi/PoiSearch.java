/*
 * Stand-in for the Baidu search SDK's PoiSearch (not served by any registry): searches the place
 * data; the result reaches the listener later on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by substring in the local place data, where the SDK queries Baidu's online service,
     * so the hits can differ.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> hits = new ArrayList<>();
        for (StubPlaces.Place p : StubPlaces.all()) {
            if (option.city != null && (p.city.contains(option.city) || option.city.contains(p.city)) && p.matches(option.keyword)) {
                hits.add(p.toPoiInfo());
            }
        }
        // Page size is fixed at 10 here, while the SDK's option lets the caller set it.
        return answer(new PoiResult(hits, option.pageNum, 10));
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> hits = new ArrayList<>();
        for (StubPlaces.Place p : StubPlaces.near(option.location, option.radius)) {
            if (p.matches(option.keyword)) {
                hits.add(p.toPoiInfo());
            }
        }
        return answer(new PoiResult(hits, option.pageNum, option.pageCapacity));
    }

    private boolean answer(final PoiResult result) {
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
