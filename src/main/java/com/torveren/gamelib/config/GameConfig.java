/*
 * Shared constants plus the current activity: the 480 x 800 world every screen uses, the asset
 * folder for images that carry words, and the target score of each level.
 */
package com.torveren.gamelib.config;

import android.app.Activity;

import java.util.AbstractList;
import java.util.List;

public class GameConfig {

	/** The running activity, or null where none runs. */
	public static Activity activity;
	public static final int width = 480;
	public static final int height = 800;
	/** Folder of the assets that carry words. */
	public static final String assetDir = "en";

	/** Each level's target total score, from level 1: 1000, then 2000 more a level, for every level. */
	public static final List<Integer> levelScores = new AbstractList<Integer>() {

		@Override
		public Integer get(int level) {
			// Computed on each call with nothing stored: level 2 gives 3000 and level 3 gives
			// 5000.
			return 1000 + 2000 * (level - 1);
		}

		@Override
		public int size() {
			return Integer.MAX_VALUE;
		}
	};
}
