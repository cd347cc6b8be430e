/*
 * One grid position with an optional Block, a fixed column and row, and a link back to its Board
 * for neighbour and line lookups. The colour setters create the block on first use, so filling an
 * empty cell and recolouring a full one go through the same call. The super and focus checks read
 * the block's kind by its place in Colours, so they depend on that enum's order.
 */
package com.torveren.gamelib.bean;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.torveren.gamelib.config.Colours;

import java.util.List;

public class Cell {

	private final Board board;
	private final int col;
	private final int row;
	private Block block;

	Cell(Board board, int col, int row) {
		this.board = board;
		this.col = col;
		this.row = row;
	}

	public Board getBoard() {
		return board;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public Block getBlock() {
		return block;
	}

	void setBlock(Block block) {
		this.block = block;
		// Only a non-null block is moved, to (col * 48, row * 48). A null block means the cell is
		// empty.
		if (block != null) {
			block.getBounds().setPosition(col * Board.CELL_SIZE, row * Board.CELL_SIZE);
		}
	}

	public boolean isFilled() {
		return block != null;
	}

	public void clear() {
		block = null;
	}

	public void setColour(Colours colour) {
		if (block == null) {
			setBlock(new Block(colour, new Rectangle(0, 0, Board.CELL_SIZE, Board.CELL_SIZE)));
		}
		block.setColour(colour);
	}

	public void setRandomColour() {
		// libGDX's two-int random includes both ends, so this picks one of the five plain kinds,
		// ordinals 0 to 4. turnRandomSuper picks one of the three supers, ordinals 5 to 7, the
		// same way.
		setColour(Colours.values()[MathUtils.random(Colours.FOG.ordinal(), Colours.PIG.ordinal())]);
	}

	public void turnRandomSuper() {
		setColour(Colours.values()[MathUtils.random(Colours.SUPER_HORIZONTAL.ordinal(), Colours.SUPER_2WAYS.ordinal())]);
	}

	public boolean isSuper() {
		if (block == null) {
			return false;
		}
		Colours colour = block.getColour();
		return colour == Colours.SUPER_HORIZONTAL || colour == Colours.SUPER_VERTICAL || colour == Colours.SUPER_2WAYS;
	}

	public boolean canTurnSuper() {
		return !isSuper();
	}

	/** A line holds one super block at the most. */
	public boolean canTurnHorizontal() {
		return !hasSuper(board.getRowCells(row));
	}

	public boolean canTurnVertical() {
		return !hasSuper(board.getColumnCells(col));
	}

	static boolean hasSuper(List<Cell> cells) {
		for (Cell cell : cells) {
			if (cell.isSuper()) {
				return true;
			}
		}
		return false;
	}

	/** Swaps a plain kind and its focus variant, which stand eight places apart in Colours. */
	public void toggleFocus(Colours colour) {
		// The gap is 8, FOG_FOCUS at 8 minus FOG at 0; for example PIG at 4 swaps with PIG_FOCUS
		// at 12. Super kinds 5 to 7 fall in neither branch and stay as they are. The cell must be
		// filled.
		int focusGap = Colours.FOG_FOCUS.ordinal() - Colours.FOG.ordinal();
		if (colour.ordinal() <= Colours.PIG.ordinal()) {
			block.setColour(Colours.values()[colour.ordinal() + focusGap]);
		} else if (colour.ordinal() >= Colours.FOG_FOCUS.ordinal()) {
			block.setColour(Colours.values()[colour.ordinal() - focusGap]);
		}
	}

	/** The cell below. */
	public Cell getNext() {
		// Call this only off the bottom row, where isLast is false, because row 0 would ask for
		// row -1.
		return board.getCell(col, row - 1);
	}

	/** The cell to the left; the first cell of a row gets the row's last, so it is never null. */
	public Cell getPrevious() {
		return board.getCell((col + Board.SIZE - 1) % Board.SIZE, row);
	}

	public boolean isLast() {
		return row == 0;
	}

	public boolean isFirst() {
		return col == 0;
	}
}
