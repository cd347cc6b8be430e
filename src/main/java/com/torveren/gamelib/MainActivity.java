/*
 * Android entry point. It stores itself in GameConfig.activity, then starts GameApp with libGDX's
 * default Android configuration.
 */
package com.torveren.gamelib;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.torveren.gamelib.config.GameConfig;

public class MainActivity extends AndroidApplication {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before initialize, so code that runs while the game starts already finds the
		// activity.
		GameConfig.activity = this;
		initialize(new GameApp(), new AndroidApplicationConfiguration());
	}
}
