/*
 * Tests play on the game screen through real taps on grid cells, on boards set up by AppTest's
 * helpers. It covers selecting and popping groups, super blocks, falling and sliding, the HUD and
 * level targets, game over with saved scores, and the pause dialog. The expected scores fit 10 * n
 * * (n - 1) for n blocks in the cleared lists: 2 blocks give 20, 8 give 560 and a row of 10 gives
 * 900.
 */
package com.torveren.gamelib.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aigame.ad.stat.StatReporter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.SnapshotArray;
import com.torveren.gamelib.AppTest;
import com.torveren.gamelib.bean.Board;
import com.torveren.gamelib.bean.Cell;
import com.torveren.gamelib.config.Colours;
import com.torveren.gamelib.config.Prefs;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GameScreenTest extends AppTest {

	private int score(GameScreen game) {
		return get(game, "score");
	}

	private int count(Class<?> type) {
		int n = 0;
		// Counts only the stage's top-level actors.
		for (Actor actor : ((Stage) get(screen(), "stage")).getActors()) {
			n += type.isInstance(actor) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void firstTapSelectsAGroupSecondPopsItLoneBlockDropsTheSelection() {
		GameScreen game = play();
		Board board = checkerBoard();
		// On the checkerboard these two fogs are the only pair of one kind.
		cell(board, 0, 0).setColour(Colours.FOG);
		cell(board, 1, 0).setColour(Colours.FOG);

		tapCell(1, 0);
		assertEquals(Colours.FOG_FOCUS, cell(board, 0, 0).getBlock().getColour());
		assertEquals(Colours.FOG_FOCUS, cell(board, 1, 0).getBlock().getColour());
		// (5, 5) holds a cat with no cat beside it, so this tap drops the selection.
		tapCell(5, 5);
		assertEquals(Colours.FOG, cell(board, 0, 0).getBlock().getColour());

		tapCell(0, 0);
		tapCell(1, 0);
		// The first tap selects the group and the second pops it: 2 blocks give 20 points and
		// leave 98.
		assertEquals(20, score(game));
		assertEquals(98, board.getCount());
		assertEquals(1, plays((Sound) get(game, "clearSound")));
		assertEquals(2, ((Group) get(game, "effectGroup")).getChildren().size);
		assertEquals(2, ((SnapshotArray<?>) get(game, "activeEffects")).size);
		assertEquals(1, count(Label.class));
	}

	@Test
	public void superBlocksClearTheirRowColumnOrBothForTheListSizes() {
		GameScreen game = play();
		// A row and a column each hold 10 blocks. SUPER_2WAYS clears both, which is 19 cells
		// because they cross at (4, 4), yet it scores on a list of 20: 10 * 20 * 19 = 3800.
		int[][] scoreAndCount = { { 900, 90 }, { 900, 90 }, { 3800, 81 } };
		for (int kind = 0; kind < 3; kind++) {
			Board board = checkerBoard();
			// kind values 0, 1 and 2 pick SUPER_HORIZONTAL, SUPER_VERTICAL and SUPER_2WAYS by
			// ordinal, each on a fresh board with the score reset.
			cell(board, 4, 4).setColour(Colours.values()[Colours.SUPER_HORIZONTAL.ordinal() + kind]);
			set(game, "score", 0);
			tapCell(4, 4);
			assertEquals(scoreAndCount[kind][0], score(game));
			assertEquals(scoreAndCount[kind][1], board.getCount());
		}
		assertTrue(plays((Sound) get(game, "cheersSound")) >= 3);
	}

	@Test
	public void blocksFallAStepAFrameThenSlideLeft() {
		GameScreen game = play();
		// Six rows put a fog at (2, 5) and SUPER_2WAYS at (4, 0).
		Board board = board("..f", ".....", ".....", ".....", ".....", "....x");
		phone.frames(1);
		assertTrue(cell(board, 2, 4).isFilled());
		assertFalse(cell(board, 2, 5).isFilled());
		// By six more frames the fog has reached the bottom and both blocks have slid into columns
		// 0 and 1.
		phone.frames(6);
		assertTrue(cell(board, 0, 0).isFilled());
		assertTrue(cell(board, 1, 0).isFilled());
		assertEquals(2, board.getCount());
		// The super block still counts as a move, so the game does not end.
		assertEquals(game, screen());
	}

	@Test
	public void hudShowsTheScoresAndReachingTheTargetShowsTheBannerOnceThenTheNextLevel() {
		Prefs.setBestScore(4321);
		GameScreen game = play();
		List<String> drawn = recordFont(game, "labelFont");
		phone.frames(1);
		// These are drawn each frame in this order: best score, level, level target, current
		// score.
		assertEquals(Arrays.asList("4321", "1", "1000", "0"), drawn);

		board("xf");
		tapCell(0, 0);
		// The super at (0, 0) clears row 0 and column 0, two lists of 10, for 3800 points.
		assertEquals(3800, score(game));
		assertEquals(2, (int) get(game, "level"));
		// This equals GameConfig.levelScores.get(2).
		assertEquals(3000, (int) get(game, "nextLevelScore"));
		Board next = get(game, "board");
		// Passing the target brings a new, full board.
		assertEquals(100, next.getCount());
		// 3800 reaches the targets of level 1 and level 2: a banner and a cheer each, then no more.
		phone.frames(10);
		assertEquals(2, actors("game/level_complete.png").size());
		assertEquals(3, plays((Sound) get(game, "cheersSound")));
	}

	@Test
	public void withNoMoveLeftBelowTheTargetTheGameEndsSavingTheScores() {
		Prefs.setBestScore(500);
		play();
		board("ff");
		// Select, then pop. The empty board leaves no move and 20 is below the 1000 target, so the
		// game ends.
		tapCell(0, 0);
		tapCell(0, 0);
		assertTrue(screen() instanceof GameOverScreen);
		assertEquals(20, Prefs.getLastScore());
		// 20 does not beat 500, so the best score stays.
		assertEquals(500, Prefs.getBestScore());

		// The game over screen's play button starts a new game at once, so board replaces its
		// board before any frame runs.
		tap("game/icon_play.png");
		board("ffffffff");
		tapCell(0, 0);
		tapCell(0, 0);
		assertTrue(screen() instanceof GameOverScreen);
		// 8 blocks give 10 * 8 * 7 = 560, which is above 500, so both scores are saved.
		assertEquals(560, Prefs.getLastScore());
		assertEquals(560, Prefs.getBestScore());
		// One report per game over, carrying GameConfig.assetDir.
		assertEquals(Arrays.asList("gameOver en", "gameOver en"), StatReporter.asked);
	}

	@Test
	public void pauseOpensOneDialogContinueClosesItRestartStartsOverHomeOpensTheMenu() {
		GameScreen game = play();
		String[] fogs = new String[Board.SIZE];
		Arrays.fill(fogs, "ffffffffff");
		Board under = board(fogs);
		tap("game/btn_pause.png");
		// A second tap on pause opens no second dialog.
		tap("game/btn_pause.png");
		assertEquals(1, count(Dialog.class));
		tap((Actor) get(game, "continueButton"));
		assertEquals(0, count(Dialog.class));
		// The dialog's taps leave the board under it alone.
		assertEquals(Colours.FOG, cell(under, 0, 0).getBlock().getColour());

		set(game, "score", 500);
		set(game, "level", 3);
		tap("game/btn_pause.png");
		tap((Actor) get(game, "restartButton"));
		assertEquals(0, score(game));
		assertEquals(1, (int) get(game, "level"));
		// The new board is full, with one super block, and its first row arrives staggered.
		Board board = get(game, "board");
		assertEquals(100, board.getCount());
		int supers = 0;
		for (Cell cell : board.getCellList()) {
			supers += cell.isSuper() ? 1 : 0;
		}
		assertEquals(1, supers);
		for (int col = 1; col < Board.SIZE; col++) {
			// Each bottom-row block starts further above its cell than the block to its left.
			assertTrue(cell(board, col, 0).getBlock().getOffsetY() > cell(board, col - 1, 0).getBlock().getOffsetY());
		}

		tap("game/btn_pause.png");
		tap((Actor) get(game, "homeButton"));
		assertTrue(screen() instanceof MenuScreen);
	}
}
