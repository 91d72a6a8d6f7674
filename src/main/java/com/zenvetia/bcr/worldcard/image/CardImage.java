/*
 * Shows a business-card bitmap scaled to fit the view and lets the user pan, pinch-zoom,
 * double-tap-zoom, rotate, and watch a sweeping highlight band drawn over it. The drawn transform
 * is the product of base (fit and center), rotate, zoom and offset matrices, built by
 * getImageViewMatrix. Every onDraw re-centers the image by adding a correction to the offset
 * matrix, so pan and button zoom can never leave the image misplaced. The rotation angle and
 * zoom-in flag are read from Global.ImagePreviewControl when a bitmap is set, and
 * ImagePreviewActivity.mIsAnimation decides whether the band is drawn. The view recycles its
 * previous bitmap when a different one is set, and again in clear.
 */
package com.zenvetia.bcr.worldcard.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.ImagePreviewActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

public class CardImage extends RelativeLayout {
	
	/**
	 * Last touch coordinates used to turn successive ACTION_MOVE positions into drag deltas.
	 */
	private int mLastXTouchPos = 0, mLastYTouchPos = 0;
	private Bitmap mBitmap = null;

	// On-screen view
	private Matrix mBaseMatrix = new Matrix();
	/**
	 * Collects pan translations, setZoomIn/setZoomOut scaling and the per-frame centering
	 * corrections; it is applied last, so its values are in view coordinates.
	 */
	private Matrix mOffsetMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * Rebuilt from mScale on each pinch step and on each double tap, not accumulated.
	 */
	private Matrix mZoomMatrix = new Matrix();
	private Matrix mRotateMatrix = new Matrix();
	
	// Paint object used when drawing bitmap.
	private Paint mPaint = new Paint();

	// For handling zooming.
	private final static int TOUCH_MODE_ACTION = 0;
	private final static int TOUCH_MODE_MOVE = 1;
	private final static int TOUCH_MODE_ZOOM = 2;
	private int mTouchMode = TOUCH_MODE_ACTION;
	private PointF mTouchStart = new PointF();
	private PointF mMidStart = new PointF();
	private float mOldDist = 0f, mNewDist = 0f;
	/**
	 * mScale is the pinch or double-tap zoom factor, kept between 1 and 4 during pinch; the delta
	 * fields hold the margins left by the fit in setBaseMatrix.
	 */
	private float mScale = 1f, mOffsetDeltaY = 0f, mOffsetDeltaX = 0f;
	private float mBaseScale = 1f;

	// For handling double click.
	public long mLastTouchTime = -1;

	// For handling animation.
	private int mAnimationWidth = 100;
	/**
	 * Forward pass (mRepeat false): offset of the band from the image's left edge; once the pass
	 * reverses, it holds a view x coordinate.
	 */
	private int mAnimationX = 0;
	private boolean mRepeat = false;
	private Bitmap mAnimationBitmap = null;
	private GradientDrawable mDrawable;
	/**
	 * Step size used when Global.mImageProcessStatus is not 0, 1 or 2; also set as the band
	 * paint's stroke width.
	 */
	private static int STROKE_WIDTH = 25;
	private static int MAX_ANIMATION_WIDTH = 75;

	public CardImage(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		
		aCanvas.drawColor(getResources().getColor(R.color.image_preview_background_color2));
		if (mBitmap != null) {
			mPaint.setFlags(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			// Runs before drawing so the image is centered or its edges pulled in; once centered,
			// later calls add a zero translation.
			centerImage(true, true);
			// The bitmap may have been recycled through clear or replacement, so drawing is
			// skipped then.
			if (!mBitmap.isRecycled())
				aCanvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);

			if (ImagePreviewActivity.mIsAnimation)
				drawAnimation(aCanvas);
		}
	}

	/**
	 * Restarts the sweep at the image's left edge moving right.
	 */
	public void setAnimation() {
		mAnimationX = 0;
		mRepeat = false;
	}

	/**
	 * Animation drawing.
	 * 
	 * @param aCanvas
	 */
	protected void drawAnimation(Canvas aCanvas) {
		// Draws one frame of the band per call and advances it, so it moves only as often as the
		// view redraws; the previous frame's band bitmap is freed first.
		if (mDrawable != null)
			mDrawable = null;
		
		if (mAnimationBitmap != null) {
			mAnimationBitmap.recycle();
			mAnimationBitmap = null;
		}

		int lStrokeWidth = STROKE_WIDTH;
		// Step per frame: 50 for status 0, 35 for status 1 or 2, otherwise 25.
		if (Global.mImageProcessStatus == 0)
			lStrokeWidth = 50;
		else if (Global.mImageProcessStatus == 1) {
			lStrokeWidth = 35;
		} else if (Global.mImageProcessStatus == 2) {
			lStrokeWidth = 35;
		}

		if (mBitmap != null) {
			RectF lF = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			Matrix lMatrix = getImageViewMatrix();
			lMatrix.mapRect(lF);
			int x = 0, y = (int) lF.top;

			if (!mRepeat) {
				// Forward pass: the opaque end of the gradient is on the right, the leading edge.
				mDrawable = new GradientDrawable(
						GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
								0x80FFBB45, 0x40FFBB45, 0x00FFBB45 }); 
				x = (int) (lF.left + mAnimationX);
				mAnimationWidth = x - (int) lF.left;

				if (mAnimationWidth > MAX_ANIMATION_WIDTH)
					mAnimationWidth = MAX_ANIMATION_WIDTH;

				// With image edges 100 and 400 and a step of 50, the band grows to 75 wide, and
				// once x plus width passes 400 it is pinned to the right edge and the pass
				// reverses.
				if (mAnimationWidth + x > lF.right) {
					mRepeat = true;
					x = (int) lF.right - mAnimationWidth;
					mAnimationX = (int) lF.right;
				} else
					mAnimationX += lStrokeWidth;
			} else {
				mDrawable = new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
								0x80FFBB45, 0x40FFBB45, 0x00FFBB45 }); 
				// Backward pass: x comes straight from mAnimationX and moves left by the step
				// until it crosses the image's left edge, which restarts the forward pass.
				x = mAnimationX;
				mAnimationWidth = (int) lF.right - x;

				if (mAnimationWidth > MAX_ANIMATION_WIDTH)
					mAnimationWidth = MAX_ANIMATION_WIDTH;

				if (x < lF.left) {
					mRepeat = false;
					x = (int) lF.left;
					mAnimationX = 0;
				} else
					mAnimationX -= lStrokeWidth;
			}

			// Keeps the band at least 5 wide, e.g. on the first forward frame where x equals the
			// left edge and the width is 0.
			if (mAnimationWidth <= 0)
				mAnimationWidth = 5;

			Paint lPaint = new Paint();
			lPaint.setFlags(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			lPaint.setStrokeWidth(STROKE_WIDTH);

			mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			// Band height equals the mapped image height, so the band spans the card vertically.
			mDrawable.setSize(mAnimationWidth, (int) lF.height());
			mAnimationBitmap = BitmapUtility.drawableToBitmap(mDrawable);
			if (mAnimationBitmap != null)
				aCanvas.drawBitmap(mAnimationBitmap, x, y, lPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {

		if (mBitmap != null) {
			int xdown = (int) aEvent.getX();
			int ydown = (int) aEvent.getY();

			switch (aEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mLastXTouchPos = xdown;
				mLastYTouchPos = ydown;

				mOldDist = CommonUtility.getSpacing(aEvent);
				mTouchStart.set(aEvent.getX(), aEvent.getY());

				// One finger starts panning; a second finger may switch to zoom.
				mTouchMode = TOUCH_MODE_MOVE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:

				mOldDist = CommonUtility.getSpacing(aEvent);
				CommonUtility.getMidPoint(mMidStart, aEvent);
				// Zoom begins only when the two pointers are more than 10 apart.
				if (mOldDist > 10f)
					mTouchMode = TOUCH_MODE_ZOOM;

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends pan and zoom; a new ACTION_DOWN is needed to pan again.
				mTouchMode = TOUCH_MODE_ACTION;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mTouchMode == TOUCH_MODE_MOVE) {
					int offsetX = 0, offsetY = 0;
					// A stored X of 0 is treated as no previous position, giving a zero delta.
					if (mLastXTouchPos == 0) {
						offsetX = 0;
						offsetY = 0;
					} else {
						offsetX = xdown - mLastXTouchPos;
						offsetY = ydown - mLastYTouchPos;
					}

					mLastXTouchPos = xdown;
					mLastYTouchPos = ydown;

					if (offsetX == 0 && offsetY == 0)
						break;
					RectF lRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap
							.getHeight());
					Matrix lImageMatrix = getImageViewMatrix();
					if (lImageMatrix != null)
						lImageMatrix.mapRect(lRect);

					// Dragging moves the image only when it is larger than the view in some
					// dimension.
					if (lRect.width() > getWidth()
							|| lRect.height() > getHeight())
						mOffsetMatrix.postTranslate(offsetX, offsetY);

				} else if (mTouchMode == TOUCH_MODE_ZOOM) {
					mNewDist = CommonUtility.getSpacing(aEvent);
					float abs = Math.abs(mNewDist - mOldDist);
					// Changes of 10 or less are ignored; otherwise the ratio is added to mScale,
					// e.g. spacing 100 to 150 gives 1.5, so mScale rises by 0.5, and mOldDist
					// moves forward so the next ratio is relative.
					if (mNewDist > 10f && abs > 10f) {
						float scale = mNewDist / mOldDist;
						mScale += (scale - 1f);
						if (mScale > 4.0f)
							mScale = 4.0f;
						if (mScale < 1.0f)
							mScale = 1.0f;
						mZoomMatrix.reset();
						// Pivot x is the midpoint at pinch start; pivot y is the view's vertical
						// center.
						mZoomMatrix.postScale(mScale, mScale, mMidStart.x,
								getHeight() / 2);
						mOldDist = mNewDist;
					}
				}

				break;
			}
		}

		// Returns true even without a bitmap so the rest of the gesture is still delivered.
		invalidate();
		return true;
	}

	/**
	 * Reset image.
	 * 
	 * @param aBitmap
	 */
	public void resetCardImage(Bitmap aBitmap) {
		if (aBitmap != null) {
			if (mBitmap != aBitmap) {
				log("mBitmap != aBitmap");
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}

				mBitmap = aBitmap;
			}

			// Unlike setCardImage, this also clears the zoom matrix and mScale, dropping pinch and
			// double-tap zoom.
			mBaseMatrix.reset();
			mOffsetMatrix.reset();
			mRotateMatrix.reset();
			mZoomMatrix.reset();
			mScale = 1f;

			setBaseMatrix(aBitmap, mBaseMatrix);
			// aInit true applies the stored angle without changing it; the rotate matrix was just
			// reset, so the result is exactly that angle.
			setRotateTo(Global.ImagePreviewControl.mRotateDegree, true);

			if (Global.ImagePreviewControl.mIsZoomIn)
				setZoomIn();
			else
				invalidate();
		}
	}

	/**
	 * Release all bitmaps.
	 */
	public void clear() {
		if (mAnimationBitmap != null) {
			mAnimationBitmap.recycle();
			mAnimationBitmap = null;
		}
		
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Set image to ImageView and reset all matrixs. If aBitmap is null then
	 * reset base matrix.
	 * 
	 * @param aBitmap
	 */
	public void setCardImage(Bitmap aBitmap) {

		// A null bitmap keeps the current one, but the base matrix becomes identity, so it is
		// drawn unscaled before centering; zoom matrix and mScale are kept.
		if (aBitmap != null) {
			if (mBitmap != aBitmap) {
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}

				mBitmap = aBitmap;
			}

			setBaseMatrix(aBitmap, mBaseMatrix);

			mOffsetMatrix.reset();
			mRotateMatrix.reset();
			log("xxxx Global.ImagePreviewControl.mRotateDegree="
					+ Global.ImagePreviewControl.mRotateDegree);
			setRotateTo(Global.ImagePreviewControl.mRotateDegree, true);

			if (Global.ImagePreviewControl.mIsZoomIn)
				setZoomIn();
			else
				invalidate();

		} else {
			mBaseMatrix.reset();
			invalidate();
		}
	}

	public boolean setZoomIn() {
		if (mBitmap == null)
			return false;
		// Scales about the view center; calls compound, so two calls give 4x.
		mOffsetMatrix.postScale(2, 2, getWidth() / 2f, getHeight() / 2f);
		invalidate();
		return true;
	}

	public boolean setZoomOut() {
		if (mBitmap == null)
			return false;
		mOffsetMatrix.postScale(0.5f, 0.5f, getWidth() / 2f, getHeight() / 2f);
		invalidate();
		return true;
	}

	public boolean setRotateTo(int aDegree, boolean aInit) {
		if (mBitmap == null)
			return false;

		// aInit false adds the step to the stored angle, wrapped into 0..359, e.g. 0 + (-90) + 360
		// = 270.
		if (!aInit)
			Global.ImagePreviewControl.mRotateDegree = (Global.ImagePreviewControl.mRotateDegree
					+ aDegree + 360) % 360;

		// The fit is redone because 90 and 270 swap the view's width and height in setBaseMatrix.
		setBaseMatrix(mBitmap, mBaseMatrix);
		// postRotate adds to the existing rotation, so repeated non-init calls accumulate about
		// the view center.
		mRotateMatrix.postRotate(aDegree, getWidth() / 2F, getHeight() / 2F);
		invalidate();
		return true;
	}

	private void setBaseMatrix(Bitmap aBitmap, Matrix aMatrix) {
		float viewWidth = 0;
		float viewHeight = 0;
		if (Global.ImagePreviewControl.mRotateDegree == 0
				|| Global.ImagePreviewControl.mRotateDegree == 180) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		} else {
			viewWidth = getHeight();
			viewHeight = getWidth();
		}
		// Example: a 1080x1920 view and a 2000x1000 bitmap at 0 degrees give scale min(0.54, 1.92)
		// = 0.54, deltaX 0 and deltaY (1920 - 540) / 2 = 690.
		float widthScale = viewWidth / aBitmap.getWidth();
		float heightScale = viewHeight / aBitmap.getHeight();
		float scale = Math.min(widthScale, heightScale);

		log("getViewWidth : " + viewWidth);
		log("getViewHeight : " + viewHeight);
		log("aBitmap.getWidth() : " + aBitmap.getWidth());
		log("aBitmap.getHeight() : " + aBitmap.getHeight());
		log("getWidthScale : " + widthScale);
		log("getHeightScale : " + heightScale);
		log("getScale : " + scale);

		// The fit scale is kept apart from mScale, so pinch or double-tap zoom is not lost.
		mBaseScale = scale;

		float deltaX = (viewWidth - aBitmap.getWidth() * scale) / 2f;
		float deltaY = (viewHeight - aBitmap.getHeight() * scale) / 2f;
		mOffsetDeltaY = deltaY;
		mOffsetDeltaX = deltaX;
		aMatrix.reset();
		aMatrix.setScale(scale, scale);
		aMatrix.postTranslate(deltaX, deltaY);
	}

	protected void centerImage(boolean aHorizontal, boolean aVertical) {

		// If there is no bitmap, leave it.
		if (mBitmap == null)
			return;

		// Top and left are going to be the returned translate values for the
		// matrix
		float lTop = 0f;
		float lLeft = 0f;

		// The rectangle is bitmap width by height before mapping; both values are replaced by the
		// mapped size below.
		float lOldWidth = mBitmap.getWidth();
		float lOldHeight = mBitmap.getHeight();
		RectF lRect = new RectF(0, 0, lOldWidth, lOldHeight);

		Matrix lImageMatrix = getImageViewMatrix();
		lImageMatrix.mapRect(lRect);

		lOldWidth = lRect.width();
		lOldHeight = lRect.height();

		if (aHorizontal) {
			// Get the horizontal space on view
			int viewWidth = getWidth();

			// We'd like to center everything
			if (lOldWidth < viewWidth) {
				// E.g. mapped width 800 in a 1080 view with left 50 gives 90, moving left to 140.
				lLeft = ((viewWidth - lOldWidth) / 2) - lRect.left;
			}

			// We know the image is partially hidden. We need to bring it left
			else if (lRect.left > 0) {
				// Image wider than the view but starting right of 0: shift its left edge to 0.
				lLeft = -lRect.left;
			}

			// We know the image is partially hidden. We need to bring it right
			else if (lRect.right < viewWidth) {
				lLeft = viewWidth - lRect.right;
			}
		}
		if (aVertical) {
			// Get the vertical space on view
			int viewHeight = getHeight();

			// Again, we'd like to center everything
			if (lOldHeight < viewHeight) {
				lTop = ((viewHeight - lOldHeight) / 2) - lRect.top;
			}

			// We know the image is partially hidden. We need to bring is up
			else if (lRect.top > 0) {
				lTop = -lRect.top;
			}

			// We know the image is partially hidden. We need to bring is down
			else if (lRect.bottom < viewHeight) {
				lTop = getHeight() - lRect.bottom;
			}
		}

		// Apply the translation to the offset matrix.
		mOffsetMatrix.postTranslate(lLeft, lTop);
	}

	protected Matrix getImageViewMatrix() {
		// Order matters: base fit, then rotation and zoom about the view center, then offset in
		// view coordinates; the same instance is refilled and returned each call.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mRotateMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}

	public int getOffsetX() {
		// Absolute margins from the base fit, ignoring pan, zoom and rotation.
		return (int) Math.abs(mOffsetDeltaX);
	}

	public int getOffsetY() {
		return (int) Math.abs(mOffsetDeltaY);
	}

	public int getMatrixHeight() {
		// Multiplies fit scale by mScale only; setZoomIn/setZoomOut scaling on the offset matrix
		// is not included, and mBitmap must be non-null.
		return (int) (mBaseScale * mScale * (mBitmap.getHeight()));
	}

	public int getMatrixWidth() {
		return (int) (mBaseScale * mScale * (mBitmap.getWidth()));
	}
	
	@Override
	public boolean onInterceptTouchEvent( MotionEvent aMotionEvent){
		
		if (isEnabled()) {
			if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				long lThisTime = System.currentTimeMillis();
				// Two downs within 250 ms toggle mScale between 1 and 2 about the view center; any
				// scale of 2 or more, e.g. 3.5 from pinching, returns to 1. The second tap leaves
				// mLastTouchTime unchanged, so a third tap within 250 ms of the first toggles
				// again.
				if ((mLastTouchTime == -1)
						|| (lThisTime - mLastTouchTime) >= 250) {
					mLastTouchTime = lThisTime;
				} else {
					if (mScale >= 2f)
						mScale = 1.0f;
					else
						mScale = 2.0f;
					mZoomMatrix.reset();
					mZoomMatrix.postScale(mScale, mScale, getWidth() / 2,
							getHeight() / 2);
					CardImage.this.invalidate();
				}
			}
		}				
		// The double tap is detected here without intercepting, so onTouchEvent still receives the
		// events.
		return super.onInterceptTouchEvent(aMotionEvent);
	}

	private void log(String msg) {
		Log.d("CardImage", msg);
	}
}
