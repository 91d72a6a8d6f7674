// Stand-in for the dock's OpenGL root view, whose source is not in the app: it draws textures with a Canvas into a frame bitmap.
package com.zenvetia.dock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GLRootView extends View {
	private final Canvas mFrame = new Canvas();
	private Bitmap mFrameBitmap;

	public GLRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0) {
			mFrameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mFrame.setBitmap(mFrameBitmap);
		}
	}

	/** Draws a texture's bitmap scaled into the rectangle (x, y, w, h) of the frame. */
	void drawTexture(Bitmap bitmap, int x, int y, int w, int h) {
		if (mFrameBitmap != null) {
			mFrame.drawBitmap(bitmap, null, new Rect(x, y, x + w, y + h), null);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFrameBitmap != null) {
			canvas.drawBitmap(mFrameBitmap, 0, 0, null);
		}
	}
}
