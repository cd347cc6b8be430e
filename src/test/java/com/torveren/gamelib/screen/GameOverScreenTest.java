/*
 * Tests the score screen reached from the menu's rank icon: what it draws, its music over the
 * screen's life, and its back and play buttons, including the banner call made on the way back.
 */
package com.torveren.gamelib.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ads.AdBanner;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torveren.gamelib.AppTest;
import com.torveren.gamelib.config.GameConfig;
import com.torveren.gamelib.config.Prefs;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GameOverScreenTest extends AppTest {

	private GameOverScreen gameOver() {
		tap("main/icon_rank.png");
		return (GameOverScreen) screen();
	}

	@Test
	public void showsLogoIconsAndTheScoresReadWhenBuilt() {
		Prefs.setLastScore(20);
		Prefs.setBestScore(500);
		GameOverScreen screen = gameOver();
		// This changes after the screen is built, so the 500 drawn below shows the scores are read
		// once, when it is built.
		Prefs.setBestScore(900);
		List<String> drawn = recordFont(screen, "font");
		phone.frames(1);
		assertEquals(Arrays.asList("Current Score : 20", "High Score    : 500"), drawn);
		for (String art : new String[] { "main/logo.png", "game/icon_back.png", "game/icon_play.png" }) {
			assertEquals(art, 1, actors(art).size());
		}
	}

	@Test
	public void musicPlaysWhenOnAndStopsWhenTheScreenIsLeft() {
		Music music = get(gameOver(), "gameOverMusic");
		assertTrue(music.isPlaying());
		tap("game/icon_back.png");
		// One frame lets the posted dispose of the replaced screen run, and that dispose stops the
		// music.
		phone.frames(1);
		assertFalse(music.isPlaying());
	}

	@Test
	public void musicOffPlaysNothingAndTheMusicIsStillReleasedWhenTheScreenIsLeft() {
		// Turns the music off on the menu first.
		tap((Actor) get(screen(), "musicButton"));
		Music music = get(gameOver(), "gameOverMusic");
		assertFalse(music.isPlaying());
		tap("game/icon_back.png");
		phone.frames(1);
		// A null player field after leaving shows the Music was disposed, even though it never
		// played.
		assertNull(get(music, "player"));
	}

	@Test
	public void backOpensTheMenuOnATapOnlyAndHidesTheBannerOnTheUiThread() {
		gameOver();
		slideOnto(actors("game/icon_back.png").get(0));
		// A slide that only ends on the button does not count as a tap.
		assertTrue(screen() instanceof GameOverScreen);
		tap("game/icon_back.png");
		assertTrue(screen() instanceof MenuScreen);
		assertEquals(Arrays.asList("visible false"), AdBanner.asked);
	}

	@Test
	public void playStartsANewGameAtLevelOneOnATapOnly() {
		gameOver();
		slideOnto(actors("game/icon_play.png").get(0));
		assertTrue(screen() instanceof GameOverScreen);
		tap("game/icon_play.png");
		assertTrue(screen() instanceof GameScreen);
		assertEquals(1, (int) get(screen(), "level"));
		assertEquals(0, (int) get(screen(), "score"));
	}

	@Test
	public void withNoActivityTheBannerIsLeftAlone() {
		gameOver();
		// Cleared after the screen is built, so leaving the screen finds no activity.
		GameConfig.activity = null;
		tap("game/icon_back.png");
		assertTrue(AdBanner.asked.isEmpty());
	}
}
