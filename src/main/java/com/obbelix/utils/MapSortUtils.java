/*
 * Copies a string map into a TreeMap ordered by key, descending. Null or empty input returns null,
 * not an empty map.
 */
package com.obbelix.utils;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class MapSortUtils {

	/**
	 * 使用 Map按key进行降序排序
	 * 
	 * @param map
	 * @return
	 */
	public static Map<String, String> sortMapByKeyDesc(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<String, String> sortMap = new TreeMap<String, String>(
				new MapKeyComparator());
		sortMap.putAll(map);

		return sortMap;
	}

	public static class MapKeyComparator implements Comparator<String> {

		@Override
		public int compare(String str1, String str2) {
			// Swapping the arguments reverses String order, so "b" sorts before "a".
			return str2.compareTo(str1);
		}
	}
}
