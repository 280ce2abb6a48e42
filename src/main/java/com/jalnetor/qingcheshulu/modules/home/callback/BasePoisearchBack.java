/*
 * Wraps a Baidu PoiSearch so callers can run keyword searches in a city or around the current
 * location and get the answers back through a PoisearchListener. The request methods only start a
 * search. The SDK later calls poiListener, which passes a null result to failed(), any other
 * result to poiResult() and detail results to poiDetailResult(). The PoiSearch is created with the
 * object, bound to poiListener in the constructor and released by destroyPoiSearch. A static
 * helper also formats the distance between two coordinates in kilometres.
 */
package com.jalnetor.qingcheshulu.modules.home.callback;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.modules.home.activity.PoisearchListener;

import java.text.DecimalFormat;

/**
 * des：搜索功能提供回调
 */
public class BasePoisearchBack {
    private PoisearchListener poisearchListener;

    /**
     * Field initializers run before this body, so mPoiSearch and poiListener already exist when
     * they are joined here. The listener passed in may be null, and every callback checks for that
     * before forwarding.
     */
    public BasePoisearchBack(PoisearchListener poisearchListener) {
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        this.poisearchListener = poisearchListener;
    }

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            if (result == null) {
                if (poisearchListener!= null) {
                    poisearchListener.failed();
                }
            } else {
                if (poisearchListener!= null) {
                    poisearchListener.poiResult(result);
                }
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailInfo) {
            if (poisearchListener != null) {
                poisearchListener.poiDetailResult(poiDetailInfo);
            }
        }

        // Indoor results are ignored, and the listener gets no call for them.
        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * 获取 poi 对象
     */
    private PoiSearch mPoiSearch = PoiSearch.newInstance();

    /**
     * 通过城市的名字和关键字搜索，获取POI
     */
    public void getPoiSearchInCity(String city, String keyWord, int pageNum) {
        if (mPoiSearch != null) {
            // Exceptions from the search are printed and reported to the listener as failed().
            try {
                mPoiSearch.searchInCity((new PoiCitySearchOption())
                        .city(city)
                        .keyword(keyWord)
                        .pageNum(pageNum));
            } catch (Exception e) {
                e.printStackTrace();
                if (poisearchListener != null) {
                    poisearchListener.failed();
                }
            }
        }
    }

    /**
     * 通过现在的位置为中心点获取POI
     */
    public void getPoiNearby(String keyWord, int pageNum) {
        // Centres the search on the coordinates held in GlobleVar at the moment this runs.
        LatLng locationLatLng = new LatLng(GlobleVar.latitude, GlobleVar.longitude);
        if (locationLatLng != null) {
            // Asks for pages of 20 results within 100000 metres (100 km). pageNum picks which page
            // arrives later in onGetPoiResult.
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(locationLatLng)
                    .keyword(keyWord)
                    .pageNum(pageNum)
                    .pageCapacity(20)
                    .radius(100000));
        } else {
            if (poisearchListener != null) {
                poisearchListener.failed();
            }
        }
    }

    /**
     * 摧毁MPoiSearch
     */
    public void destroyPoiSearch() {
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
    }

    /*** 返回两点间距离，km为单位 */
    public static String getTwoPointDistance(final double startLat,
                                             final double startLon, final double endLat, final double endLon) {
        LatLng start = new LatLng(startLat, startLon);
        LatLng end = new LatLng(endLat, endLon);
        String distanceresutl = null;
        if (start != null && end != null) {
            // DistanceUtil returns metres, so dividing by 1000 gives km. "#.0" keeps one decimal:
            // 1234 m gives 1.234, which prints as 1.2km, and 500 m prints as .5km because # drops
            // the leading zero.
            double distance = Math.abs(DistanceUtil.getDistance(start, end)) / 1000;
            DecimalFormat df = new DecimalFormat("#.0");
            distanceresutl = df.format(distance) + "km";
        }
        return distanceresutl;
    }
}
