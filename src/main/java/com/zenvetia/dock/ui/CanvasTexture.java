/*
 * Draws a texture's content once into an ARGB_8888 bitmap of the texture's size, and then hands
 * that same bitmap to GLRootView on every draw.
 */
package com.zenvetia.dock.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// CanvasTexture is a texture whose content is drawn with a Canvas into a Bitmap of its size.
abstract class CanvasTexture implements Texture {
	protected final int mWidth;
	protected final int mHeight;
	private Bitmap mBitmap;

	protected CanvasTexture(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Draws the texture's content; backing is the bitmap the canvas draws into.
	 */
	protected abstract void onDraw(Canvas canvas, Bitmap backing);

	/**
	 * The content is drawn once, on first use, and the bitmap is kept for later draws.
	 */
	protected Bitmap getBitmap() {
		if (mBitmap == null) {
			// The size is fixed at construction; onDraw runs only here, so later changes to what
			// it would draw never reach the bitmap.
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			onDraw(new Canvas(mBitmap), mBitmap);
		}
		return mBitmap;
	}

	public void draw(GLRootView root, int x, int y) {
		// Draws at the texture's own size; the five-argument form scales it to w by h.
		draw(root, x, y, mWidth, mHeight);
	}

	public void draw(GLRootView root, int x, int y, int w, int h) {
		root.drawTexture(getBitmap(), x, y, w, h);
	}
}
