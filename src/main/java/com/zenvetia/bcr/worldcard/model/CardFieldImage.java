/*
 * Shows a card bitmap in an ImageView with pan, pinch-zoom and double-tap zoom, and can zoom to a
 * field rectangle and outline it. Every draw and hit-test goes through one composite matrix built
 * from a base, a zoom and an offset matrix. Touch handlers rewrite the zoom and offset matrices
 * and then invalidate. onDraw then refits, jumps to the field, or clamps the edges, depending on
 * mIsFirst and mIsGotoLocation. initial must supply a bitmap first; until then every drawing and
 * touch path does nothing beyond the superclass. The parent is allowed to intercept touches only
 * while the image is unzoomed or touching an edge.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.cloud.R;

public class CardFieldImage extends ImageView {
    /**
     * Null until initial is called; every drawing and gesture path checks it first.
     */
    private Bitmap mBitmap;

    /**
     * Fit-to-view scale set by Initial; pinch zoom never goes below it, and double tap returns to
     * it.
     */
    private float mBaseScale = 1;
    /**
     * Current zoom factor. After moveToLocation it briefly holds a factor relative to the fitted
     * size, and onDraw multiplies it by mInitialScale.
     */
    private float mScale = 1;
    private float mInitialScale = 1;
    private float mOldDist;
    private PointF mTouchStart = new PointF();
    /**
     * True while zoomed past the base scale; a zoomed view keeps its parent from intercepting
     * drags.
     */
    private boolean mIsScale = false;

    /**
     * Time of the previous ACTION_DOWN in milliseconds, or -1 before the first touch; used to
     * detect a double tap.
     */
    private long mLastTouchTime = -1;
    // These matrices are combined to move and zoom the image
    private Matrix mBaseMatrix = new Matrix();
    /**
     * Accumulated translation in view pixels, applied after the zoom.
     */
    private Matrix mOffsetMatrix = new Matrix();
    /**
     * Shared result of getImageViewMatrix. It is overwritten on each call, so callers must use it
     * before recomposing.
     */
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Scale about a pivot. It is rebuilt from mScale on each change rather than accumulated.
     */
    private Matrix mZoomMatrix = new Matrix();
    private Matrix mInverse = new Matrix();

    private float mTempXY[] = new float[2];
    private PointF mXYPoint = new PointF();

    private PointF mMidStart = new PointF();
    private Paint mPaint = new Paint();
    private Point mPrevTouch = new Point();
    /**
     * True means the next onDraw refits the bitmap to the view via Initial.
     */
    private boolean mIsFirst = true;
    /**
     * Set by moveToLocation; the next onDraw consumes it to zoom and scroll to the field.
     */
    private boolean mIsGotoLocation = false;
    /**
     * Field corners (left, top, right, bottom) mapped into view pixels; only their differences
     * feed the zoom rate.
     */
    private float[] mTargetRectForScaleRate = new float[4];
    /**
     * Field rectangle (left, top, right, bottom) in decoded-bitmap pixels, drawn as the highlight.
     */
    private float[] mFieldRealRect = new float[4];

    /**
     * View size captured at init and at each touch down; used for drag bounds and double-tap pivot
     * fractions.
     */
    private int mZoomLayoutWidth;
    private int mZoomLayoutHeight;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private static final float MIN_DISTANCE = 10f;
    private static final float SENSOR_DISTANCE = 10f;

    private static final float MAX_SCALE = 4f;

    private int mTouchMode;

    /**
     * Divisor from full-resolution card coordinates to decoded-bitmap coordinates; with 2, a field
     * at x=400 maps to x=200.
     */
    private int mInSampleSize = 2;

    private boolean mHasTouchField = false;

    /**
     * Side the highlighted field belongs to; the outline is drawn only while mIsCurrentFrontImage
     * matches it.
     */
    private boolean mIsDefaultFrontImage = true;
    private boolean mIsCurrentFrontImage = true;

    private RectF mHeightLineRectF;
    private Paint mRectPaint;

    /**
     * Pointers down in the current gesture; at 2, moves keep the parent from intercepting.
     */
    private int nNumberPoints;
    /**
     * Last drag position; a value of 0 in x is taken to mean no previous sample, and that move is
     * skipped.
     */
    private int mLastXTouchPos, mLastYTouchPos;

    // if true, then image will display in horizontal at center, other left
    private boolean mIsCenterHorizontal = true;
    // if true, then image will display in vertical at center, other top
    private boolean mIsCenterVertical = true;

    public CardFieldImage(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public CardFieldImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the view can draw or react. If it runs before layout, getWidth is 0, but the
     * first onDraw refits anyway because mIsFirst starts true.
     */
    public void initial(final Context aContext, Bitmap aBitmap, int aInSampleSize) {
        mInSampleSize = aInSampleSize;
        mBitmap = aBitmap;

        init(aContext);
    }

    //Draw image and rectangle
    @Override
    protected void onDraw(Canvas aCanvas) {
        // Draws nothing extra until a bitmap is set.
        super.onDraw(aCanvas);

        if (null != mBitmap) {

            // Jump-to-field path. mScale was computed against the fitted size, so it is multiplied
            // by mInitialScale to become absolute. The flag is cleared before the size check, so a
            // draw at zero size drops the request.
            if (!mIsFirst && mIsGotoLocation) {
                mIsGotoLocation = false;
                if (getWidth() > 0 && getHeight() > 0 && !mBitmap.isRecycled()) {
                    mZoomMatrix.reset();
                    mOffsetMatrix.reset();
                    mScale *= mInitialScale;
                    mZoomMatrix.postScale(mScale, mScale,getWidth() / 2, getHeight() / 2);
                    goToFieldLocation(mBitmap.getWidth(),mBitmap.getHeight());
                }

            } else if (!mIsFirst && !mIsGotoLocation) {
                // Runs on every ordinary draw, so drags and zooms are clamped each frame and never
                // leave a gap beside an oversized image.
                centerImage();
            } else if (mIsFirst) {
                Initial();
                centerImage();
            }

            aCanvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
            // The outline appears only when a field is set and the same card side is shown.
            if (mHasTouchField && (mIsDefaultFrontImage == mIsCurrentFrontImage)) {
                RectF aTempRealFieldRectF = new RectF(mFieldRealRect[0], mFieldRealRect[1],
                        mFieldRealRect[2], mFieldRealRect[3]);
                float[] aTempRealFieldFloat = new float[]{
                        aTempRealFieldRectF.left, aTempRealFieldRectF.top,
                        aTempRealFieldRectF.right, aTempRealFieldRectF.bottom
                };
                // The field's corners are mapped through the current matrix each frame, so the
                // outline follows pans and zooms.
                getImageViewMatrix().mapPoints(aTempRealFieldFloat);
                mHeightLineRectF.left = aTempRealFieldFloat[0];
                mHeightLineRectF.top = aTempRealFieldFloat[1];
                mHeightLineRectF.right = aTempRealFieldFloat[2];
                mHeightLineRectF.bottom = aTempRealFieldFloat[3];

                aCanvas.drawRect(mHeightLineRectF, mRectPaint);
            }
        }
    }

    private void init(final Context aContext) {

        if (null != mBitmap) {
            mHeightLineRectF = new RectF();
            mRectPaint = new Paint();
            mRectPaint.setStyle(Paint.Style.STROKE);
            float rectStrokeWidth = convertDpToPixel(2, aContext);
            mRectPaint.setStrokeWidth(rectStrokeWidth);
            // Stroke width is 2 dp; at 480 dpi that is 6 px.
            mRectPaint.setColor(getResources().getColor(R.color.background_cardviewer_image));

            setBackgroundColor(getResources().getColor(R.color.transparent));

            mZoomLayoutWidth = getWidth();
            mZoomLayoutHeight = getHeight();

            mScale = mBaseScale;
            mZoomMatrix.reset();
            // Pivot is the view centre; Initial replaces this on the first draw.
            mZoomMatrix.postScale(mScale, mScale, getWidth() / 2, getHeight() / 2);
        }
    }

    /**
     * Fit scale is the smaller of the width and height ratios, so the whole bitmap fits. A
     * 1080x600 view and a 1000x600 bitmap give ratios 1.08 and 1.0, so the scale is 1.0.
     */
    private void Initial() {
        if (null != mBitmap) {
            if (getWidth() > 0 && getHeight() > 0 && !mBitmap.isRecycled()) {
                float aScaleWidth = getWidth() / (float)mBitmap.getWidth();
                float aScaleHeight = getHeight() / (float)mBitmap.getHeight();
                float aInnitScale = (aScaleWidth > aScaleHeight) ? aScaleHeight : aScaleWidth;
                mBaseScale = aInnitScale;
                mInitialScale = aInnitScale;
                mScale = aInnitScale;

                mZoomMatrix.reset();
                // The offset is reset so centerImage starts from a pure scale.
                mOffsetMatrix.reset();
                mZoomMatrix.postScale(mBaseScale, mBaseScale,getWidth() / 2, getHeight() / 2);
            }
        }
    }

    public void resetImageAndCleanHighLine() {
        if (null != mBitmap) {
            // Makes the next draw refit via Initial and drop the field outline.
            mIsFirst = true;
            mZoomLayoutWidth = getWidth();
            mZoomLayoutHeight = getHeight();

            mScale = mBaseScale;
            mZoomMatrix.reset();
            mZoomMatrix.postScale(mScale, mScale, getWidth() / 2, getHeight() / 2);
            mHasTouchField = false;
            invalidate();
        }
    }

    /**
     * Scrolls so the mapped field sits at the view edge along its long axis and is centred across
     * it. Example: a field mapped to 100..500 by 300..380 in a view 600 high is wider than tall,
     * so the gap is (600-80)/2=260. The translation is (-100,-40), placing the field at 0..400 by
     * 260..340.
     */
    protected void goToFieldLocation(float aBmpWidth, float aBmpHeight) {
        if (null != mBitmap) {
            RectF mapRect = new RectF(0, 0, aBmpWidth, aBmpHeight);
            Matrix ptrMatrix = getImageViewMatrix();
            RectF aTempRealFieldRectF = new RectF(mFieldRealRect[0], mFieldRealRect[1],
                    mFieldRealRect[2], mFieldRealRect[3]);
            ptrMatrix.mapRect(aTempRealFieldRectF);
            ptrMatrix.mapRect(mapRect);

            // When the image meets a side edge, the parent may intercept again and take horizontal
            // swipes.
            if( mapRect.right == getWidth() || mapRect.left == 0 ) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            float aTempFieldHeight = aTempRealFieldRectF.bottom - aTempRealFieldRectF.top;
            float aTempFieldWidth = aTempRealFieldRectF.right - aTempRealFieldRectF.left;
            if (aTempFieldWidth > aTempFieldHeight) {
                float aGapSpace = (getHeight() - aTempFieldHeight) / 2;
                mOffsetMatrix.postTranslate(-aTempRealFieldRectF.left, -(aTempRealFieldRectF.top - aGapSpace));
            } else {
                float aGapSpace = (getWidth() - aTempFieldWidth) / 2;
                mOffsetMatrix.postTranslate(-(aTempRealFieldRectF.left - aGapSpace), -aTempRealFieldRectF.top);
            }
        }
    }

    /**
     * Takes effect at the next centerImage; it does not invalidate.
     */
    public void setCenterImage(boolean aIsCenterHorizontal, boolean aIsCenterVertical) {
        mIsCenterHorizontal = aIsCenterHorizontal;
        mIsCenterVertical = aIsCenterVertical;
    }

    /**
     * Per axis: a smaller image is centred, or aligned to the start when centring is off. A larger
     * image has any leading gap closed first, then any trailing gap. Example: a mapped width of
     * 800 at left 50 in a 1080 view gives deltaX = (1080-800)/2 - 50 = 90.
     */
    protected void centerImage() {
        if (null != mBitmap) {
            float deltaX = 0, deltaY = 0;
            float bmpWidth = (float)mBitmap.getWidth();
            float bmpHeight = (float)mBitmap.getHeight();

            // Bitmap bounds mapped into view coordinates
            RectF mapRect = new RectF(0, 0, bmpWidth, bmpHeight);
            Matrix ptrMatrix = getImageViewMatrix();
            ptrMatrix.mapRect(mapRect);

            if( mIsScale && (mapRect.right == getWidth() || mapRect.left == 0) ) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            bmpWidth = mapRect.width();
            bmpHeight = mapRect.height();
            if (mIsCenterHorizontal) {
                int aViewWidth = getWidth();
                if (bmpWidth < aViewWidth) {
                    deltaX = (aViewWidth - bmpWidth) / 2 - mapRect.left;
                } else if (mapRect.left > 0) {
                    deltaX = -mapRect.left;
                } else if (mapRect.right < aViewWidth) {
                    deltaX = aViewWidth - mapRect.right;
                }
            } else {
                int aViewWidth = getWidth();
                if (bmpWidth < aViewWidth) {
                    deltaX = -mapRect.left;
                } else if (mapRect.left > 0) {
                    deltaX = -mapRect.left;
                } else if (mapRect.right < aViewWidth) {
                    deltaX = aViewWidth - mapRect.right;
                }
            }

            if (mIsCenterVertical) {
                int aViewHeight = getHeight();
                if (bmpHeight < aViewHeight) {
                    deltaY = (aViewHeight - bmpHeight) / 2 - mapRect.top;
                } else if (mapRect.top > 0) {
                    deltaY = -mapRect.top;
                } else if (mapRect.bottom < aViewHeight) {
                    deltaY = aViewHeight - mapRect.bottom;
                }
            } else {
                int aViewHeight = getHeight();
                if (bmpHeight < aViewHeight) {
                    deltaY = -mapRect.top;
                } else if (mapRect.top > 0) {
                    deltaY = -mapRect.top;
                } else if (mapRect.bottom < aViewHeight) {
                    deltaY = aViewHeight - mapRect.bottom;
                }
            }
            mOffsetMatrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Base is applied first, then zoom, then offset. The base matrix is never changed here, so it
     * stays identity.
     */
    private Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

    /**
     * Forces a refit on the next draw. The outline stays hidden unless this side matches the
     * field's side.
     */
    public void setFrontImage(boolean aIsFrontImage) {
        mIsCurrentFrontImage = aIsFrontImage;
        mIsFirst = true;
        invalidate();
    }

    /**
     * aRectF is in full-resolution pixels and is divided by mInSampleSize. Refitting first makes
     * the zoom rate relative to the fitted size.
     */
    public void moveToLocation(boolean aIsFrontImage, Rect aRectF, boolean toScale) {
        if (null != mBitmap) {
            Initial();
            centerImage();

            mIsScale = true;
            mIsFirst = false;
            mIsGotoLocation = toScale;

            mHasTouchField = true;
            mIsDefaultFrontImage = aIsFrontImage;
            mIsCurrentFrontImage = aIsFrontImage;

            mFieldRealRect[0] = aRectF.left / mInSampleSize;
            mFieldRealRect[1] = aRectF.top / mInSampleSize;
            mFieldRealRect[2] = aRectF.right / mInSampleSize;
            mFieldRealRect[3] = aRectF.bottom / mInSampleSize;

            mTargetRectForScaleRate[0] = aRectF.left / mInSampleSize;
            mTargetRectForScaleRate[1] = aRectF.top / mInSampleSize;
            mTargetRectForScaleRate[2] = aRectF.right / mInSampleSize;
            mTargetRectForScaleRate[3] = aRectF.bottom / mInSampleSize;

            // mDisplayMatrix still holds the matrix composed by centerImage. Its translation does
            // not matter, because only widths and heights of the mapped rectangle are used.
            mDisplayMatrix.mapPoints(mTargetRectForScaleRate);
            // Picks the rate that makes the field fill the view along its tighter axis. When both
            // rates are above 1 it takes the smaller; when both are below 1, the larger; when
            // mixed, the one below 1. If either rate equals exactly 1, no branch matches and
            // mScale keeps the fit scale. Example: a field 200 wide by 50 high in a 1000x600 view
            // gives 5 and 12, so the scale is 5, capped at 4.
            if (toScale) {
                float aWidthRate = (float) getWidth() / (mTargetRectForScaleRate[2] - mTargetRectForScaleRate[0]);
                float aHeightRate = (float) getHeight() / (mTargetRectForScaleRate[3] - mTargetRectForScaleRate[1]);
                if (aWidthRate > 1 && aHeightRate > 1) {
                    if (aWidthRate > aHeightRate) {
                        mScale = aHeightRate;
                    } else {
                        mScale = aWidthRate;
                    }
                } else if (aWidthRate < 1 && aHeightRate < 1) {
                    if (aWidthRate < aHeightRate) {
                        mScale = aHeightRate;
                    } else {
                        mScale = aWidthRate;
                    }
                } else if (aWidthRate > 1 && aHeightRate < 1) {
                    mScale = aHeightRate;
                } else if (aWidthRate < 1 && aHeightRate > 1) {
                    mScale = aWidthRate;
                }

                if (mScale > MAX_SCALE) {
                    mScale = MAX_SCALE;
                }
            } else {
                // Without scaling the go-to flag is false, so onDraw only recentres.
                mScale = 1;
            }

            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask strips the pointer index so multi-touch actions compare correctly.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                nNumberPoints = 1;
                // After the first touch, draws stop refitting and only clamp.
                mIsFirst = false;
                zoomAndDragDown(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                nNumberPoints++;
                mOldDist = getSpacing(event);
                getMidPoint(mMidStart, event);
                // A second finger closer than 10 px does not enter zoom mode.
                if (mOldDist > MIN_DISTANCE) {
                    mTouchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zoomAndDragUP(MotionEvent.ACTION_POINTER_UP, event);
                break;
            case MotionEvent.ACTION_UP:
                zoomAndDragUP(MotionEvent.ACTION_UP, event);
                break;
            case MotionEvent.ACTION_MOVE:
                zoomAndDragMove(event);
                break;
            default:
                break;
        }

        invalidate();

        // Consumes every event so the whole gesture is delivered here.
        return true;
    }

    private void zoomAndDragDown(MotionEvent event) {
        if (null != mBitmap) {
            // Maps the touch into bitmap coordinates via the last composed matrix, storing it in
            // mXYPoint.
            getRealPoint(event);
            mZoomLayoutWidth = getWidth();
            mZoomLayoutHeight = getHeight();

            int x = (int)event.getX();
            int y = (int)event.getY();
            mLastXTouchPos = x;
            mLastYTouchPos = y;

            mOldDist = getSpacing(event);
            mTouchStart.set(event.getX(), event.getY());
            mTouchMode = DRAG;

            if ( mIsScale ) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            final long thisTime = System.currentTimeMillis();
            // Double tap toggles between the base scale and the maximum scale
            if (mLastTouchTime != -1 && (thisTime - mLastTouchTime) < 250L) {
                mZoomMatrix.reset();
                // The pivot is the touch position as a fraction of the view, scaled to bitmap
                // size. A tap at x=540 in a 1080-wide view with a 1000-wide bitmap gives pivot x
                // 500.
                float aTampY = (y / ((float) mZoomLayoutHeight)) * mBitmap.getHeight();
                float aTampX = (x / ((float) mZoomLayoutWidth)) * mBitmap.getWidth();
                // Toggles between the fit scale and 4.0, which equals MAX_SCALE. Only the zoom
                // matrix is reset; the offset is kept.
                if (mScale != mBaseScale) {
                    mScale = mBaseScale;
                } else {
                    mScale = 4.0f;
                }
                mZoomMatrix.postScale(mScale, mScale, aTampX, aTampY);
            }
            mLastTouchTime = thisTime;
        }
    }

    private void zoomAndDragUP(int aUp, MotionEvent aEvent) {
        if (null != mBitmap) {
            switch (aUp) {
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    nNumberPoints = 0;
                    getRealPoint(aEvent);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one finger ends zoom mode, and the remaining finger does not drag
                    // until a new ACTION_DOWN.
                    mTouchMode = NONE;
                    getParent().requestDisallowInterceptTouchEvent(false);

                    break;
            }
        }
    }

    private void zoomAndDragMove(MotionEvent aEvent) {
        int x = (int) aEvent.getX();
        int y = (int) aEvent.getY();

        if (null != mBitmap) {
            if(nNumberPoints==2){
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            if (mTouchMode == DRAG) {
                int aTempX = 0;
                int aTempY = 0;
                //Move
                if (mLastXTouchPos == 0) {
                    aTempX = 0;
                    aTempY = 0;

                } else {
                    aTempX = x - mLastXTouchPos;
                    aTempY = y - mLastYTouchPos;
                }
                mLastXTouchPos = x;
                mLastYTouchPos = y;

                if ((aTempX != 0) || (aTempY != 0)) {

                    RectF mapRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                    Matrix ptrMatrix = getImageViewMatrix();
                    if (ptrMatrix != null) {
                        ptrMatrix.mapRect(mapRect);
                    }
                    mOffsetMatrix.postTranslate(aTempX, aTempY);
                }
            } else if (mTouchMode == ZOOM) {
                float mNewDist  = getSpacing(aEvent);
                float diff = Math.abs(mNewDist - mOldDist);

                // Zooms only when the fingers are over 10 px apart and their spacing changed by
                // over 10 px since the last sample. Example: 200 to 260 gives a ratio of 1.3, so a
                // scale of 1.0 becomes 1.3.
                if (mNewDist > MIN_DISTANCE && diff > SENSOR_DISTANCE) {
                    mIsScale = true;
                    float scale = mNewDist / mOldDist;
                    mScale *= scale;
                    if (mScale > MAX_SCALE) {
                        mScale = MAX_SCALE;
                        mIsScale = true;
                    }

                    mZoomMatrix.reset();
                    // Below the fit scale, the zoom snaps back to it and clears mIsScale, letting
                    // the parent intercept again.
                    if (mScale < mBaseScale) {
                        mScale = mBaseScale;
                        mIsScale = false;
                    }
                    mZoomMatrix.postScale(mScale, mScale, mMidStart.x, mMidStart.y);
                    mOldDist = mNewDist;
                    // A zero midpoint marks the next two-finger pan as its first sample.
                    mPrevTouch.x = 0;
                    mPrevTouch.y = 0;
                } else {
                    // Smaller spacing changes are treated as a two-finger pan of the midpoint. The
                    // int cast binds to the sum, so the halving is integer division.
                    if( aEvent.getPointerCount() == 2 ) {
                        x = (int) (aEvent.getX(0) + aEvent.getX(1)) / 2;
                        y = (int) (aEvent.getY(0) + aEvent.getY(1)) / 2;
                        if( mPrevTouch.x == 0 && mPrevTouch.y == 0 ) {
                        } else {
                            int aTempX = x - mPrevTouch.x;
                            int aTempY = y - mPrevTouch.y;

                            if( (aTempX != 0) || (aTempY != 0) ) {
                                RectF mapRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                                Matrix ptrMatrix = getImageViewMatrix();

                                if (ptrMatrix != null) {
                                    ptrMatrix.mapRect(mapRect);
                                }

                                // Panning applies only when the scaled view area exceeds the
                                // layout in at least one dimension.
                                if( mapRect.width() <= mZoomLayoutWidth && mapRect.height() <= mZoomLayoutHeight ) {
                                } else {
                                    mOffsetMatrix.postTranslate(aTempX, aTempY);
                                }
                            }
                        }

                        mPrevTouch.x = x;
                        mPrevTouch.y = y;
                        // Refreshing the spacing means the 10 px threshold is measured per event,
                        // not from the start of the pinch.
                        mOldDist = getSpacing(aEvent);
                    }
                }
            }
        }
    }

    /**
     * Calculate the mid point of the first two fingers
     * @param aPoint The mid point of the first two fingers
     * @param aEvent The {@link MotionEvent} for finding the first two fingers
     */
    private void getMidPoint(PointF aPoint, MotionEvent aEvent) {
        // Needs at least two pointers; it is called only on ACTION_POINTER_DOWN.
        float x = aEvent.getX(0) + aEvent.getX(1);
        float y = aEvent.getY(0) + aEvent.getY(1);
        aPoint.set(x / 2, y / 2);
    }

    /**
     * @param aEvent The {@link MotionEvent} for calculating the distance and
     *               calculating the zoom scale.
     * @return The distance between the first two fingers
     */
    private float getSpacing(MotionEvent aEvent) {
        // With one pointer, the result is the touch point's distance from the view origin.
        float x = aEvent.getX();
        float y = aEvent.getY();

        if (aEvent.getPointerCount() > 1) {
            x = aEvent.getX(0) - aEvent.getX(1);
            y = aEvent.getY(0) - aEvent.getY(1);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    private void getRealPoint(MotionEvent aEvent) {

        mInverse.reset();
        // If the matrix cannot be inverted, invert leaves mInverse at the identity set by reset,
        // so view coordinates pass through unchanged.
        mDisplayMatrix.invert(mInverse);
        mTempXY[0] = aEvent.getX();
        mTempXY[1] = aEvent.getY();
        mInverse.mapPoints(mTempXY);
        mXYPoint.x = (int)mTempXY[0];
        mXYPoint.y = (int)mTempXY[1];
    }

    private float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density; 2 dp at 480 dpi gives 6 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
