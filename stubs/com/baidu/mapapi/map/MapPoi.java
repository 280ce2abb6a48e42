/*
 * Stand-in for the Baidu map SDK's MapPoi (a tapped map label); the blank stand-in map has none.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
