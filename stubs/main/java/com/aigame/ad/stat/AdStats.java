package com.aigame.ad.stat;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ad statistics service: records what it is asked. */
public class AdStats {

	public static final List<String> asked = new ArrayList<String>();

	public static void logShare(Activity activity) {
		asked.add("share");
	}

	public static void logMore(Activity activity) {
		asked.add("more");
	}
}
