package com.aigame.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

/** Stand-in for the maker's engine library: loads a texture from the internal assets. */
public class Assets {

	public static Texture loadTexture(String path) {
		return new Texture(Gdx.files.internal(path));
	}
}
