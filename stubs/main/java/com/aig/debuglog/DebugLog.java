package com.aig.debuglog;

import android.util.Log;

/** Stand-in for the maker's debug log library: a switch, and an init that logs while it is on. */
public class DebugLog {

	private static volatile boolean enabled = true;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void init() {
		if (enabled) {
			Log.d("DebugLog", "init");
		}
	}
}
