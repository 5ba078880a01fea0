/*
 * Loads fonts from the app's assets by name, creating each on first request and returning the same
 * cached Typeface afterwards.
 */
package com.sollerex.dragon;

import java.util.Hashtable;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts from assets/fonts/<name>.ttf, each loaded once and then shared.
 */
public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context context, String name) {
		// Lookup and insert share one lock, so concurrent first requests for a name create it
		// once.
		synchronized (cache) {
			Typeface t = cache.get(name);
			if (t == null) {
				t = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
				cache.put(name, t);
			}
			return t;
		}
	}
}
