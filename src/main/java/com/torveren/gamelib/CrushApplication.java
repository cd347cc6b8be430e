/*
 * At process start, loads libGDX native libraries, then disables debug logging and starts its
 * initialization on a background thread.
 */
package com.torveren.gamelib;

import android.app.Application;

import com.aig.debuglog.DebugLog;
import com.badlogic.gdx.utils.GdxNativesLoader;

public class CrushApplication extends Application {
	private void initDebugLog(){
		// Set on the calling thread before the background init begins.
		DebugLog.setEnabled(false);
		// Initialization runs off the main thread
		new Thread(new Runnable() {

			@Override
			public void run() {
				DebugLog.init();
			}
		}).start();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GdxNativesLoader.load();
		initDebugLog();
	}
}
