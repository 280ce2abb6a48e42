package com.jalnetor.qingcheshulu.utils.mapapi;

/**
 * 地图工具
 */
public class MapUtil {
    /** 地图的整数缩放等级，由小到大 */
    public static final int[] zoomInts = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
}
