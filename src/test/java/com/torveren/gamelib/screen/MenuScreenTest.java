/*
 * Tests the menu, the first screen after start: its images and best-score label, the play, more,
 * share and rank buttons, the music and sound toggles stored in Prefs, settings kept across a
 * restart, and music pausing with the app.
 */
package com.torveren.gamelib.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ads.MoreGames;

import com.aigame.ad.stat.AdStats;
import com.aigame.ad.stat.PlayStats;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torveren.gamelib.AppTest;
import com.torveren.gamelib.config.Prefs;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import phone.Phone;

public class MenuScreenTest extends AppTest {

	@Test
	public void showsSkyShineCloudLogoAndTheBestScoreOnItsLabel() {
		Prefs.setBestScore(1234);
		List<String> drawn = recordFont(screen(), "font");
		Actor shine = actors("main/anim_shine.png").get(0);
		float rotation = shine.getRotation();
		phone.frames(30);
		for (String art : new String[] { "main/bg_sky.png", "main/bg_cloud.png", "en/highest_score.png", "main/logo.png" }) {
			assertEquals(art, 1, actors(art).size());
		}
		// A turn in 6 s is 60 degrees a second: 30 frames of 16 ms turn it 28.8 degrees.
		assertEquals(rotation + 28.8f, shine.getRotation(), 0.1f);
		// The best score is the last text the font draws in a frame.
		assertEquals("1234", drawn.get(drawn.size() - 1));
	}

	@Test
	public void playSoundsOnPressThenNudgesLogsAndOpensThePlayScreen() {
		Actor button = actors("main/button_play.png").get(0);
		float y = button.getY();
		// The start sound belongs to the play button's first listener, not to the screen.
		Sound startSound = get(button.getListeners().get(0), "startSound");
		Music menuMusic = get(screen(), "bgMusic");
		assertTrue(menuMusic.isPlaying());

		tap(button);
		assertEquals(1, plays(startSound));
		phone.frames(20);
		// Twenty frames move the button down by 10 and let the switch to the play screen happen.
		assertEquals(y - 10, button.getY(), 0.01f);
		assertEquals(Arrays.asList("play"), PlayStats.asked);
		assertTrue(screen() instanceof GameScreen);
		// Once the switch's frame is over the menu is disposed: its music stops, the play screen's plays.
		assertFalse(menuMusic.isPlaying());
		assertTrue(((Music) get(screen(), "bgMusic")).isPlaying());
	}

	@Test
	public void moreLogsAndShowsMoreGames() {
		tap("main/btn_more.png");
		assertEquals(Arrays.asList("more"), AdStats.asked);
		// Each tap is recorded once: a stat entry and one request to show more games.
		assertEquals(Arrays.asList("show"), MoreGames.asked);
	}

	@Test
	public void musicFlipsItsSettingIconAndTheMenuMusic() {
		Actor button = get(screen(), "musicButton");
		Music music = get(screen(), "bgMusic");
		tap(button);
		assertFalse(Prefs.isMusicOn());
		assertEquals("main/icon_music_no.png", path(button));
		assertFalse(music.isPlaying());
		tap(button);
		assertTrue(Prefs.isMusicOn());
		assertEquals("main/icon_music_yes.png", path(button));
		// The same Music object stops and plays again, so the toggle acts on the screen's own
		// track.
		assertTrue(music.isPlaying());
	}

	@Test
	public void soundFlipsItsSettingAndIconAndSilencesLaterSounds() {
		Actor button = get(screen(), "soundButton");
		tap(button);
		assertFalse(Prefs.isSoundOn());
		assertEquals("main/icon_sound_no.png", path(button));
		Actor play = actors("main/button_play.png").get(0);
		tap(play);
		// With sound off the press still registers, but the start sound gets no play.
		assertEquals(0, plays((Sound) get(play.getListeners().get(0), "startSound")));
		tap(button);
		assertTrue(Prefs.isSoundOn());
		assertEquals("main/icon_sound_yes.png", path(button));
	}

	@Test
	public void shareLogsTheShare() {
		tap("main/icon_share.png");
		assertEquals(Arrays.asList("share"), AdStats.asked);
	}

	@Test
	public void rankOpensTheGameOverScreenWithTheLastAndBestScores() {
		Prefs.setLastScore(20);
		Prefs.setBestScore(500);
		tap("main/icon_rank.png");
		assertTrue(screen() instanceof GameOverScreen);
		assertEquals(20, (int) get(screen(), "currentScore"));
		// The rank screen holds the saved scores in its currentScore and highScore fields.
		assertEquals(500, (int) get(screen(), "highScore"));
	}

	@Test
	public void settingsAndScoresPersistToTheNextStart() {
		tap((Actor) get(screen(), "musicButton"));
		tap((Actor) get(screen(), "soundButton"));
		Prefs.setBestScore(700);

		// A second start within the same test reads the flushed preferences, so both toggles stay
		// off and the best score stays 700.
		phone = Phone.start();
		assertTrue(screen() instanceof MenuScreen);
		assertFalse(Prefs.isMusicOn());
		assertFalse(Prefs.isSoundOn());
		assertEquals(700, Prefs.getBestScore());
		// The rebuilt menu picks its music icon from the stored setting.
		assertEquals("main/icon_music_no.png", path((Actor) get(screen(), "musicButton")));
	}

	@Test
	public void pausingTheAppPausesTheMenuMusicAndThePlayScreenMusic() throws InterruptedException {
		Music menuMusic = get(screen(), "bgMusic");
		phone.pause();
		assertFalse(menuMusic.isPlaying());
		phone.controller.resume();
		// The app is resumed and one frame rendered before the play screen is opened.
		phone.frames(1);

		Music gameMusic = get(play(), "bgMusic");
		assertTrue(gameMusic.isPlaying());
		phone.pause();
		assertFalse(gameMusic.isPlaying());
		// Each screen owns its own Music, so pausing reaches whichever screen is shown.
		assertNotEquals(menuMusic, gameMusic);
	}
}
