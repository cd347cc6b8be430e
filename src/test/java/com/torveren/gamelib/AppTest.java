/*
 * Base of the app-level Robolectric tests. Before each test it clears the static call records of
 * the ad and stat classes and starts the app on Phone. Its helpers read and write private fields
 * by reflection, find stage images by their asset path, turn actors and grid cells into screen
 * pixels for taps, put a board built from strings on the play screen, and record the text drawn
 * with a font. World y runs up from the bottom while taps measure y down from the top, so every
 * tap helper flips y against GameConfig.height.
 */
package com.torveren.gamelib;

import ads.AdBanner;
import ads.MoreGames;
import android.view.MotionEvent;
import base.BaseScreen;

import com.aigame.ad.stat.AdStats;
import com.aigame.ad.stat.PlayStats;
import com.aigame.ad.stat.StatReporter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntArray;
import com.torveren.gamelib.bean.Board;
import com.torveren.gamelib.bean.Cell;
import com.torveren.gamelib.config.Colours;
import com.torveren.gamelib.config.GameConfig;
import com.torveren.gamelib.screen.GameScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

/** Starts the app on the phone stand-in before each test, and reads and taps what a player sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Phone phone;

	@Before
	public void startApp() {
		// The asked lists are static, so without clearing them, calls from an earlier test would
		// show up in this one.
		AdStats.asked.clear();
		PlayStats.asked.clear();
		StatReporter.asked.clear();
		AdBanner.asked.clear();
		MoreGames.asked.clear();
		phone = Phone.start();
	}

	protected BaseScreen screen() {
		return (BaseScreen) phone.screen();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object object, String name) {
		try {
			return (T) field(object, name).get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static void set(Object object, String name, Object value) {
		try {
			field(object, name).set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object object, String name) throws NoSuchFieldException {
		// Walks up the class chain, so fields declared in a superclass, such as BaseScreen's
		// stage, are found too. The first match from the concrete class wins.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		// get and set wrap this in an AssertionError, so a misspelt field name fails the test.
		throw new NoSuchFieldException(name);
	}

	/** The asset an image shows. */
	protected static String path(Actor actor) {
		// Works only for an Image whose drawable is a TextureRegionDrawable backed by a file
		// texture; any other actor throws ClassCastException.
		TextureRegionDrawable drawable = (TextureRegionDrawable) ((Image) actor).getDrawable();
		return ((FileTextureData) drawable.getRegion().getTexture().getTextureData()).getFileHandle().path();
	}

	/** The images on the shown screen's stage that show the asset. */
	protected List<Actor> actors(String path) {
		List<Actor> found = new ArrayList<Actor>();
		// getActors lists only the stage root's direct children, so images nested inside groups or
		// dialogs are not found.
		for (Actor actor : ((Stage) get(screen(), "stage")).getActors()) {
			if (actor instanceof Image && path.equals(path(actor))) {
				found.add(actor);
			}
		}
		return found;
	}

	/** The screen pixel (y down) 0.4 of the way into an actor, off the board's cell edges (a tap on one reaches two cells). */
	private static Vector2 touchPoint(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * 0.4f, actor.getHeight() * 0.4f));
		// For a 48 x 48 actor at stage (0, 0), the local point is (19.2, 19.2), stage y is 19.2
		// and screen y is 800 - 19.2 = 780.8.
		return point.set(point.x, GameConfig.height - point.y);
	}

	/** Taps an actor at its touch point. */
	protected void tap(Actor actor) {
		Vector2 point = touchPoint(actor);
		phone.tap(point.x, point.y);
	}

	/** Touches the screen's bottom left corner, slides onto the actor's touch point and lets go there. */
	protected void slideOnto(Actor actor) {
		Vector2 point = touchPoint(actor);
		// The press lands at screen (10, 790), so it starts away from the actor and only the move
		// and release reach its touch point.
		phone.touch(MotionEvent.ACTION_DOWN, 10, GameConfig.height - 10);
		phone.touch(MotionEvent.ACTION_MOVE, point.x, point.y);
		phone.touch(MotionEvent.ACTION_UP, point.x, point.y);
	}

	protected void tap(String path) {
		tap(actors(path).get(0));
	}

	protected static int plays(Sound sound) {
		// Returns the size of the Sound's private streamIds array, which the tests treat as its
		// play count.
		return ((IntArray) get(sound, "streamIds")).size;
	}

	/** Puts a font in the screen's field that records each text drawn with it. */
	protected static List<String> recordFont(Object screen, String name) {
		final List<String> drawn = new ArrayList<String>();
		set(screen, name, new BitmapFont() {
			@Override
			public GlyphLayout draw(Batch batch, CharSequence text, float x, float y) {
				// Only this draw overload is recorded. The list keeps filling as later frames
				// render.
				drawn.add(text.toString());
				return super.draw(batch, text, x, y);
			}
		});
		return drawn;
	}

	/** Taps the menu's Play button and waits for the play screen. */
	protected GameScreen play() {
		tap("main/button_play.png");
		// Twenty frames let the menu's button effect finish and the switch to the play screen
		// happen.
		phone.frames(20);
		return (GameScreen) screen();
	}

	/** Puts a board on the play screen: a row a string, from the top down; "fbcdp" the kinds, "hvx" the super blocks. */
	protected Board board(String... rows) {
		Board board = new Board();
		for (int i = 0; i < rows.length; i++) {
			for (int col = 0; col < rows[i].length(); col++) {
				int kind = "fbcdphvx".indexOf(rows[i].charAt(col));
				if (kind >= 0) {
					// The strings run top down, so string i becomes board row rows.length - 1 - i;
					// with six strings the first is row 5 and the last is row 0. A character
					// outside "fbcdphvx", such as '.', leaves the cell empty. A character's index
					// in that string picks the Colours ordinal, from FOG to SUPER_2WAYS.
					cell(board, col, rows.length - 1 - i).setColour(Colours.values()[kind]);
				}
			}
		}
		set(screen(), "board", board);
		return board;
	}

	/** A full board of cats and ducks with no two alike side by side. */
	protected Board checkerBoard() {
		String[] rows = new String[Board.SIZE];
		for (int row = 0; row < Board.SIZE; row++) {
			// Even rows start with a cat and odd rows with a duck, so no cell has a neighbour of
			// its own kind and no group of two exists.
			rows[row] = row % 2 == 0 ? "cdcdcdcdcd" : "dcdcdcdcdc";
		}
		return board(rows);
	}

	protected static Cell cell(Board board, int col, int row) {
		// Goes through getRowCells because Board.getCell is package-private and this class is in
		// another package.
		return board.getRowCells(row).get(col);
	}

	protected void tapCell(int col, int row) {
		// Taps the screen pixel at the cell's centre, with y measured down; for example cell (1,
		// 0) is at (72, 776).
		phone.tap(col * Board.CELL_SIZE + Board.CELL_SIZE / 2, GameConfig.height - row * Board.CELL_SIZE - Board.CELL_SIZE / 2);
	}
}
