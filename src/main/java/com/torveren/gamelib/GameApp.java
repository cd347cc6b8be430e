/*
 * The libGDX Game that opens on the menu and changes screens. Each replaced screen is not disposed
 * at once; its dispose is posted through Gdx.app.postRunnable and runs later.
 */
package com.torveren.gamelib;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.torveren.gamelib.screen.MenuScreen;

public class GameApp extends Game {

	@Override
	public void create() {
		setScreen(new MenuScreen(this));
	}

	@Override
	public void setScreen(Screen screen) {
		final Screen outgoing = getScreen();
		super.setScreen(screen);
		// This is null only for the first screen, set in create, which has nothing to release.
		if (outgoing != null) {
			// The switch may come from inside the outgoing screen's render, so that screen is
			// disposed at the start of the next frame, once its own frame is over.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					outgoing.dispose();
				}
			});
		}
	}
}
