package com.aigame.toolkit.utils;

/** Stand-in for the maker's toolkit: joins asset path parts. */
public class PathUtils {

	public static String join(String dir, String name) {
		return dir.isEmpty() ? name : dir + "/" + name;
	}
}
