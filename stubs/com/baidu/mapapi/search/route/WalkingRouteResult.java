/*
 * Stand-in for the Baidu search SDK's WalkingRouteResult (not served by any registry); only driving
 * routes are searched.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
