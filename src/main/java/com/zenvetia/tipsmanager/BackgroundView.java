/*
 * Draws the focus overlay for a tip. Each onDraw erases a hole around the first target and then
 * the second, shaped as a circle, a rounded rectangle or a plain rectangle. In circle mode it also
 * draws a tinted ring bitmap scaled to fit the hole. Callers set the targets, shape, corner size
 * and tint, and every draw reads them after calling refreshTarget on each target. Both targets
 * share the scratch fields for radius, scale and ring position, but each keeps its own scaled
 * bitmap, which is recycled and rebuilt on every draw.
 */
package com.zenvetia.tipsmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.utils.Utility;

public class BackgroundView extends View
{
	/**
	 * Both targets are optional; onDraw skips a null one, so setting only the first draws a single
	 * hole.
	 */
	private Target target = null;
	private Target secondTarget = null;

	/**
	 * One shape applies to both targets; any value other than CIRCLE or ROUND_RECT falls through
	 * to a plain rectangle.
	 */
	private FocusRegionType drawType = FocusRegionType.CIRCLE;

	private int roundSize = 5;

	private RectF rectF = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * CLEAR makes any shape drawn with paint set the covered pixels to transparent instead of
	 * painting a color.
	 */
	private Xfermode paintMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	private int showcaseColor = Color.parseColor("#33B5E5");

	private float radius;
	private Bitmap scaledBitmap;
	private Bitmap secondScaledBitmap;
	float targetWidth;
	float targetHeight;
	int sourceWidth;
	int sourceHeight;
	float scale_rate;
	/** the original two_radius when the bitmap is imported.*/
	int two_radius;

	private int showcaseLeft;
	private int showcaseTop;

	private Paint showcasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Context mContext;

	private BitmapDrawable bitmapDrawable;

	public BackgroundView(Context context)
	{
		super(context);
		mContext = context;
		// The bleached ring image is the source for every circle ring; its intrinsic size drives
		// the scale computed in onDraw.
		bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.cling_bleached);

		// MULTIPLY tints the bleached ring with showcaseColor; setShowcaseColor rebuilds the filter.
		PorterDuffColorFilter cf = new PorterDuffColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY);
		showcasePaint.setColorFilter(cf);
	}

	public BackgroundView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.cling_bleached);

		PorterDuffColorFilter cf = new PorterDuffColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY);
		showcasePaint.setColorFilter(cf);
	}

	public int getRoundSize()
	{
		return roundSize;
	}

	public void setRoundSize(int roundSize)
	{
		this.roundSize = roundSize;
	}

	public void setShowcaseColor(int showcaseColor)
	{
		this.showcaseColor = showcaseColor;
		// The filter holds the color it was built with, so it must be rebuilt or the ring keeps
		// its old tint.
		showcasePaint.setColorFilter(new PorterDuffColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY));
	}

	public int getShowcaseColor()
	{
		return showcaseColor;
	}

	public void setTarget(Target target)
	{
		this.target = target;
	}

	public void setSecondTarget(Target target)
	{
		this.secondTarget = target;
	}

	public FocusRegionType getDrawType()
	{
		return drawType;
	}
	
	/**
	 * Set around feature region drawing area's shape 
	 * @param drawType
	 */
	public void setDrawType(FocusRegionType drawType)
	{
			this.drawType = drawType;
	}

	public Target getTarget()
	{
		return target;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// For the ready target
		if (target != null)
		{
			target.refreshTarget();

			if (drawType == FocusRegionType.CIRCLE)
			{
				radius = Utility.caculateRadius(target);
				sourceWidth = bitmapDrawable.getIntrinsicWidth();
				sourceHeight = bitmapDrawable.getIntrinsicHeight();
				// The ring's source diameter is derived from the image width. For example, a width
				// of 800 gives 372, so a radius of 93 gives scale_rate 0.5 and halves both sides.
				two_radius = (int) (372 * (float)sourceWidth / 800);

				scale_rate = 2 * radius / (float) two_radius;
				targetWidth = (float) sourceWidth * scale_rate;
				targetHeight = (float) sourceHeight * scale_rate;

				// Free the old bitmap
				if (scaledBitmap != null )
				{
					scaledBitmap.recycle();
					scaledBitmap = null;
				}
				// The bitmap is rebuilt on each draw so the ring follows the target's current
				// radius; passing false turns off bilinear filtering while scaling.
				scaledBitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), (int) targetWidth, (int) targetHeight, false);

				paint.setXfermode(paintMode);
				// The hole is erased before the ring is drawn, so the ring lies on top of the
				// cleared area.
				canvas.drawCircle(target.getPoint().x, target.getPoint().y, radius, paint);

				// Halving with integers centers the ring on the target point; for odd sizes the
				// extra pixel falls on the right or bottom.
				showcaseLeft = target.getPoint().x - (scaledBitmap.getWidth() / 2);
				showcaseTop = target.getPoint().y - (scaledBitmap.getHeight() / 2);
				canvas.drawBitmap(scaledBitmap, showcaseLeft, showcaseTop, showcasePaint);
			}
			else if (drawType == FocusRegionType.ROUND_RECT)
			{
				rectF.set(target.getRect());
				paint.setXfermode(paintMode);
				canvas.drawRoundRect(rectF, roundSize, roundSize, paint);
			}
			else
			{
				rectF.set(target.getRect());
				paint.setXfermode(paintMode);
				canvas.drawRect(rectF, paint);
			}
		}

		// For the next target
		if (secondTarget != null)
		{
			// The second target reuses the same fields as the first but keeps its own scaled bitmap.
			secondTarget.refreshTarget();

			if (drawType == FocusRegionType.CIRCLE)
			{
				// These are the same steps as for the first target, but they write
				// secondScaledBitmap, so each target's ring bitmap is kept apart.
				radius = Utility.caculateRadius(secondTarget);
				sourceWidth = bitmapDrawable.getIntrinsicWidth();
				sourceHeight = bitmapDrawable.getIntrinsicHeight();
				two_radius = (int) (372 * (float)sourceWidth / 800);// 372 is two_radius when the original bitmap is imported.

				scale_rate = 2 * radius / (float) two_radius;
				targetWidth = (float) sourceWidth * scale_rate;
				targetHeight = (float) sourceHeight * scale_rate;

				// Free the old bitmap
				if (secondScaledBitmap != null )
				{
					secondScaledBitmap.recycle();
					secondScaledBitmap = null;
				}
				secondScaledBitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), (int) targetWidth, (int) targetHeight, false);

				paint.setXfermode(paintMode);
				canvas.drawCircle(secondTarget.getPoint().x, secondTarget.getPoint().y, radius, paint);

				showcaseLeft = secondTarget.getPoint().x - (secondScaledBitmap.getWidth() / 2);
				showcaseTop = secondTarget.getPoint().y - (secondScaledBitmap.getHeight() / 2);
				canvas.drawBitmap(secondScaledBitmap, showcaseLeft, showcaseTop, showcasePaint);

			}
			else if (drawType == FocusRegionType.ROUND_RECT)
			{
				rectF.set(secondTarget.getRect());
				paint.setXfermode(paintMode);
				canvas.drawRoundRect(rectF, roundSize, roundSize, paint);
			}
			else
			{
				rectF.set(secondTarget.getRect());
				paint.setXfermode(paintMode);
				canvas.drawRect(rectF, paint);
			}
		}
	}

	private int mWidth;
	private int mHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The spec sizes are taken whatever the mode, so under AT_MOST or UNSPECIFIED the view
		// reports the size offered, which may be 0.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
	}
}
