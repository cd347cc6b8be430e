/*
 * A static wrapper over one libGDX Preferences file. load must run before any getter or setter,
 * because prefs stays null until then.
 */
package com.torveren.gamelib.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/** Settings and scores, kept in libGDX's Preferences across runs. */
public class Prefs {

	private static Preferences prefs;

	public static void load() {
		prefs = Gdx.app.getPreferences("gamelib");
	}

	public static boolean isMusicOn() {
		return prefs.getBoolean("music", true);
	}

	public static void setMusicOn(boolean on) {
		// Each setter flushes at once, so the value is on disk before the next run starts.
		prefs.putBoolean("music", on).flush();
	}

	public static boolean isSoundOn() {
		return prefs.getBoolean("sound", true);
	}

	public static void setSoundOn(boolean on) {
		prefs.putBoolean("sound", on).flush();
	}

	public static int getLastScore() {
		// A score that was never saved reads as 0, while music and sound default to on.
		return prefs.getInteger("lastScore");
	}

	public static void setLastScore(int score) {
		prefs.putInteger("lastScore", score).flush();
	}

	public static int getBestScore() {
		return prefs.getInteger("bestScore");
	}

	public static void setBestScore(int score) {
		prefs.putInteger("bestScore", score).flush();
	}
}
