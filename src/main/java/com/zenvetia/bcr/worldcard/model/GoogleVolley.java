/*
 * Keeps one shared ImageLoader in a static field; init replaces it and getImageLoader creates it
 * lazily.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;

import com.zenvetia.wcc.ImageLoader;

/**
 * Holds the one image loader for server images.
 */
public class GoogleVolley {
    private static ImageLoader mImageLoader;

    /**
     * Starts a new loader with an empty cache, so images changed by a save or an upload are fetched
     * again.
     */
    public static void init(Context aContext) {
        mImageLoader = new ImageLoader();
    }

    /**
     * The current loader, created on first use.
     */
    public static ImageLoader getImageLoader() {
        // Callers that run before any init still get a loader.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }
        return mImageLoader;
    }
}
