/*
 * Renders one line of text into a canvas-backed texture sized to fit the text plus one pixel of
 * padding on every side. The factory measures the string with the paint's width and font metrics
 * to pick the size. onDraw later shifts the canvas so the text baseline sits below that padding.
 */
package com.zenvetia.dock.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

// StringTexture is a texture shows the content of a specified String.
class StringTexture extends CanvasTexture {
	private final String mText;
	private final Paint mPaint;

	private final FontMetricsInt mMetrics;

	private static int DEFAULT_PADDING = 1;

	public StringTexture(String text, Paint paint,
			FontMetricsInt metrics, int width, int height) {
		super(width, height);
		mText = text;
		mPaint = paint;
		mMetrics = metrics;
	}

	public static StringTexture newInstance(String text, Paint paint) {
		FontMetricsInt metrics = paint.getFontMetricsInt();
		// Rounds the measured width to the nearest int and adds both side paddings, so 41.6
		// becomes 42, then 44.
		int w = (int) (0.5f + paint.measureText(text)) + DEFAULT_PADDING *2;
		int h = metrics.bottom - metrics.top + DEFAULT_PADDING *2;
		return new StringTexture(text, paint, metrics, w, h);
	}

	public static StringTexture newInstance(String text, float textSize, int color) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);	
		paint.setColor(color);
		return newInstance(text, paint);
	}

	@Override
	protected void onDraw(Canvas canvas, Bitmap backing) {
		// Ascent is negative, so subtracting it pushes the baseline down: an ascent of -12 puts it
		// at y = 13.
		canvas.translate(DEFAULT_PADDING, DEFAULT_PADDING - mMetrics.ascent);
		canvas.drawText(mText, 0, 0, mPaint);
	}
}
