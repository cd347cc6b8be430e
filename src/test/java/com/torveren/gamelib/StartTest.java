/*
 * Checks the start: the application is a CrushApplication, GameConfig.activity is the activity the
 * phone's controller created, and the first screen shown is the menu.
 */
package com.torveren.gamelib;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torveren.gamelib.config.GameConfig;
import com.torveren.gamelib.screen.MenuScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void androidStartsTheApplicationThenTheActivityThatShowsTheMenu() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CrushApplication);
		assertSame(phone.controller.get(), GameConfig.activity);
		assertTrue(screen() instanceof MenuScreen);
	}
}
