/*
 * Unit tests of the Board and Cell model without the app. Each test fills cells through put, then
 * checks groups, move detection, lines, focus swaps, neighbours, block positions and the rule of
 * one super block per line. Being in the bean package, they can call the package-private getCell.
 */
package com.torveren.gamelib.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torveren.gamelib.config.Colours;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class BoardTest {

	private final Board board = new Board();

	private Cell put(int col, int row, Colours colour) {
		Cell cell = board.getCell(col, row);
		cell.setColour(colour);
		return cell;
	}

	@Test
	public void findConnectedFillsTheGivenSetWithTheSameColourJoinedSideBySide() {
		Cell a = put(0, 0, Colours.FOG);
		Cell b = put(1, 0, Colours.FOG);
		Cell c = put(1, 1, Colours.FOG);
		// (2, 2) touches (1, 1) only at a corner, the BEAR at (2, 0) blocks the walk, and
		// FOG_FOCUS at (0, 1) counts as a different kind, so only a, b and c join.
		put(2, 2, Colours.FOG);
		put(2, 0, Colours.BEAR);
		put(0, 1, Colours.FOG_FOCUS);
		HashSet<Cell> found = new HashSet<Cell>();
		assertSame(found, board.findConnected(1, 1, Colours.FOG, found));
		assertEquals(new HashSet<Cell>(Arrays.asList(a, b, c)), found);
		// (5, 5) is empty, so the walk stops at once and the set stays empty.
		assertTrue(board.findConnected(5, 5, Colours.FOG, new HashSet<Cell>()).isEmpty());
	}

	@Test
	public void hasMovesWhileABlockCanFallOrSlideOrAPairOrASuperBlockIsLeft() {
		put(0, 0, Colours.FOG);
		put(1, 0, Colours.BEAR);
		put(0, 1, Colours.CAT);
		// There is no move here: (0, 1) rests on (0, 0), (1, 0) is on the bottom row next to a
		// filled cell, and no two neighbours share a kind.
		assertFalse(board.hasMoves());
		put(5, 3, Colours.PIG);
		// The cell (5, 2) under the pig is empty, so it can fall.
		assertTrue("can fall", board.hasMoves());
		board.getCell(5, 3).clear();
		put(3, 0, Colours.PIG);
		// The pig is on the bottom row with (2, 0) empty to its left, so it can slide.
		assertTrue("can slide", board.hasMoves());
		board.getCell(3, 0).clear();
		put(1, 1, Colours.CAT);
		// The CAT at (1, 1) sits beside the CAT at (0, 1), which makes a pair.
		assertTrue("pair", board.hasMoves());
		put(1, 1, Colours.SUPER_VERTICAL);
		assertTrue("super", board.hasMoves());
		// Four cells are filled: (0, 0), (1, 0), (0, 1) and (1, 1). Calling put on a filled cell
		// recolours it rather than adding a block.
		assertEquals(4, board.getCount());
	}

	@Test
	public void rowAndColumnListEveryCellOfTheLineEmptyOrNot() {
		put(3, 2, Colours.DUCK);
		List<Cell> row = board.getRowCells(2);
		List<Cell> column = board.getColumnCells(3);
		assertEquals(Board.SIZE, row.size());
		assertEquals(Board.SIZE, column.size());
		for (int i = 0; i < Board.SIZE; i++) {
			assertSame(board.getCell(i, 2), row.get(i));
			assertSame(board.getCell(3, i), column.get(i));
		}
	}

	@Test
	public void toggleFocusSwapsEachKindWithItsOwnFocusAndLeavesSuperBlocks() {
		Cell pig = put(0, 0, Colours.PIG);
		pig.toggleFocus(Colours.PIG);
		assertEquals(Colours.PIG_FOCUS, pig.getBlock().getColour());
		pig.toggleFocus(Colours.PIG_FOCUS);
		assertEquals(Colours.PIG, pig.getBlock().getColour());
		Cell fog = put(1, 0, Colours.FOG);
		fog.toggleFocus(Colours.FOG);
		assertEquals(Colours.FOG_FOCUS, fog.getBlock().getColour());
		Cell twoWays = put(2, 0, Colours.SUPER_2WAYS);
		twoWays.toggleFocus(Colours.SUPER_2WAYS);
		assertEquals(Colours.SUPER_2WAYS, twoWays.getBlock().getColour());
	}

	@Test
	public void neighboursAndMovesKeepBlocksAtTheirCells() {
		Cell cell = board.getCell(4, 3);
		assertSame(board.getCell(4, 2), cell.getNext());
		assertSame(board.getCell(3, 3), cell.getPrevious());
		assertTrue(board.getCell(0, 0).isLast() && board.getCell(0, 5).isFirst());
		assertFalse(cell.isLast() || cell.isFirst());
		// The first cell of a row wraps to the last cell of the same row.
		assertSame(board.getCell(9, 5), board.getCell(0, 5).getPrevious());

		Block block = put(4, 3, Colours.CAT).getBlock();
		// The bounds follow the cell: 4 * 48 = 192 across and 3 * 48 = 144 up, then 96 up after
		// the move down one row.
		assertEquals(4 * 48, block.getBounds().getX(), 0);
		assertEquals(3 * 48, block.getBounds().getY(), 0);
		board.moveCell(cell, cell.getNext());
		assertNull(cell.getBlock());
		assertSame(block, board.getCell(4, 2).getBlock());
		assertEquals(2 * 48, block.getBounds().getY(), 0);

		block.setOffsetY(30);
		block.update();
		block.update();
		// The offset goes from 30 to 30 - 24 = 6, then 6 - 24 is held at 0.
		assertEquals(0, block.getOffsetY(), 0);
	}

	@Test
	public void aLineHoldsOneSuperBlockAtTheMost() {
		Cell cell = board.getCell(4, 4);
		assertTrue(cell.canTurnSuper() && cell.canTurnHorizontal() && cell.canTurnVertical());
		put(7, 4, Colours.SUPER_HORIZONTAL);
		// Any super block in row 4, here a horizontal one at (7, 4), stops (4, 4) from turning
		// horizontal, while column 4 is still free.
		assertFalse(cell.canTurnHorizontal());
		assertTrue(cell.canTurnVertical());
		put(4, 0, Colours.SUPER_VERTICAL);
		assertFalse(cell.canTurnVertical());
		cell.turnRandomSuper();
		assertTrue(cell.isSuper());
		assertFalse(cell.canTurnSuper());
		assertTrue(board.hasSuperBlock());
	}
}
