/*
 * Shows a card bitmap under a composite matrix and lets the user pick a recognition region on it.
 * Everything outside the clip rectangle is masked, the frame gets drag handles, and touch input
 * moves or resizes the rectangle, pans the image or pinch-zooms it. mClipRect is kept in bitmap
 * pixels; each touch event maps it and mBmpRect into view pixels through getImageViewMatrix, edits
 * the view-space copy, and maps it back through the inverted matrix. setImage needs the view to
 * have a size, so a call made before layout is parked in mOnLayoutRunnable and replayed by
 * onLayout. Once the region is chosen, getClipBitmap crops it out as displayed, and
 * computeRealCoordinate writes it into mRecogRect, scaled and turned to match the card image's
 * stored direction.
 */
package com.zenvetia.bcr.worldcard.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.SelectImageActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;

/**
 * This class is also a custom widget. It's used to display the recognition
 * region before proceeding OCR.
 */
public class SelectImage extends RelativeLayout {

    /**
     * The scaling ratio of the image view
     */
    static final float SCALE_RATIO = 2.0f;

    /**
     * The current view's width
     */
    private int mViewWidth = -1;

    /**
     * The current view's height
     */
    private int mViewHeight = -1;

    /**
     * The value used to record previous touch locations in the x axis.
     */
    private int mLastXTouchPos = 0;

    /**
     * The value used to record previous touch locations in the y axis.
     */
    private int mLastYTouchPos = 0;

    /**
     * The color of the mask in the selected region
     */
    private int mMaskColor = -1;

    /**
     * The color of lines around the recognition region
     */
    private int mFrameColor = -1;

    /**
     * The rotating degrees of the selected image
     */
    private int mRotateDegree = 0;

    /**
     * The mode when dragging occurs
     */
    private int mDragType = 0;

    /**
     * This is the rectangle whose color is filled with mMaskColor
     */
    private RectF mMaskRect = null;

    /**
     * The clip rectangle
     */
    private RectF mClipRect = null;

    /**
     * The transformed selected rectangle
     */
    private RectF mTransClipRect = null;

    /**
     * The transformed Image view rectangle
     */
    private RectF mTransBmpRect = null;

    /**
     * The Image view rectangle
     */
    private RectF mBmpRect = null;

    /**
     * The paint used to draw the mask and drag buttons
     */
    private Paint mPaint = null;

    /**
     * The bitmap to be displayed
     */
    private Bitmap mBitmap = null;

    /**
     * The image view's base matrix
     */
    private Matrix mBaseMatrix = new Matrix();

    /**
     * A matrix for coordinate offset
     */
    private Matrix mOffsetMatrix = new Matrix();

    /**
     * The display matrix of the image
     */
    private Matrix mDisplayMatrix = new Matrix();

    /**
     * The image view's zoom matrix
     */
    private Matrix mZoomMatrix = new Matrix();

    /**
     * The matrix for rotating
     */
    private Matrix mRotateMatrix = new Matrix();

    /**
     * A transformed matrix
     */
    private Matrix mTransMatrix = new Matrix();

    /**
     * The drag image in horizontal direction
     */
    private Drawable mResizeDrawableWidth = null;

    /**
     * The drag image in vertical direction
     */
    private Drawable mResizeDrawableHeight = null;

    /**
     * A runnable that is executed inside onLayout()
     */
    private Runnable mOnLayoutRunnable = null;

    /**
     * Indicates that whether zooming or moving is in progress. Possible values:
     * 0, 1 and 2.
     *
     * 0: neither zoom nor move is in progress 1: move is in progress 2: zoom is
     * in progress
     */
    private int mTouchMode = 0;

    /**
     * The touch's starting location point
     */
    private PointF mTouchStart = new PointF();

    /**
     * The touch's mid point
     */
    private PointF mMidStart = new PointF();

    /**
     * The previous distance between two clicked points.
     */
    private float mOldDist = 0;

    /**
     * The latest distance between two clicked points.
     */
    private float mNewDist = 0f;

    /**
     * The current's zoom ratio
     */
    private float mScale = SCALE_RATIO;

    // The recognition region that will be rotated.
    public Rect mRecogRect = new Rect();


    public SelectImage(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        // Requests match-parent size in both directions.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The working rectangles are allocated once here and later only overwritten with set(),
        // mapRect() or field assignments.
        mPaint = new Paint();
        mMaskRect = new RectF();
        mClipRect = new RectF();
        mTransClipRect = new RectF();
        mTransBmpRect = new RectF();
        mBmpRect = new RectF();

        mMaskColor = getResources().getColor(R.color.select_image_mask);
        mFrameColor = getResources().getColor(R.color.select_image_frame);

        // The width handle is drawn on the left and right edges, and the height handle on the top
        // and bottom edges.
        mResizeDrawableWidth = getResources().getDrawable(R.drawable.select_drag_width);
        mResizeDrawableHeight = getResources().getDrawable(R.drawable.select_drag_height);

        // Rotate the image based on the card's image direction
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        // The starting rotation is the stored direction in quarter turns times 90, so a direction
        // of 3 gives 270. When Global.mPhotoMode is 2000 the recognition info supplies it: the
        // rear direction when mSourceType is 2, the front direction otherwise. Any other mode uses
        // the card's mPhotoDirection.
        if (Global.mPhotoMode == 2000) {
            if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2)
                mRotateDegree = (ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection * 90);
            else
                mRotateDegree = (ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection * 90);
        }
        else
            mRotateDegree = (ptrCardModel.mWCCardInfo.mPhotoDirection * 90);
    }

    /**
     * Get the correct rotate degree of the crop image
     * @return the rotate degree 
     */
    public int getRotate() {
        // Integer division turns degrees back into quarter turns, so 270 gives 3. The onLayout
        // runnable passes this to setImage, which multiplies by 90 again, so the rotation survives
        // a relayout. A value that is not a multiple of 90 loses its remainder.
        return (mRotateDegree / 90);
    }

    /**
     * Does its work only on changed layouts. On the first one mViewWidth and mViewHeight are still
     * -1, so a replay runnable is created unless one is already pending, such as one stored by a
     * setImage call made before the view had a size.
     */
    @Override
    protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
        super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);

        if (aChanged) {
            int w = aRight - aLeft;
            int h = aBottom - aTop;

            // A new size in both dimensions schedules a full setImage on the current mBitmap. A
            // change in only one dimension does not, and then only the base matrix below is
            // refitted. The runnable reads mBitmap when it runs, not when it is built.
            if (mViewWidth != w && mViewHeight != h && mOnLayoutRunnable == null) {
                mOnLayoutRunnable = new Runnable() {
                    public void run() {
                        setImage(mBitmap, getRotate());
                        if (Global.mPhotoMode == 2000) {
                            SelectImageActivity.onInitZoom();
                        }
                    }
                };
            }

            // The size is stored before the runnable runs because the zoom and rotate paths pivot
            // on mViewWidth/2 and mViewHeight/2.
            mViewWidth = aRight - aLeft;
            mViewHeight = aBottom - aTop;
            Runnable r = mOnLayoutRunnable;

            // The field is cleared first so the runnable runs only once. A runnable deferred by
            // setImage, carrying its own bitmap and direction, takes priority because no second
            // one is built while it is pending.
            if (r != null) {
                mOnLayoutRunnable = null;
                r.run();
            }

            // Refits mBaseMatrix with the rotation-aware overload after every changed layout. This
            // replaces the fit that setImage made with the two-argument overload.
            if (mBitmap != null) {
                setBaseMatrix(mBitmap, mRotateDegree, mBaseMatrix);
            }
        }
    }

    /**
     * Draws in layers: the background color, the bitmap through the display matrix, four mask
     * bands around the clip rectangle, a 2-pixel frame, then the handles while a corner drag is
     * active. While mBitmap is null only the background is drawn.
     */
    public void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);

        // Runs before any drawing, so every frame is snapped against the view edges. The
        // correction is posted onto mOffsetMatrix and therefore persists; a zoomIn, which skips
        // centering, is corrected here.
        centerImage(true, true);

        int uiWidth = aCanvas.getWidth();
        int uiHeight = aCanvas.getHeight();
        // A copy is mapped so mClipRect stays in bitmap pixels. mapRect gives the axis-aligned
        // bounds, so under a quarter-turn rotation the screen rectangle has the clip's width and
        // height swapped.
        RectF mapRect = new RectF(mClipRect);
        getImageViewMatrix().mapRect(mapRect);

        aCanvas.drawColor(getResources().getColor(R.color.new_select_image_view_background_color));

        if (mBitmap != null) {
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

            if (!mBitmap.isRecycled()) {
                aCanvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
            }

            // The four mask bands lie above the clip, left of it, right of it and below it. The
            // side bands and the bottom band use +1 so that they meet the frame, which reaches
            // right+1 and bottom+1.
            mPaint.setColor(mMaskColor);
            mMaskRect.set(0.0f, 0.0f, uiWidth, mapRect.top);
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(0.0f, mapRect.top, mapRect.left, mapRect.bottom + 1);
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(mapRect.right + 1, mapRect.top, uiWidth, mapRect.bottom + 1);
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(0.0f, mapRect.bottom + 1, uiWidth, uiHeight);
            aCanvas.drawRect(mMaskRect, mPaint);

            // Draw the surrounding rectangle
            mPaint.setColor(mFrameColor);
            // Frame edges are 2 pixels thick. The top band spans top to top+2, the left band
            // starts below it at top+2, and the right and bottom bands reach right+1 and bottom+1
            // so the corners close.
            mMaskRect.set(mapRect.left, mapRect.top, mapRect.right + 1, mapRect.top + 2);
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(mapRect.left, mapRect.top + 2, mapRect.left + 2, mapRect.bottom - 1);
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(mapRect.right - 1, mapRect.top, mapRect.right + 1, mapRect.bottom - 1);
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(mapRect.left, mapRect.bottom - 1, mapRect.right + 1, mapRect.bottom + 1);
            aCanvas.drawRect(mMaskRect, mPaint);

            // Handles are drawn only for corner drags 1 to 4; a move (0) or a pan or idle state
            // (-1) shows none. Each corner shows the handles of its two adjoining edges: 1 gives
            // right and top, 2 gives left and top, 3 gives left and bottom, and 4 gives right and
            // bottom.
            if (mDragType > 0) {
                int l = (int) mapRect.left + 1;
                int r = (int) mapRect.right + 1;
                int t = (int) mapRect.top + 4;
                int b = (int) mapRect.bottom + 3;
                int halfWidth = mResizeDrawableWidth.getIntrinsicWidth() / 2;
                int halfHeight = mResizeDrawableWidth.getIntrinsicHeight() / 2;
                int halfHeightHeight = mResizeDrawableHeight.getIntrinsicHeight() / 2;
                int halfWidthWidth = mResizeDrawableHeight.getIntrinsicWidth() / 2;
                // Edge midpoints use truncated ints. For example, left 100.7 and right 301.2 give
                // 100 + (301 - 100) / 2 = 200. Each handle is centered on its edge's midpoint, and
                // the top and bottom handles are offset down by 4 and 3 pixels through t and b.
                int midtion_x = (int) mapRect.left + ((int) mapRect.right - (int) mapRect.left) / 2;
                int midtion_y = (int) mapRect.top + ((int) mapRect.bottom - (int) mapRect.top) / 2;

                if (mDragType == 2 || mDragType == 3) {
                    // Left
                    mResizeDrawableWidth.setBounds(l - halfWidth, midtion_y - halfHeight, l + halfWidth, midtion_y + halfHeight);
                    mResizeDrawableWidth.draw(aCanvas);
                }
                if (mDragType == 1 || mDragType == 4) {
                    // Right
                    mResizeDrawableWidth.setBounds(r - halfWidth, midtion_y - halfHeight, r + halfWidth, midtion_y + halfHeight);
                    mResizeDrawableWidth.draw(aCanvas);
                }
                if (mDragType == 1 || mDragType == 2) {
                    // Top
                    mResizeDrawableHeight.setBounds(midtion_x - halfWidthWidth, t - halfHeightHeight, midtion_x + halfWidthWidth,
                            t + halfHeightHeight);
                    mResizeDrawableHeight.draw(aCanvas);
                }
                if (mDragType == 3 || mDragType == 4) {
                    // Bottom
                    mResizeDrawableHeight.setBounds(midtion_x - halfWidthWidth, b - halfHeightHeight, midtion_x + halfWidthWidth,
                            b + halfHeightHeight);
                    mResizeDrawableHeight.draw(aCanvas);
                }
            }
        }
    }

    /**
     * This is the method for use to set values in the base matrix
     *
     * @param aBitmap The image to be transformed
     * @param aRotateDir Indicates what kind of rotation to be made
     * @param aMatrix An image view matrix that will be modified
     */
    private void setBaseMatrix(Bitmap aBitmap, int aRotateDir, Matrix aMatrix) {
        // Fits the bitmap inside the view as it will look after rotation: at 90 or 270 degrees the
        // bitmap's width and height are swapped before the smaller scale is taken. Example: a
        // 1000x800 view and a 1600x1200 bitmap at 90 degrees give width 1200 and height 1600,
        // scales 0.833 and 0.5, so 0.5.
        float deltaX = 0, deltaY = 0;
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width, height;

        if (aRotateDir == 90 || aRotateDir == 270) {
            width = aBitmap.getHeight();
            height = aBitmap.getWidth();
        }
        else {
            width = aBitmap.getWidth();
            height = aBitmap.getHeight();
        }

        float widthScale = viewWidth / width;
        float heightScale = viewHeight / height;
        float scale = Math.min(widthScale, heightScale);

        aMatrix.reset();
        aMatrix.setScale(scale, scale);

        // The unrotated scaled bitmap is then centered on the view. In the example it maps to
        // 800x600, so deltaX = (1000-800)/2 = 100 and deltaY = (800-600)/2 = 100. Because
        // mRotateMatrix pivots on the view center, the rotated image stays centered.
        RectF mapRect = new RectF(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
        aMatrix.mapRect(mapRect);

        width = mapRect.width();
        height = mapRect.height();

        // An image narrower than the view is centered. Otherwise a gap on the left is closed by
        // moving left, or a gap on the right by moving right. Right after setScale the left edge
        // is 0, so only the centering branch can change anything here.
        if (width < viewWidth) {
            // deltaX = viewWidth / 2 - width / 2 - mapRect.left
            deltaX = (viewWidth - width) / 2 - mapRect.left;
        }
        else if (mapRect.left > 0) {
            deltaX = -mapRect.left;
        }
        else if (mapRect.right < viewWidth) {
            deltaX = viewWidth - mapRect.right;
        }

        // The same rules apply vertically; deltaY stays 0 when the image already fills the height
        // exactly.
        if (height < viewHeight) {
            // deltaY = viewHeight / 2 - height / 2 - mapRect.top
            deltaY = (viewHeight - height) / 2 - mapRect.top;
        }
        else if (mapRect.top > 0) {
            deltaY = -mapRect.top;
        }
        else if (mapRect.bottom < viewHeight) {
            deltaY = getHeight() - mapRect.bottom;
        }

        aMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Points go through the base fit, then rotation, then zoom, then pan offset, because
     * postConcat appends each matrix after the ones before it. The same mDisplayMatrix object is
     * returned and rebuilt on every call, so a caller keeping it sees later changes. onTouchEvent
     * copies its inverse into mTransMatrix before editing rectangles.
     */
    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mRotateMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

    /**
     * This method is used to adjust the position of the image.
     *
     * @param aHorizontal Indicates whether to adjust the horizontal position
     * @param aVertical Indicates whether to adjust the vertical position
     */
    private void centerImage(boolean aHorizontal, boolean aVertical) {
        // Measures the bitmap through the full display matrix and posts a translation that removes
        // empty space. A dimension smaller than the view is centered; a larger one has a gapped
        // edge pulled back to the view border. Example: mapped width 1200 in a 1000-pixel view
        // with left at 50 gives deltaX = -50. Mapped width 800 with left at 150 gives (1000-800)/2
        // - 150 = -50.
        if (mBitmap != null) {
            float deltaX = 0, deltaY = 0;
            float width = mBitmap.getWidth();
            float height = mBitmap.getHeight();

            RectF mapRect = new RectF(0, 0, width, height);
            getImageViewMatrix().mapRect(mapRect);
            width = mapRect.width();
            height = mapRect.height();

            if (aHorizontal) {
                int viewWidth = getWidth();

                if (width < viewWidth) {
                    // deltaX = viewWidth / 2 - width / 2 - mapRect.left
                    deltaX = (viewWidth - width) / 2 - mapRect.left;
                }
                else if (mapRect.left > 0) {
                    deltaX = -mapRect.left;
                }
                else if (mapRect.right < viewWidth) {
                    deltaX = viewWidth - mapRect.right;
                }
            }

            if (aVertical) {
                int viewHeight = getHeight();

                if (height < viewHeight) {
                    // deltaY = viewHeight / 2 - height / 2 - mapRect.top
                    deltaY = (viewHeight - height) / 2 - mapRect.top;
                }
                else if (mapRect.top > 0) {
                    deltaY = -mapRect.top;
                }
                else if (mapRect.bottom < viewHeight) {
                    deltaY = getHeight() - mapRect.bottom;
                }
            }

            // Posting onto mOffsetMatrix adds to earlier pans instead of replacing them; the reset
            // in setImage is the only place that clears it.
            mOffsetMatrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * This method gives the corresponding value of the clip rectangle.
     */
    public void rotateCoordinate() {
        // Builds the default clip rectangle in bitmap pixels and expects mBitmap and mBmpRect to
        // be set, as setImage arranges before calling checkClipRect. Bitmaps under 128 pixels in
        // both dimensions get a clip covering the whole bitmap.
        if (mBitmap.getWidth() < 128 && mBitmap.getHeight() < 128) {
            mClipRect.left = 0.0f;
            mClipRect.top = 0.0f;
            mClipRect.right = mBmpRect.width();
            mClipRect.bottom = mBmpRect.height();
        }
        else {
            // Gap is a sixth of the view's shorter side, measured in view pixels but applied to
            // bitmap coordinates. The default rectangle is 2*Gap wide and Gap high around the
            // bitmap center. Example: a 720x1080 view gives Gap 120, and a 1600x1200 bitmap then
            // gets left 680, top 540, right 920 and bottom 660.
            int width = (getWidth() < getHeight()) ? (getWidth()) : (getHeight());
            int Gap = ((1) * width) / 6;
            mClipRect.left = mBmpRect.width() / 2.0f - Gap;
            mClipRect.top = (mBmpRect.height() - Gap) / 2.0f;
            mClipRect.right = mBmpRect.width() / 2.0f + Gap;
            mClipRect.bottom = (mBmpRect.height() + Gap) / 2.0f;

            int iDirection = 0;
            boolean mIsPortCardImage = false;
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

            // The direction and portrait flag come from the recognition info only when
            // Global.mPhotoMode is 2000, using the rear side when mSourceType is 2. In other modes
            // mPhotoDirection is used and the portrait flag stays false.
            if (Global.mPhotoMode == 2000) {
                if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
                    iDirection = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
                    mIsPortCardImage = Global.ImagePreviewControl.mIsPortRearCardImage;
                }
                else {
                    iDirection = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
                    mIsPortCardImage = Global.ImagePreviewControl.mIsPortFrontCardImage;
                }
            }
            else
                iDirection = ptrCardModel.mWCCardInfo.mPhotoDirection;

            // A portrait card image is shifted back by one quarter turn
            if (mIsPortCardImage) {
                // For directions 0 to 3 the switch computes (d + 3) mod 4, so 2 becomes 1 and 0
                // becomes 3. Other values pass through unchanged.
                switch (iDirection) {
                case 0:
                    iDirection = 3;
                    break;
                case 1:
                    iDirection = 0;
                    break;
                case 2:
                    iDirection = 1;
                    break;
                case 3:
                    iDirection = 2;
                    break;
                default:
                    break;
                }
            }
            
            // Directions 1 and 3 swap the shape to Gap wide and 2*Gap high around the center.
            // Direction 2 repeats the default shape, and direction 0 keeps it.
            if (iDirection == 1) {
                mClipRect.left = ((mBmpRect.width() - Gap) / 2.0f);
                mClipRect.top = mBmpRect.height() / 2.0f - Gap;
                mClipRect.right = (mBmpRect.width() + Gap) / 2.0f;
                mClipRect.bottom = mBmpRect.height() / 2.0f + Gap;
            }
            else if (iDirection == 2) {
                mClipRect.left = mBmpRect.width() / 2.0f - Gap;
                mClipRect.top = (mBmpRect.height() - Gap) / 2.0f;
                mClipRect.right = mBmpRect.width() / 2.0f + Gap;
                mClipRect.bottom = (mBmpRect.height() + Gap) / 2.0f;
            }
            else if (iDirection == 3) {
                mClipRect.left = (mBmpRect.width() - Gap) / 2.0f;
                mClipRect.top = mBmpRect.height() / 2.0f - Gap;
                mClipRect.right = (mBmpRect.width() + Gap) / 2.0f;
                mClipRect.bottom = mBmpRect.height() / 2.0f + Gap;
            }
        }
    }

    /**
     * This method is used to check whether the clip rectangle exists within the
     * valid range.
     */
    private void checkClipRect() {
        // Because it starts with rotateCoordinate, every call discards the current rectangle and
        // rebuilds the default before checking it. Edges outside mBmpRect are pulled to the bitmap
        // border. The rectangle is then cut to a square of its shorter side, anchored at its
        // top-left. A rectangle already inside the bitmap is left as the default.
        rotateCoordinate();

        if (!mBmpRect.contains(mClipRect)) {
            if (mClipRect.left < mBmpRect.left || mClipRect.left > mBmpRect.right) {
                mClipRect.left = mBmpRect.left;
            }

            if (mClipRect.top < mBmpRect.top || mClipRect.top > mBmpRect.bottom) {
                mClipRect.top = mBmpRect.top;
            }

            if (mClipRect.right > mBmpRect.right || mClipRect.right < mBmpRect.left) {
                mClipRect.right = mBmpRect.right;
            }

            if (mClipRect.bottom > mBmpRect.bottom || mClipRect.bottom < mBmpRect.top) {
                mClipRect.bottom = mBmpRect.bottom;
            }

            // The width of the clip rectangle is set equal to the height (i.e., size).
            float size = Math.min(mClipRect.width(), mClipRect.height());
            // Example: a 1200x1800 view gives Gap 200, and a 300x1000 bitmap at direction 0 gets
            // left -50, right 350, top 400, bottom 600. Left clamps to 0 and right to 300, giving
            // 300x200. The size of 200 then makes right 200 and bottom 600.
            mClipRect.right = mClipRect.left + size;
            mClipRect.bottom = mClipRect.top + size;
        }
    }

    /**
     * This is the method for use when performing drag events: the size of the clip rectangle should not change.
     * Only readjust the offset if the clip rectangle overlaps the image view rectangle.
     */
    private void adjustClipRect() {
        // Used after a move or resize, it shifts the rectangle back inside mBmpRect by whole
        // offsets, so its size never changes. Left is checked before right and top before bottom,
        // so a rectangle wider or taller than the bitmap ends aligned to the right or bottom edge
        // with its left or top still outside.
        if (!mBmpRect.contains(mClipRect)) {
            if (mClipRect.left < mBmpRect.left) {
                mClipRect.offset(mBmpRect.left - mClipRect.left, 0);
            }

            if (mClipRect.top < mBmpRect.top) {
                mClipRect.offset(0, mBmpRect.top - mClipRect.top);
            }

            if (mClipRect.right > mBmpRect.right) {
                mClipRect.offset(mBmpRect.right - mClipRect.right, 0);
            }

            if (mClipRect.bottom > mBmpRect.bottom) {
                mClipRect.offset(0, mBmpRect.bottom - mClipRect.bottom);
            }
        }
    }

    /**
     * Zoom in the image by a zooming ratio of SCALE_RATIO :1.
     *
     * @return True on success and false on failure
     */
    public boolean doZoomIn() {
        // Each call doubles the zoom around the view center, so two calls give 4x on top of the
        // base fit.
        return zoomIn(SCALE_RATIO);
    }

    /**
     * Zoom out the image by a zooming ratio of 1 : SCALE_RATIO.
     *
     * @return True on success and false on failure
     */
    public boolean doZoomOut() {
        return zoomOut(SCALE_RATIO);
    }

    /**
     * This method is to set the surface to zoom in with a zooming ratio of 100 * (aRate - 1) percentage.
     *
     * @param aRate Indicates how much to zooming ratio to be scaled.
     * @return True on success and false on failure
     */
    protected boolean zoomIn(float aRate) {
        // Scales about the center recorded in onLayout, not about a touch point. Button zooms
        // change mZoomMatrix directly and leave mScale alone, so the next pinch step, which
        // rebuilds mZoomMatrix from mScale, drops them. Without a bitmap nothing changes and false
        // is returned. Centering is left to the next onDraw.
        boolean result = false;

        if (mBitmap != null) {
            mZoomMatrix.postScale(aRate, aRate, (float) mViewWidth / 2, (float) mViewHeight / 2);
            invalidate();
            result = true;
        }

        return result;
    }

    /**
     * This method is to set the surface to zoom out with a zooming ratio of 100 * (1 - 1 / aRate) percentage.
     *
     * @param aRate Indicates how much to zooming ratio to be scaled.
     * @return True on success and false on failure
     */
    protected boolean zoomOut(float aRate) {
        // Dividing by aRate undoes one zoomIn of the same rate. The image is re-centered at once
        // because shrinking can open gaps at the view edges. No lower limit is applied here,
        // unlike the 1-to-4 clamp used in pinch zooming.
        boolean result = false;

        if (mBitmap != null) {
            mZoomMatrix.postScale(1 / aRate, 1 / aRate, (float) mViewWidth / 2, (float) mViewHeight / 2);
            centerImage(true, true);
            invalidate();
            result = true;
        }

        return result;
    }

    /**
     * This is the method for use to set values in the base matrix.
     *
     * @param aBitmap An image to be transformed
     * @param aMatrix An image view matrix that will be modified
     */
    private void setBaseMatrix(Bitmap aBitmap, Matrix aMatrix) {
        // Instead of swapping the bitmap's dimensions, this overload swaps the view's, then fits
        // and centers the bitmap inside that swapped box. Example: a 1000x800 view at 90 degrees
        // gives a box 800 wide and 1000 high. A 1600x1200 bitmap then gets scale min(0.5, 0.833) =
        // 0.5 and translation (0, 200). setImage and rotateTo use this overload; setRotateTo and
        // onLayout use the three-argument one.
        float viewWidth, viewHeight, w, h;

        if (mRotateDegree == 90 || mRotateDegree == 270) {
            viewWidth = getHeight();
            viewHeight = getWidth();
        }
        else {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

        w = viewWidth / aBitmap.getWidth();
        h = viewHeight / aBitmap.getHeight();
        float scale = Math.min(w, h);

        float translateTransform_x = ((viewWidth - aBitmap.getWidth() * scale) / 2);
        float translateTransform_y = ((viewHeight - aBitmap.getHeight() * scale) / 2);

        aMatrix.reset();
        aMatrix.setScale(scale, scale);
        aMatrix.postTranslate(translateTransform_x, translateTransform_y);
    }

    /**
     * Used to set the corresponding image to be displayed with the specified rotation direction.
     *
     * @param aBitmap An image to be transformed
     * @param aRotateDirection Indicates what kind of rotation to be made
     */
    public void setImage(final Bitmap aBitmap, final int aRotateDirection) {
        // Works only once the view has a size; before that the call is deferred. When a different
        // bitmap is passed, the previously held one is recycled, so it must not be used
        // afterwards. Passing the same object keeps it.
        if (getWidth() > 0 && getHeight() > 0) {
            mRotateDegree = aRotateDirection * 90;

            // Free the bitmap resources
            if (mBitmap != aBitmap) {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }

                mBitmap = aBitmap;
            }

            // A null bitmap clears only the base fit. Offset, rotation, zoom and the clip
            // rectangle keep their values, and onDraw then draws only the background.
            if (aBitmap == null) {
                mBaseMatrix.reset();
            }
            else {
                setBaseMatrix(aBitmap, mBaseMatrix);

                // Pan offset and rotation restart from identity, but mZoomMatrix and mScale are
                // kept, so an earlier zoom still applies to the new image.
                mOffsetMatrix.reset();
                mRotateMatrix.reset();

                // mBmpRect is the bitmap's own pixel rectangle and bounds every later clip
                // adjustment.
                mBmpRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

                // The clip rectangle is rebuilt from defaults here and again after the rotation,
                // so each setImage call discards any adjustment made by the user.
                checkClipRect();

                // A nonzero angle makes setRotateTo replace the base fit with the rotation-aware
                // one and rotate about the view center. At 0 degrees the fit made above stays.
                if (mRotateDegree != 0) {
                    setRotateTo(mRotateDegree);
                }

                checkClipRect();

                invalidate();
            }
        }
        else {
            // Only the first call made before layout is kept; later calls while one is pending are
            // dropped. When the runnable runs from onLayout, it also calls
            // SelectImageActivity.onInitZoom if Global.mPhotoMode is 2000.
            if (mOnLayoutRunnable == null) {
                mOnLayoutRunnable = new Runnable() {
                    public void run() {
                        setImage(aBitmap, aRotateDirection);
                        if (Global.mPhotoMode == 2000) {
                            SelectImageActivity.onInitZoom();
                        }
                    }
                };
            }
        }
    }

    /**
     * This method is to set the image to be of the specified rotation direction. The rotation center is the center point of the image view.
     *
     * @param aDegree The image rotation degree
     */
    public void setRotateTo(int aDegree) {
        // Sets an absolute angle in degrees, but postRotate adds onto mRotateMatrix, so it depends
        // on callers resetting that matrix first, as setImage does. With no bitmap or a zero
        // angle, mRotateDegree is set to 0 and the matrices are left unchanged.
        if (mBitmap != null && aDegree != 0) {
            mRotateDegree = aDegree;
            setBaseMatrix(mBitmap, aDegree, mBaseMatrix);

            mRotateMatrix.postRotate(aDegree, (float) mViewWidth / 2, (float) mViewHeight / 2);

            centerImage(true, true);
            invalidate();
        }
        else {
            mRotateDegree = 0;
        }
    }

    /**
     * Rotate the image by certain degrees. The rotation center is the center point of the image view.
     *
     * @param aDegree The image rotation degree
     */
    public void rotateTo(int aDegree) {
        // Turns by a relative angle and wraps with % 360: from 270, a step of 180 gives 450 % 360
        // = 90. Java's remainder keeps the sign, so from 0 a step of -90 stores -90. The rotation
        // is added onto mRotateMatrix about the view center. A zero step sets mRotateDegree to 0
        // while the matrices stay as they are.
        if (mBitmap != null && aDegree != 0) {
            mRotateDegree = (mRotateDegree + aDegree) % 360;
            setBaseMatrix(mBitmap, mBaseMatrix);

            mRotateMatrix.postRotate(aDegree, (float) mViewWidth / 2, (float) mViewHeight / 2);

            centerImage(true, true);
            invalidate();
        }
        else {
            mRotateDegree = 0;
        }
    }

    /**
     * Get the bitmap whose edges are the specified recognition boundaries.
     *
     * @return the bitmap whose value is the selected recognition area
     */
    public Bitmap getClipBitmap() {
        Bitmap tempMap = null;

        try {
            // Crops mClipRect, truncated to whole pixels, out of mBitmap and applies the full
            // display matrix, so the piece comes out rotated and scaled as it appears on screen.
            // Any exception, such as one from a rectangle reaching past the bitmap, is printed and
            // null is returned, so callers must check for null.
            tempMap = Bitmap.createBitmap(mBitmap, (int) mClipRect.left, (int) mClipRect.top, (int) mClipRect.width(), (int) mClipRect.height(),
                    getImageViewMatrix(), true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return tempMap;
    }

    /**
     * Calculate the corresponding control point coordinates in the bitmap.
     * @param aRatio The ratio of the original image to the current image size.
     */
    public void computeRealCoordinate(int aRatio) {
        // Chooses the front or rear data by mSourceType regardless of Global.mPhotoMode. It then
        // scales mClipRect from bitmap pixels into the original image, turns it into the card's
        // stored orientation, and writes the result to mRecogRect.
        int iDirection = 0;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        boolean mIsPortCardImage = Global.ImagePreviewControl.mIsPortFrontCardImage;
        // ratio uses integer division, so fractions are dropped. aRatio 4 over a kernel ratio of 2
        // gives 2, but 3 over 2 gives 1. A kernel ratio above aRatio gives 0 and therefore an
        // all-zero mRecogRect.
        int ratio = aRatio / ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio;
        iDirection = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
        if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
            mIsPortCardImage = Global.ImagePreviewControl.mIsPortRearCardImage;
            ratio = aRatio / ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio;
            iDirection = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
        }

        // A portrait card image is shifted back by one quarter turn
        if (mIsPortCardImage) {
            // This is the same quarter-turn step back as in rotateCoordinate: (d + 3) mod 4 for
            // directions 0 to 3.
            switch (iDirection) {
            case 0:
                iDirection = 3;
                break;
            case 1:
                iDirection = 0;
                break;
            case 2:
                iDirection = 1;
                break;
            case 3:
                iDirection = 2;
                break;
            default:
                break;
            }
        }

        // When Global.mEditorMode is 1, the region is taken as it is, without rotation.
        if (Global.mEditorMode == 1) {
            iDirection = 0;
        }

        // Each direction maps the bitmap-space rectangle into another orientation. Example with
        // ratio 1, a 1600x1200 bitmap and clip (100, 200, 300, 400): direction 1 gives (1200-400,
        // 100, 1200-200, 300) = (800, 100, 1000, 300).
        if (iDirection == 1) {
            mRecogRect.left = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.bottom));
            mRecogRect.top = (int) (ratio * mClipRect.left);
            mRecogRect.right = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.top));
            mRecogRect.bottom = (int) (ratio * mClipRect.right);
        }
        else if (iDirection == 2) {
            // Direction 2 mirrors both axes. The same example gives (1600-300, 1200-400, 1600-100,
            // 1200-200) = (1300, 800, 1500, 1000).
            mRecogRect.left = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.right));
            mRecogRect.top = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.bottom));
            mRecogRect.right = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.left));
            mRecogRect.bottom = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.top));
        }
        else if (iDirection == 3) {
            // Direction 3 swaps the axes and mirrors the new vertical one. The example gives (200,
            // 1600-300, 400, 1600-100) = (200, 1300, 400, 1500).
            mRecogRect.left = (int) (ratio * mClipRect.top);
            mRecogRect.top = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.right));
            mRecogRect.right = (int) (ratio * mClipRect.bottom);
            mRecogRect.bottom = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.left));
        }
        else {
            // Its iDirection == 0;
            mRecogRect.left = (int) (ratio * mClipRect.left);
            mRecogRect.top = (int) (ratio * mClipRect.top);
            mRecogRect.right = (int) (ratio * mClipRect.right);
            mRecogRect.bottom = (int) (ratio * mClipRect.bottom);
        }
    }

    /**
     * Used to free any unreleased resources
     */
    public void release() {
        // Afterwards mBitmap is null, so onDraw draws only the background, zoom calls return
        // false, and ACTION_MOVE returns early. A later setImage can load a new bitmap without
        // recycling anything.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        mBitmap = null;
    }

    /**
     * This is used to obtain the proper drag action during the ACTION_DOWN
     * event and the specified clip rectangle value.
     *
     * @param aTransRect The clip rectangle
     * @param aX The touch's x-axis coordinate value
     * @param aY The touch's y-axis coordinate value
     * @return A specific constant that defines a drag-action.
     */
    private int dragType(RectF aTransRect, float aX, float aY) {
        // Classifies a touch, in view pixels, against the screen-space clip rectangle with a
        // 20-pixel tolerance. It returns 1 to 4 for the top-right, top-left, bottom-left and
        // bottom-right corner zones, 0 for a touch elsewhere inside the rectangle, and -1 outside
        // it.
        int result = 0;
        float chkgap = 20;
        // Each half-band runs from 20 pixels outside an edge to the rectangle's middle, so a point
        // within 20 pixels of the right edge in the upper half counts as top-right. Example for
        // (100, 100, 300, 200): (295, 120) gives 1, and (295, 150) gives 4 because 150 is not
        // below the middle. (200, 150) gives 0, and (400, 400) gives -1.
        boolean upLine = (aY >= aTransRect.top - chkgap && aY < aTransRect.top + aTransRect.height() / 2);
        boolean downLine = (aY >= aTransRect.bottom - aTransRect.height() / 2 && aY < aTransRect.bottom + chkgap);
        boolean leftLine = (aX >= aTransRect.left - chkgap && aX < aTransRect.left + aTransRect.width() / 2);
        boolean rightLine = (aX >= aTransRect.right - aTransRect.width() / 2 && aX < aTransRect.right + chkgap);

        // Corners are tested in this order. Where zones overlap, as on a rectangle smaller than
        // the tolerance, the first match wins.
        if ((Math.abs(aTransRect.right - aX) < chkgap && upLine) || (Math.abs(aTransRect.top - aY) < chkgap && rightLine)) { // Top-right corner
            result = 1;
        }
        else if ((Math.abs(aTransRect.left - aX) < chkgap && upLine) || (Math.abs(aTransRect.top - aY) < chkgap && leftLine)) { // Top-left corner
            result = 2;
        }
        else if ((Math.abs(aTransRect.left - aX) < chkgap && downLine) || (Math.abs(aTransRect.bottom - aY) < chkgap && leftLine)) { // Bottom-left corner
            result = 3;
        }
        else if ((Math.abs(aTransRect.right - aX) < chkgap && downLine) || (Math.abs(aTransRect.bottom - aY) < chkgap && rightLine)) { // Bottom-right corner
            result = 4;
        }
        else if (aTransRect.contains((int) aX, (int) aY)) {
            // Just as is.
        }
        else {
            result = -1;
        }

        return result;
    }

    /**
     * Handles moving and resizing the clip rectangle, panning the image and pinch zooming.
     */
    public boolean onTouchEvent(MotionEvent aMotionEvent) {
        // Every event first refreshes the view-space copies of the bitmap and clip rectangles and
        // the inverse display matrix. Edits below therefore work in screen pixels and are mapped
        // back into bitmap pixels. The method always returns true, which keeps the rest of the
        // gesture coming to this view.
        boolean result = true;
        int posX = (int) aMotionEvent.getX();
        int posY = (int) aMotionEvent.getY();

        mTransBmpRect.set(mBmpRect);
        getImageViewMatrix().mapRect(mTransBmpRect);
        mTransClipRect.set(mClipRect);
        getImageViewMatrix().mapRect(mTransClipRect);
        getImageViewMatrix().invert(mTransMatrix);

        float deltaTmp;
        int deltaX, deltaY, deltaXTmp, deltaYTmp, zoomscaleValue = 10;
        RectF mapRect;
        Matrix imgVisMatrix;

        switch (aMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The drag type is fixed at the first touch and kept for the whole gesture. mTouchMode
            // 1 selects single-finger handling.
            mDragType = dragType(mTransClipRect, posX, posY);
            mLastXTouchPos = posX;
            mLastYTouchPos = posY;

            mOldDist = CommonUtility.getSpacing(aMotionEvent);
            mTouchStart.set(aMotionEvent.getX(), aMotionEvent.getY());
            mTouchMode = 1;
            break;

        // A second finger switches to pinch mode only if the spacing exceeds zoomscaleValue (10).
        // mMidStart is taken once here and serves as the horizontal zoom pivot for the rest of the
        // pinch.
        case MotionEvent.ACTION_POINTER_DOWN: // Another finger touches the screen
            mOldDist = CommonUtility.getSpacing(aMotionEvent);
            CommonUtility.getMidPoint(mMidStart, aMotionEvent);

            if (mOldDist > zoomscaleValue) {
                // Multi-touch mode
                mTouchMode = 2;
            }
            break;

        // Lifting any finger ends both modes and sets mDragType to -1, which hides the handles in
        // onDraw. Lifting one finger of a pinch therefore stops all handling until the next
        // ACTION_DOWN.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mTouchMode = 0;
            if (mDragType >= 0) {
                mDragType = -1;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // Without a bitmap the event returns here, skipping the invalidate at the end.
            if (mBitmap == null) {
                return result;
            }

            if (mTouchMode == 1) {
                // A stored -1 is treated as no previous position and gives a zero delta. The
                // position is then updated, so each move uses only the change since the last
                // event.
                if (mLastXTouchPos == -1) {
                    deltaX = 0;
                    deltaY = 0;
                }
                else {
                    deltaX = posX - mLastXTouchPos;
                    deltaY = posY - mLastYTouchPos;
                }

                mLastXTouchPos = posX;
                mLastYTouchPos = posY;

                // Outside the rectangle the finger pans the image, but only while the displayed
                // image exceeds the view in width or height. centerImage then pulls back any edge
                // dragged inward.
                if (mDragType == -1) {
                    if (deltaX != 0 || deltaY != 0) {
                        mapRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                        imgVisMatrix = getImageViewMatrix();
                        imgVisMatrix.mapRect(mapRect);
                        if ((mapRect.width() > getWidth() || mapRect.height() > getHeight())) {
                            mOffsetMatrix.postTranslate(deltaX, deltaY);
                            centerImage(true, true);
                        }
                    }
                }
                else if (mDragType == 0) {
                    if (deltaX != 0 || deltaY != 0) {
                        mTransClipRect.offset(deltaX, deltaY);
                        mTransMatrix.mapRect(mClipRect, mTransClipRect);

                        adjustClipRect();
                    }
                }
                else if (mDragType >= 1) {
                    // Corner drags resize by moving the corner's two edges. The dominant axis of
                    // the finger motion decides between growing and shrinking. Both edges then
                    // move by the absolute deltas with tied signs, so width and height change by
                    // |dx| and |dy|. Equal magnitudes always shrink, because neither comparison
                    // holds.
                    if (deltaX != 0 || deltaY != 0) {
                        deltaXTmp = Math.abs(deltaX);
                        deltaYTmp = Math.abs(deltaY);

                        // Type 1, top-right: a mainly rightward or mainly upward motion grows the
                        // box, and anything else shrinks it. Example: dx = +6, dy = +2 is mainly
                        // rightward, so right moves +6 and top moves -2, even though the finger
                        // went down.
                        if (mDragType == 1) {
                            if ((deltaXTmp > deltaYTmp && deltaX > 0) || (deltaXTmp < deltaYTmp && deltaY < 0)) {
                                deltaX = deltaXTmp;
                                deltaY = -deltaYTmp;
                            }
                            else {
                                deltaX = -deltaXTmp;
                                deltaY = deltaYTmp;
                            }

                            mTransClipRect.right += deltaX;
                            mTransClipRect.top += deltaY;

                            // If the edges cross, the box is reset to 50 view pixels on both axes,
                            // measured from the opposite corner.
                            if (mTransClipRect.right < mTransClipRect.left || mTransClipRect.top > mTransClipRect.bottom) {
                                mTransClipRect.right = mTransClipRect.left + 50;
                                mTransClipRect.top = mTransClipRect.bottom - 50;
                            }

                            // Overshooting the bitmap's displayed right or top edge pulls both
                            // moving edges back by the same amount, so the correction shrinks
                            // width and height equally.
                            if (mTransClipRect.right > mTransBmpRect.right) {
                                deltaTmp = mTransClipRect.right - mTransBmpRect.right;
                                mTransClipRect.right -= deltaTmp;
                                mTransClipRect.top += deltaTmp;
                            }

                            if (mTransClipRect.top < mTransBmpRect.top) {
                                deltaTmp = mTransBmpRect.top - mTransClipRect.top;
                                mTransClipRect.right -= deltaTmp;
                                mTransClipRect.top += deltaTmp;
                            }
                        }
                        else if (mDragType == 2) {
                            // Type 2, top-left: a mainly leftward or upward motion grows the box
                            // by moving left and top outward; otherwise both move inward.
                            if ((deltaXTmp > deltaYTmp && deltaX < 0) || (deltaXTmp < deltaYTmp && deltaY < 0)) {
                                deltaX = -deltaXTmp;
                                deltaY = -deltaYTmp;
                            }
                            else {
                                deltaX = deltaXTmp;
                                deltaY = deltaYTmp;
                            }

                            mTransClipRect.left += deltaX;
                            mTransClipRect.top += deltaY;

                            // This is the same crossing reset and equal pullback as in type 1,
                            // checked against the displayed left and top edges.
                            if (mTransClipRect.left > mTransClipRect.right || mTransClipRect.top > mTransClipRect.bottom) {
                                mTransClipRect.left = mTransClipRect.right - 50;
                                mTransClipRect.top = mTransClipRect.bottom - 50;
                            }

                            if (mTransClipRect.left < mTransBmpRect.left) {
                                deltaTmp = mTransBmpRect.left - mTransClipRect.left;
                                mTransClipRect.left += deltaTmp;
                                mTransClipRect.top += deltaTmp;
                            }

                            if (mTransClipRect.top < mTransBmpRect.top) {
                                deltaTmp = mTransBmpRect.top - mTransClipRect.top;
                                mTransClipRect.left += deltaTmp;
                                mTransClipRect.top += deltaTmp;
                            }
                        }
                        else if (mDragType == 3) {
                            // Type 3, bottom-left: a mainly leftward or downward motion grows the
                            // box, with the same reset and pullback against the left and bottom
                            // edges.
                            if ((deltaXTmp > deltaYTmp && deltaX < 0) || (deltaXTmp < deltaYTmp && deltaY > 0)) {
                                deltaX = -deltaXTmp;
                                deltaY = deltaYTmp;
                            }
                            else {
                                deltaX = deltaXTmp;
                                deltaY = -deltaYTmp;
                            }

                            mTransClipRect.left += deltaX;
                            mTransClipRect.bottom += deltaY;

                            if (mTransClipRect.left > mTransClipRect.right || mTransClipRect.bottom < mTransClipRect.top) {
                                mTransClipRect.left = mTransClipRect.right - 50;
                                mTransClipRect.bottom = mTransClipRect.top + 50;
                            }

                            if (mTransClipRect.left < mTransBmpRect.left) {
                                deltaTmp = mTransBmpRect.left - mTransClipRect.left;
                                mTransClipRect.left += deltaTmp;
                                mTransClipRect.bottom -= deltaTmp;
                            }

                            if (mTransClipRect.bottom > mTransBmpRect.bottom) {
                                deltaTmp = mTransClipRect.bottom - mTransBmpRect.bottom;
                                mTransClipRect.left += deltaTmp;
                                mTransClipRect.bottom -= deltaTmp;
                            }
                        }
                        else if (mDragType == 4) {
                            // Type 4, bottom-right: a mainly rightward or downward motion grows
                            // the box, with the same reset and pullback against the right and
                            // bottom edges.
                            if ((deltaXTmp > deltaYTmp && deltaX > 0) || (deltaXTmp < deltaYTmp && deltaY > 0)) {
                                deltaX = deltaXTmp;
                                deltaY = deltaYTmp;
                            }
                            else {
                                deltaX = -deltaXTmp;
                                deltaY = -deltaYTmp;
                            }

                            mTransClipRect.right += deltaX;
                            mTransClipRect.bottom += deltaY;

                            if (mTransClipRect.right < mTransClipRect.left || mTransClipRect.bottom < mTransClipRect.top) {
                                mTransClipRect.right = mTransClipRect.left + 50;
                                mTransClipRect.bottom = mTransClipRect.top + 50;
                            }

                            if (mTransClipRect.right > mTransBmpRect.right) {
                                deltaTmp = mTransClipRect.right - mTransBmpRect.right;
                                mTransClipRect.right -= deltaTmp;
                                mTransClipRect.bottom -= deltaTmp;
                            }

                            if (mTransClipRect.bottom > mTransBmpRect.bottom) {
                                deltaTmp = mTransClipRect.bottom - mTransBmpRect.bottom;
                                mTransClipRect.right -= deltaTmp;
                                mTransClipRect.bottom -= deltaTmp;
                            }
                        }

                        // The edited view-space rectangle is mapped back into bitmap pixels and
                        // then nudged inside mBmpRect without resizing.
                        mTransMatrix.mapRect(mClipRect, mTransClipRect);
                        adjustClipRect();
                    }
                }
            }
            else if (mTouchMode == 2) {
                // A pinch step is applied only when the spacing is above 10 and has changed by
                // more than 10 since the last applied step. mOldDist advances only then, so small
                // moves add up until they pass the threshold.
                mNewDist = CommonUtility.getSpacing(aMotionEvent);
                deltaTmp = Math.abs(mNewDist - mOldDist);

                if (mNewDist > zoomscaleValue && deltaTmp > zoomscaleValue) {
                    // Get the scale factor
                    float scale = mNewDist / mOldDist;
                    // The ratio is added to mScale rather than multiplied into it: spacing going
                    // from 200 to 260 gives 1.3, so mScale 2.0 becomes 2.3. mScale starts at
                    // SCALE_RATIO, 2.0, even though mZoomMatrix starts as identity. The result is
                    // clamped to the range 1 to 4.
                    mScale += (scale - 1);

                    if (mScale > 4) {
                        mScale = 4;
                    }

                    if (mScale < 1) {
                        mScale = 1;
                    }

                    // mZoomMatrix is rebuilt from mScale alone, pivoting on the gesture's starting
                    // midpoint x and the view's vertical center. This discards any zoom from
                    // doZoomIn or doZoomOut.
                    mZoomMatrix.reset();
                    mZoomMatrix.postScale(mScale, mScale, mMidStart.x, getHeight() / 2);
                    mOldDist = mNewDist;
                }
            }

            break;
        default:
            break;
        }

        // Redraws after every handled event so the mask, frame and handles follow the finger.
        invalidate();

        return result;
    }
}
