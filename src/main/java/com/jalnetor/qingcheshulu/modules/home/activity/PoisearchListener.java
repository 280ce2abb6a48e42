package com.jalnetor.qingcheshulu.modules.home.activity;

import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Callbacks for POI searches: a page of results, a POI detail, or a network failure.
 */
public interface PoisearchListener {
	/**
	 * 回调 poiResult 搜索结果
	 * 
	 * @param poiResult
	 */
	void poiResult(PoiResult poiResult);

	/**
	 * Poi详情查询结果回调
	 * 
	 * @param poiDetailResult
	 */
	void poiDetailResult(PoiDetailResult poiDetailResult);

	/**
	 * 网络弱 查询失败的时候，做出反应
	 */
	void failed();

}
