/*
 * Copies a string map into a TreeMap ordered by MapSortUtils.MapKeyComparator; null or empty input
 * returns null rather than an empty map.
 */
package com.talsania.cuotiben.tools;

import com.obbelix.utils.MapSortUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 类描述：对map根据Key进行统一规则排序
 */
public class MapSort {

    public static Map<String, String> sortMapByKeyDesc(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        Map<String, String> sortedMap = new TreeMap<String, String>(new MapSortUtils.MapKeyComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

}
