/*
 * One drawn block, made of its kind, a 48 px rectangle and a vertical draw offset. The owning Cell
 * places the rectangle at the cell's pixel position. update shrinks the offset by 24 on each call
 * until it reaches 0; for example 30 becomes 6, then 0.
 */
package com.torveren.gamelib.bean;

import com.badlogic.gdx.math.Rectangle;
import com.torveren.gamelib.config.Colours;

public class Block {

	/** Pixels a frame by which the draw offset falls back to 0. */
	private static final float FALL_SPEED = 24;

	private Colours colour;
	private Rectangle bounds;
	private float offsetY;

	public Block(Colours colour, Rectangle bounds) {
		this.colour = colour;
		this.bounds = bounds;
	}

	public Colours getColour() {
		return colour;
	}

	public void setColour(Colours colour) {
		this.colour = colour;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public void update() {
		offsetY = Math.max(0, offsetY - FALL_SPEED);
	}
}
