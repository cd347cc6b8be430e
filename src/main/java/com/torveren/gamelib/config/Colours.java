/*
 * The ordinals carry meaning: plain kinds are 0 to 4, super kinds 5 to 7 and focus kinds 8 to 12,
 * each focus kind eight places after its plain kind.
 */
package com.torveren.gamelib.config;

/** Block kinds, in the order of the play screen's block textures. */
public enum Colours {
	FOG, BEAR, CAT, DUCK, PIG,
	SUPER_HORIZONTAL, SUPER_VERTICAL, SUPER_2WAYS,
	FOG_FOCUS, BEAR_FOCUS, CAT_FOCUS, DUCK_FOCUS, PIG_FOCUS
}
