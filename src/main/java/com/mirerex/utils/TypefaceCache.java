package com.mirerex.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font asset once; every later view with the same font gets the same Typeface.
 */
public class TypefaceCache {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same new font do not both load it; an asset
     * that fails to load throws and nothing is cached.
     */
    public static synchronized Typeface fetchTypeface(Context context, String fileName) {
        Typeface typeface = CACHE.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            CACHE.put(fileName, typeface);
        }
        return typeface;
    }
}
