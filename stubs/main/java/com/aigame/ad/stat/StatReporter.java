package com.aigame.ad.stat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the statistics reporter: records what it is asked. */
public class StatReporter {

	public static final List<String> asked = new ArrayList<String>();

	public static void reportGameOver(String channel) {
		asked.add("gameOver " + channel);
	}
}
