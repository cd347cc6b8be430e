package com.aigame.ad.stat;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the play statistics service: records what it is asked. */
public class PlayStats {

	public static final List<String> asked = new ArrayList<String>();

	public static void logPlay(Activity activity) {
		asked.add("play");
	}
}
