/*
 * Stand-in for the Baidu search SDK's PoiResult (not served by any registry): one page of places.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi;
    private int totalPageNum;

    /** Page pageNum (from 0) of all hits, capacity to a page. */
    PoiResult(List<PoiInfo> hits, int pageNum, int capacity) {
        if (hits.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        capacity = Math.max(1, capacity);
        totalPageNum = (hits.size() + capacity - 1) / capacity;
        int from = Math.min(Math.max(0, pageNum) * capacity, hits.size());
        allPoi = new ArrayList<>(hits.subList(from, Math.min(from + capacity, hits.size())));
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public List<CityInfo> getSuggestCityList() {
        return Collections.emptyList();
    }
}
