package phone;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.torveren.gamelib.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone: Robolectric starts CrushApplication, this starts the launcher activity as
 * Android does, then plays the GL thread (the surface at 480 x 800, then a frame at a time) and the
 * touch screen (taps at screen pixels, y down). Run as a test, it is the start command: it taps the
 * points of -Dtaps="x,y x,y ..." in order and prints the screen shown after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	public ActivityController<MainActivity> controller;
	private GL10 gl;

	public static Phone start() {
		Phone phone = new Phone();
		// The media player gets no real data: each sound is taken as half a second long.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		phone.controller = Robolectric.buildActivity(MainActivity.class).setup();
		phone.gl = (GL10) NoGL.create();
		Gdx.gl = Gdx.gl20 = (GL20) phone.gl;
		((AndroidGraphics) Gdx.graphics).onSurfaceChanged(phone.gl, 480, 800);
		phone.frames(1);
		return phone;
	}

	/** Renders n frames, 1/60 s apart. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// 1000 / 60 is integer division, so each frame moves the looper clock 16 ms rather
			// than the 16.67 ms of a 60 Hz display.
			ShadowLooper.idleMainLooper(1000 / 60, TimeUnit.MILLISECONDS);
			((AndroidGraphics) Gdx.graphics).onDrawFrame(gl);
		}
	}

	/**
	 * Sends the app to the background. Android pauses the game on the GL thread, and onPause returns
	 * once that frame has begun; this waits until the GL thread has finished it.
	 */
	public void pause() throws InterruptedException {
		controller.pause();
		CountDownLatch paused = new CountDownLatch(1);
		((GLSurfaceView) ((AndroidGraphics) Gdx.graphics).getView()).queueEvent(paused::countDown);
		paused.await();
	}

	/** Touches the screen at (x, y) for one frame, then lets go. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Sends the touch screen's event (down, move or up) at (x, y), then renders a frame. */
	public void touch(int action, float x, float y) {
		View view = ((AndroidGraphics) Gdx.graphics).getView();
		// Every event here has down time and event time 0, unlike a real touch screen, whose
		// events carry the uptime in milliseconds at which they happened.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		frames(1);
	}

	public Screen screen() {
		return ((Game) Gdx.app.getApplicationListener()).getScreen();
	}

	@Test
	public void run() {
		Phone phone = start();
		System.out.println("shown: " + phone.screen().getClass().getSimpleName());
		for (String point : System.getProperty("taps", "").trim().split("\\s+")) {
			if (!point.isEmpty()) {
				String[] xy = point.split(",");
				phone.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				phone.frames(30);
				System.out.println("tap " + point + ", shown: " + phone.screen().getClass().getSimpleName());
			}
		}
	}
}
