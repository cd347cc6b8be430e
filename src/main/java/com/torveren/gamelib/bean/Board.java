/*
 * Holds the 100 cells of the play grid in one list and answers questions about them: lines,
 * counts, groups of one kind joined side by side, and whether any move is left. Cells keep a link
 * to this board and read their neighbours through getCell, so the list order is the index rule for
 * the whole model. moveCell relies on Cell.setBlock to put the moved block's bounds at its new
 * cell.
 */
package com.torveren.gamelib.bean;

import com.torveren.gamelib.config.Colours;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** 10 x 10 cells of 48 px, cell (col, row) at (col * 48, row * 48), row 0 at the bottom. */
public class Board {

	public static final int SIZE = 10;
	public static final int CELL_SIZE = 48;

	/** Row by row from the bottom, each from the left: the cell below or to the left comes first. */
	private final List<Cell> cells = new ArrayList<Cell>();

	public Board() {
		for (int row = 0; row < SIZE; row++) {
			for (int col = 0; col < SIZE; col++) {
				cells.add(new Cell(this, col, row));
			}
		}
	}

	Cell getCell(int col, int row) {
		// Both arguments must lie in 0..9. The index is row * 10 + col, so (4, 3) gives 34, and a
		// col of 10 would land on the next row's first cell.
		return cells.get(row * SIZE + col);
	}

	public List<Cell> getCellList() {
		return cells;
	}

	public List<Cell> getRowCells(int row) {
		// A subList view over the shared list, not a copy, so changes to its cells show through
		// the board.
		return cells.subList(row * SIZE, (row + 1) * SIZE);
	}

	public List<Cell> getColumnCells(int col) {
		List<Cell> column = new ArrayList<Cell>();
		for (int row = 0; row < SIZE; row++) {
			column.add(getCell(col, row));
		}
		return column;
	}

	/** Adds to found the cells of the given colour joined side by side to (col, row). */
	public HashSet<Cell> findConnected(int col, int row, Colours colour, HashSet<Cell> found) {
		if (col < 0 || row < 0 || col >= SIZE || row >= SIZE) {
			return found;
		}
		Cell cell = getCell(col, row);
		// found.add is checked last, so a cell joins the set only when it is filled and has
		// exactly this colour. A cell already in the set stops the walk, which is what ends the
		// recursion.
		if (!cell.isFilled() || cell.getBlock().getColour() != colour || !found.add(cell)) {
			return found;
		}
		findConnected(col - 1, row, colour, found);
		findConnected(col + 1, row, colour, found);
		findConnected(col, row - 1, colour, found);
		findConnected(col, row + 1, colour, found);
		return found;
	}

	public boolean hasSuperBlock() {
		return Cell.hasSuper(cells);
	}

	public int getCount() {
		int count = 0;
		for (Cell cell : cells) {
			if (cell.isFilled()) {
				count++;
			}
		}
		return count;
	}

	/** A block can still fall or slide, or a super block or two joined blocks of one colour are left. */
	public boolean hasMoves() {
		for (Cell cell : cells) {
			if (!cell.isFilled()) {
				continue;
			}
			if (cell.isSuper()
					|| (!cell.isLast() && !cell.getNext().isFilled())
					|| (!cell.isFirst() && !cell.getPrevious().isFilled())
					|| findConnected(cell.getCol(), cell.getRow(), cell.getBlock().getColour(), new HashSet<Cell>()).size() >= 2) {
				return true;
			}
		}
		return false;
	}

	public void moveCell(Cell from, Cell to) {
		to.setBlock(from.getBlock());
		// Any block already on the target is replaced. setBlock moves the block's bounds to the
		// target's pixel position.
		from.clear();
	}
}
