package com.aigame.toolkit.utils;

import android.content.Context;

import com.badlogic.gdx.Gdx;

import java.util.Locale;

/**
 * Stand-in for the maker's toolkit: the asset in the folder of the device's language, or in "en"
 * where that folder lacks it.
 */
public class LocaleUtils {

	public static String localizedAsset(Context context, String name) {
		Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
		String path = PathUtils.join(locale.getLanguage(), name);
		return Gdx.files.internal(path).exists() ? path : PathUtils.join("en", name);
	}
}
