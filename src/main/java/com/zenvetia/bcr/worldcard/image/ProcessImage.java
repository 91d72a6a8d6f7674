/*
 * Shows a bitmap scaled to fit the view and lets the user drag the four corner handles of a
 * quadrilateral selection over it, with a magnifier popup during drags and an optional sweeping
 * highlight band while processing runs. setImage fits the bitmap through setBaseMatrix, which
 * fixes the scale, the on-screen offset and the rectangle the handles may move in, and places the
 * corners from stored bitmap-space points. If the view has no size yet, the call is parked and
 * replayed from onLayout. onDraw paints the image, band, lines and handles and refreshes each
 * handle's hit rectangle. onTouchEvent uses those rectangles to pick, move and clamp a corner,
 * then writes the corners back into bitmap coordinates.
 */
package com.zenvetia.bcr.worldcard.image;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.ProcessImageActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;

/**
 * Two coordinate spaces meet here: view pixels, and bitmap pixels obtained from them by
 * subtracting mOffsetX/mOffsetY and dividing by mScale. The static STROKE_WIDTH is both the
 * fallback sweep step and the band paint's stroke width.
 */
public class ProcessImage extends RelativeLayout {
    /** 畫筆框線粗度 */
    private static int STROKE_WIDTH = 25;
    /** 放大鏡縮放比 */
    private static final int SCALE = 2;
    /** 放大鏡半徑 */
    private static final int RADIUS = 55;
	/**
	 * Last laid-out size. Starting at -1 makes the first layout that reports a change also count
	 * as a size change, so a refit is queued then.
	 */
	private int mViewWidth = -1, mViewHeight = -1;
	/** 移動框定義，０為null，１為左上角，２為右上角，３為左下角，４為右下角 */
	private int mDragType = 0;
	/** 框線Paint */
	private Paint mLinePaint = null;
	/** 原圖Bitmap */
	private Bitmap mBitmap = null;
	/** 倍率相關 */
	private Matrix mBaseMatrix = null, mDisplayMatrix = null;
	/**
	 * Pending setImage call, set when an image arrives before the view has a size or when the size
	 * changes. Only the first parked call is kept, because setImage stores one only while this is
	 * null. onLayout clears it before running it, so a call that defers again can park a new one.
	 */
	private Runnable mOnLayoutRunnable = null;
	/** 選取框範圍 */
	private Rect mRectLeftTop = null, mRectRightTop = null, mRectLeftBottom = null,
		mRectRightBottom = null;
	/** 顯示框範圍 */
	private Rect mShowRectLeftTop = null, mShowRectRightTop = null, mShowRectLeftBottom = null,
	mShowRectRightBottom = null;
	/** 選取點可移動的範圍 */
	private Rect mLimitedRect = new Rect();
	/** 選取框四個角的座標 */
	private Point mPointLeftTop = null, mPointRightTop = null, mPointLeftBottom = null,
		mPointRightBottom = null;
	/** 選取框四個角的顯示圖片 */
	private Drawable mDrawableLeftTop = null, mDrawableRightTop = null, mDrawableLeftBottom = null,
		mDrawableRightBottom = null;
	/** 原圖上選取的點 */
	private int[] mDefalutPoint = null;
	/** 原圖ｘ軸移動距離 */
	private int mOffsetX = 0;
	/** 原圖ｙ軸移動距離 */
	private int mOffsetY = 0;
	/** 原圖縮小比例 */
	private float mScale = 0.0f;

	/**
	 * When false, onDraw skips the lines and handles and also stops refreshing the hit rectangles,
	 * so dragType keeps testing the positions from the last visible draw.
	 */
	private boolean mIsDrawableVisible = true;
	/**
	 * Content view of the magnifier popup; a new one is built each time showMagnifier finds no
	 * popup open.
	 */
	private ImageButton mMagnifier = null;
	/**
	 * Non-null only while a drag shows the magnifier. showMagnifier uses null to choose between
	 * creating and updating, and ACTION_UP dismisses and clears it.
	 */
	private PopupWindow mMagnifierPopupWindow = null;
	/**
	 * Copy of mBitmap enlarged by SCALE and rebuilt in setImage; the magnifier crops from it, so
	 * its view shows the image at twice its pixel size.
	 */
	private Bitmap mMagnifierBitmap = null;
	/**
	 * Read only by showMagnifier when it first places the popup; any value other than portrait
	 * takes the landscape placement.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Gradient for the current sweep frame, replaced every frame because its direction flips with
	 * mRepeat.
	 */
	private GradientDrawable mDrawable;
	/**
	 * Width in pixels of the drawn band, capped at 75 and raised to 5 when it comes out zero or
	 * negative.
	 */
	private int mAnimationWidth = 100;
	/**
	 * Sweep position: an offset from the image's left edge while the band moves right, but an
	 * absolute view x while it moves back left.
	 */
	private int mAnimationX = 0;
	/**
	 * False while the band moves right, true while it moves back left.
	 */
	private boolean mRepeat = false;
	/**
	 * Bitmap rendered from mDrawable for the last frame; it is recycled at the start of the next
	 * frame and in release.
	 */
	private Bitmap mAnimationBitmap = null;
	
    /**
     * Builds the shared line paint, the matrices and zeroed rectangles and points. Each corner
     * gets its own Drawable object from the same resource, so setBounds on one does not move the
     * others.
     */
    public ProcessImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.select_image_frame));
        mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);
        mBaseMatrix = new Matrix();
        mDisplayMatrix = new Matrix();
        
		mRectLeftTop = new Rect(0, 0, 0, 0);
		mRectRightTop = new Rect(0, 0, 0, 0);
		mRectLeftBottom = new Rect(0, 0, 0, 0);
		mRectRightBottom = new Rect(0, 0, 0, 0);
		mShowRectLeftTop = new Rect(0, 0, 0, 0);
		mShowRectRightTop = new Rect(0, 0, 0, 0);
		mShowRectLeftBottom = new Rect(0, 0, 0, 0);
		mShowRectRightBottom = new Rect(0, 0, 0, 0);
		mPointLeftTop = new Point(0, 0);
		mPointRightTop = new Point(0, 0);
		mPointLeftBottom = new Point(0, 0);
		mPointRightBottom = new Point(0, 0);
		mDrawableLeftTop = getResources().getDrawable(R.drawable.point);
		mDrawableRightTop = getResources().getDrawable(R.drawable.point);
		mDrawableLeftBottom = getResources().getDrawable(R.drawable.point);
		mDrawableRightBottom = getResources().getDrawable(R.drawable.point);
    }

    /**
     *
     * <p>
     * 方法名稱：onLayout
     * </p>
     * <p>
     * 功能描述：設定圖片置中的執行緒
     * </p>
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom 傳入值說明：
     *            changed:是否改變尺寸
     *            left x軸最左邊座標
     *            top y軸最上面座標
     *            right x軸最右邊座標
     *            bottom y軸最下面座標
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	
        // Only a changed layout can refit. When the size differs from the last one, a refit of the
        // current bitmap is queued, unless a deferred setImage is already waiting; in that case
        // the waiting call runs instead.
        if (changed) {
            int delta_x = right - left;
            int delta_y = bottom - top;

            if (mViewWidth != delta_x || mViewHeight != delta_y) {
                if (mOnLayoutRunnable == null) {
                    mOnLayoutRunnable = new Runnable() {
                        public void run() {
                            setImage(mBitmap);
                        }
                    };
                }
            }

            // The size is recorded before the queued call runs. setImage itself reads getWidth and
            // getHeight, which this layout pass has already set.
            mViewWidth = right - left;
            mViewHeight = bottom - top;

            if (mOnLayoutRunnable != null) {
                Runnable r = mOnLayoutRunnable;

                // Cleared first so that the setImage run below can park a fresh runnable if it has
                // to defer again.
                mOnLayoutRunnable = null;
                r.run();
            }
        }
    }
    
    /**
     * Restarts the band offset at zero. mRepeat is left as it is, so a reset during the leftward
     * pass still follows that pass's rules on the next frame.
     */
    public void setAnimation() {
		mAnimationX = 0;
	}
    
	/** 
	 * <p>方法名稱：drawAnimation</p>
	 * <p>功能描述：實現圖片掃描效果</p>
	 * 
	 */
    protected void drawAnimation(Canvas aCanvas) {
    	// A band bitmap is created on every call, so the previous frame's bitmap is freed first
    	// rather than left unrecycled.
    	if (mAnimationBitmap != null) {
    		mAnimationBitmap.recycle();
    		mAnimationBitmap = null;
    	}
		// 每次移動的距離依目前的影像處理狀態而定
		int step = STROKE_WIDTH;
		// Status 0 moves the band 50 px per frame, statuses 1 and 2 move it 35 px, and any other
		// value keeps STROKE_WIDTH (25).
		if (Global.mImageProcessStatus == 0) {
			step = 50;
		} else if (Global.mImageProcessStatus == 1) {
			step = 35;
		} else if (Global.mImageProcessStatus == 2) {
			step = 35;
		}
		
        if (mBitmap != null) {
            // The band tracks the image as drawn: mapping the bitmap bounds through the display
            // matrix gives its on-screen left, right, top and height.
            RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            Matrix m = getImageViewMatrix();
            m.mapRect(r);
            
            int delta_y = (int) r.top;
            int delta_x = 0;
            // Rightward pass, e.g. image on screen from 22 to 1060 with step 50. Frame 1 draws at
            // 22 with width 0, raised to 5 below; frame 2 draws at 72 with width 50; frame 3 draws
            // at 122 with width 100, capped to 75. Once x plus width passes the right edge, the
            // band is pinned against that edge and mAnimationX becomes the absolute edge for the
            // leftward pass.
            if (!mRepeat) {
            	// RIGHT_LEFT puts the most opaque colour at the band's right side, which is its
            	// leading edge while moving right.
            	mDrawable = new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {0x80FFBB45, 0x40FFBB45, 0x00FFBB45});
            	delta_x = (int) (r.left + mAnimationX);
            	mAnimationWidth = delta_x - (int) r.left;
            	if (mAnimationWidth > 75) {
    				mAnimationWidth = 75;
    			}
            	if (delta_x + mAnimationWidth > r.right) {
            		mRepeat = true;
            		delta_x = (int) r.right - mAnimationWidth;
            		mAnimationX = (int) r.right;
            	} else {
            		mAnimationX += step;
            	}
            } else {
            	// Leftward pass: x is the absolute mAnimationX, and the width is what remains to
            	// the image's right edge, capped at 75. Once x falls left of the image, the band
            	// is pinned at the left edge and mAnimationX restarts at 0 for the next rightward
            	// pass.
            	mDrawable = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] {0x80FFBB45, 0x40FFBB45, 0x00FFBB45});
            	delta_x = mAnimationX;
				mAnimationWidth = (int) r.right - delta_x;
				if (mAnimationWidth > 75) {
    				mAnimationWidth = 75;
    			}
				if (delta_x < r.left) {
            		mRepeat = false;
            		delta_x = (int) r.left;
            		mAnimationX = 0;
            	} else {
            		mAnimationX -= step;
            	}
			}
            if (mAnimationWidth <= 0) {
            	mAnimationWidth = 5;
            }
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);
            paint.setStrokeWidth(STROKE_WIDTH);
            mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // setSize gives the gradient an intrinsic size of the band width by the on-screen
            // image height.
            mDrawable.setSize(mAnimationWidth, (int)r.height());
            mAnimationBitmap = BitmapUtility.drawableToBitmap(mDrawable);
            aCanvas.drawBitmap(mAnimationBitmap,
            		delta_x,
            		delta_y,
                    paint);
        }
    }
    
    /**
     * <p>
     * 方法名稱：onDraw
     * </p>
     * <p>
     * 功能描述：畫中選取的圖片
     * </p>
     * 
     * @param aCanvas 傳入值說明：
     *            繪製用的畫布
     */
	public void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		// 畫背景色和四個點
		aCanvas.drawColor(getResources().getColor(R.color.new_select_image_view_background_color));
		
		// Lines, handles and the band all need a bitmap, so with none only the background colour
		// is painted. A recycled bitmap is not drawn, but the overlay still is.
		if (mBitmap != null) {
			if (!mBitmap.isRecycled()) {
				aCanvas.drawBitmap(mBitmap,
						getImageViewMatrix(),
						mLinePaint);
			}
			/** 開始進入動畫 */
			if (ProcessImageActivity.mIsAnimation) {
				drawAnimation(aCanvas);
			}
    		if (mIsDrawableVisible) {
    			/** 將四個點連起來 */
    			aCanvas.drawLine(mPointLeftTop.x, mPointLeftTop.y, 
    					mPointRightTop.x, mPointRightTop.y, mLinePaint);
    			aCanvas.drawLine(mPointLeftTop.x, mPointLeftTop.y, 
    					mPointLeftBottom.x, mPointLeftBottom.y, mLinePaint);
    			aCanvas.drawLine(mPointRightTop.x, mPointRightTop.y, 
    					mPointRightBottom.x, mPointRightBottom.y, mLinePaint);
    			aCanvas.drawLine(mPointLeftBottom.x, mPointLeftBottom.y, 
    					mPointRightBottom.x, mPointRightBottom.y, mLinePaint);
    			/** 顯示在螢幕上的四個點的位置 */
    			int intrinsicHeight = mDrawableLeftTop.getIntrinsicHeight();
    			// All four handles come from one resource, so the left-top size serves for all.
    			// Hit rectangles reach a full handle size on each side, while drawn rectangles
    			// reach half; a 40 px handle is drawn 40 wide but can be grabbed over 80. dragType
    			// reads the hit rectangles, so they hold positions from the last draw.
    			int intrinsicWidth = mDrawableLeftTop.getIntrinsicWidth();
    			/** 選取點範圍 */
    			mRectLeftTop.set(mPointLeftTop.x - intrinsicWidth, mPointLeftTop.y - intrinsicHeight,
    					mPointLeftTop.x + intrinsicWidth, mPointLeftTop.y + intrinsicHeight);
    			mRectRightTop.set(mPointRightTop.x - intrinsicWidth, mPointRightTop.y - intrinsicHeight,
    					mPointRightTop.x + intrinsicWidth, mPointRightTop.y + intrinsicHeight);
    			mRectLeftBottom.set(mPointLeftBottom.x - intrinsicWidth, mPointLeftBottom.y - intrinsicHeight,
    					mPointLeftBottom.x + intrinsicWidth, mPointLeftBottom.y + intrinsicHeight);
    			mRectRightBottom.set(mPointRightBottom.x - intrinsicWidth, mPointRightBottom.y - intrinsicHeight,
    					mPointRightBottom.x + intrinsicWidth, mPointRightBottom.y + intrinsicHeight);
    			/** 顯示點範圍 */
    			mShowRectLeftTop.set(mPointLeftTop.x - intrinsicWidth / 2, mPointLeftTop.y - intrinsicHeight / 2,
    					mPointLeftTop.x + intrinsicWidth / 2, mPointLeftTop.y + intrinsicHeight / 2);
    			mShowRectRightTop.set(mPointRightTop.x - intrinsicWidth / 2, mPointRightTop.y - intrinsicHeight / 2,
    					mPointRightTop.x + intrinsicWidth / 2, mPointRightTop.y + intrinsicHeight / 2);
    			mShowRectLeftBottom.set(mPointLeftBottom.x - intrinsicWidth / 2, mPointLeftBottom.y - intrinsicHeight / 2,
    					mPointLeftBottom.x + intrinsicWidth / 2, mPointLeftBottom.y + intrinsicHeight / 2);
    			mShowRectRightBottom.set(mPointRightBottom.x - intrinsicWidth / 2, mPointRightBottom.y - intrinsicHeight / 2,
    					mPointRightBottom.x + intrinsicWidth / 2, mPointRightBottom.y + intrinsicHeight / 2);
    
    			/** 顯示在螢幕上的左上角點 */
    			mDrawableLeftTop.setBounds(mShowRectLeftTop);
    			mDrawableLeftTop.draw(aCanvas);
    			/** 顯示在螢幕上的右上角點 */
    			mDrawableRightTop.setBounds(mShowRectRightTop);
    			mDrawableRightTop.draw(aCanvas);
    			/** 顯示在螢幕上的左下角點 */
    			mDrawableLeftBottom.setBounds(mShowRectLeftBottom);
    			mDrawableLeftBottom.draw(aCanvas);
    			/** 顯示在螢幕上的右下角點 */
    			mDrawableRightBottom.setBounds(mShowRectRightBottom);
    			mDrawableRightBottom.draw(aCanvas);
    		}
		}
	}
	
	/** 
	 * <p>方法名稱：drawMagnifierPart</p>
	 * <p>功能描述：畫出放大鏡圖片</p>
	 * 
	 * @param x
	 * @param y 傳入值說明：
	 *           圖片裁剪處的座標
	 */
	private void drawMagnifierPart(int x, int y) {
        // x and y are in mMagnifierBitmap pixels. The source square is 2*RADIUS, or 110 px, wide,
        // the same as the target, so it is copied 1:1 and the magnification comes only from
        // mMagnifierBitmap being SCALE times larger. The circular clip is set before drawing so
        // only the disc is filled.
        if (mBitmap != null) {
        	int width = 110;
        	int height = 110;
            Bitmap temp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(temp);

    		Path p = new Path();
    		p.addCircle(RADIUS, RADIUS, RADIUS, Direction.CCW);
    		c.clipPath(p);
    		  
    		c.drawBitmap(mMagnifierBitmap, new Rect(x - RADIUS, y - RADIUS, x + RADIUS, y + RADIUS),
            	new Rect(0, 0, width, height), null);
    		
    		Paint paint = new Paint();
	        paint.setColor(Color.RED);
	        paint.setStrokeWidth(2);
	        // A 20 px red cross centred on (55, 55), the centre of the disc, marks the touched
	        // point; it is drawn after the crop so it stays on top.
	        c.drawLine(45, 55, 65, 55, paint);
	        c.drawLine(55, 45, 55, 65, paint);

	        if (mMagnifier != null) {
	        	mMagnifier.setImageBitmap(temp);
	        	mMagnifier.setBackgroundResource(R.drawable.magnifier);
	        }
        }
	}
	
    /**
     * <p>
     * 方法名稱：getImageViewMatrix
     * </p>
     * <p>
     * 功能描述：回傳圖片倍率
     * </p>
     *
     * @return Matrix 傳出值說明：
     *           圖片倍率
     */
    protected Matrix getImageViewMatrix() {
        // Returns one shared matrix, reset to the base matrix on every call. A change a caller
        // makes to it is undone by the next call, and keeping it gives no independent copy.
        mDisplayMatrix.set(mBaseMatrix);
        return mDisplayMatrix;
    }

    /**
     * <p>
     * 方法名稱：dragType
     * </p>
     * <p>
     * 功能描述：判斷要移動哪個點
     * </p>
     * 
     * @param x
     * @param y 傳入值說明：
     *           點選到的點的座標
     * @return int 傳出值說明：
     *           回傳移動哪個框是被選到的，０為null，１為左上角，２為右上角，３為左下角，４為右下角
     */
    private int dragType(final float x, final float y) {
    	// Corners are tested in a fixed order, so where hit rectangles overlap the earlier corner
    	// wins; when all four corners sit on one point, a touch there picks 1 (left top). A touch
    	// outside all four gives 0, which onTouchEvent treats as no drag.
    	if (mRectLeftTop.contains((int)x, (int)y)) {
    		return 1;
    	} else if (mRectRightTop.contains((int)x, (int)y)) {
    		return 2;
    	} else if (mRectLeftBottom.contains((int)x, (int)y)) {
    		return 3;
    	} else if (mRectRightBottom.contains((int)x, (int)y)) {
    		return 4;
    	} else {
    		return 0;
    	}
    }

    /**
     * <p>
     * 方法名稱：setBaseMatrix
     * </p>
     * <p>
     * 功能描述：基本倍率
     * </p>
     * 
     * @param bitmap
     * @param matrix 傳入值說明：
     *           bitmap 圖片
     *           matrix 基本倍率
     */
    private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
        // The handle size is added to the bitmap size before fitting, leaving room for handles at
        // the image edges. Example: view 1080x1920, bitmap 1000x600, handle 40x40. 1080/1040 is
        // about 1.038 and 1920/640 is 3, so mScale is about 1.038, the image is 1038x623 on
        // screen, and the offsets are (1080-1038)/2+1 = 22 and (1920-623)/2+1 = 649.
        float viewWidth = (float)getWidth() / (bitmap.getWidth() + mDrawableLeftTop.getIntrinsicWidth());
        float viewHeight = (float)getHeight() / (bitmap.getHeight() + mDrawableLeftTop.getIntrinsicHeight());
        mScale = Math.min(viewWidth, viewHeight);
        int scaleWidth = (int)(bitmap.getWidth() * mScale);
        int scaleHeight = (int)(bitmap.getHeight() * mScale);
        
        float deltaX = (getWidth() - scaleWidth) / 2 + 1, deltaY = (getHeight() - scaleHeight) / 2 + 1;
        mOffsetX = (int)deltaX;
        mOffsetY = (int)deltaY;
        // The handles may move only over the image as drawn on screen; onTouchEvent clamps to this
        // rectangle.
        mLimitedRect.set((int)deltaX, (int)deltaY, (int)(scaleWidth + deltaX), (int)(scaleHeight + deltaY));

        matrix.reset();
        matrix.setScale(mScale, mScale);
        matrix.postTranslate(deltaX, deltaY);
        /** 設定選取框顯示 */
        if( mDefalutPoint != null) {
        	// Stored points are in bitmap pixels, paired as left bottom, right bottom, left top,
        	// right top. They are scaled here and moved by the offset below. Without stored points
        	// the corners keep their current values, which setImage has zeroed, so all four end up
        	// on the image's top-left corner.
        	int x = (int)(mDefalutPoint[4] * mScale);
        	int y = (int)(mDefalutPoint[5] * mScale);
        	mPointLeftTop.set(x, y);
        	x = (int)(mDefalutPoint[6] * mScale);
        	y = (int)(mDefalutPoint[7] * mScale);
        	mPointRightTop.set(x, y);
        	x = (int)(mDefalutPoint[0] * mScale);
        	y = (int)(mDefalutPoint[1] * mScale);
        	mPointLeftBottom.set(x, y);
        	x = (int)(mDefalutPoint[2] * mScale);
        	y = (int)(mDefalutPoint[3] * mScale);
        	mPointRightBottom.set(x, y);
        }
        // The offset is applied in both cases, turning image-relative positions into view
        // positions.
        mPointLeftTop.offset((int)deltaX, (int)deltaY);
        mPointRightTop.offset((int)deltaX, (int)deltaY);
        mPointLeftBottom.offset((int)deltaX, (int)deltaY);
        mPointRightBottom.offset((int)deltaX, (int)deltaY);
    }
    
    /**
     * <p>
     * 方法名稱：getSelectedRealPoint
     * </p>
     * <p>
     * 功能描述：取得輸出圖片上框選點的位置
     * </p>
     *
     * @return mDefalutPoint 原圖上選取點的位置
     */
    public int[] getSelectedRealPoint(int aScale) {
    	// Inverts setBaseMatrix: each corner loses the offset, is divided by mScale and truncated,
    	// and only then multiplied by aScale. In the example above, a corner at (541, 960) gives
    	// 519/1.038 and 311/1.038, truncated to (499, 299). The new array replaces mDefalutPoint,
    	// so the next refit places the corners from these values.
    	mDefalutPoint = new int[8];
    	mDefalutPoint[0] = (int)((mPointLeftBottom.x - mOffsetX) / mScale) * aScale;
    	mDefalutPoint[1] = (int)((mPointLeftBottom.y - mOffsetY) / mScale) * aScale;
    	mDefalutPoint[2] = (int)((mPointRightBottom.x - mOffsetX) / mScale) * aScale;
    	mDefalutPoint[3] = (int)((mPointRightBottom.y - mOffsetY) / mScale) * aScale;
    	mDefalutPoint[4] = (int)((mPointLeftTop.x - mOffsetX) / mScale) * aScale;
    	mDefalutPoint[5] = (int)((mPointLeftTop.y - mOffsetY) / mScale) * aScale;
    	mDefalutPoint[6] = (int)((mPointRightTop.x - mOffsetX) / mScale) * aScale;
    	mDefalutPoint[7] = (int)((mPointRightTop.y - mOffsetY) / mScale) * aScale;
    	return mDefalutPoint;
    }
    
    /**
     * Stores the array itself, in the same eight-slot layout getSelectedRealPoint produces. It
     * takes effect at the next setBaseMatrix, which runs from setImage or after a size change.
     */
    public void setDefaultPoint(int[] aPoint) {
    	mDefalutPoint = aPoint;
    }
    
    public void setOrientation(int aOrientation) {
    	mOrientation = aOrientation;
    }
    
    /** 是否顯示選取框 */
    public void setInvisible(boolean aIsVisible) {
    	mIsDrawableVisible = aIsVisible;
    }

    /**
     * With no size yet, the call is parked for onLayout and nothing else changes.
     */
    public void setImage(final Bitmap aBitmap) {
        if ((getWidth() <= 0) || (getHeight() <= 0)) {
            if (mOnLayoutRunnable == null) {
                mOnLayoutRunnable = new Runnable() {
                    public void run() {
                        setImage(aBitmap);
                    }
                };
            }
            return;
        }
        // Handing over a different bitmap recycles the old one, so a caller must not keep drawing
        // from a bitmap it passed in earlier. Passing the same bitmap again keeps it and only
        // refits.
        if (mBitmap != aBitmap) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
			mBitmap = aBitmap;
		}
        // A null image clears the matrix and leaves points and hit rectangles as they were.
        // mBitmap is null by then, so onDraw paints only the background.
        if (aBitmap == null) {
            mBaseMatrix.reset();
        } else {
        	if (mMagnifierBitmap != null && !mMagnifierBitmap.isRecycled()) {
        		mMagnifierBitmap.recycle();
        	}
        	if (mBitmap != null) {
        		mMagnifierBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() * SCALE, mBitmap.getHeight() * SCALE, true);
        	}
			// 重設四個點的位置
        	mPointLeftTop.set(0, 0);
    		mPointRightTop.set(0, 0);
    		mPointLeftBottom.set(0, 0);
    		mPointRightBottom.set(0, 0);
    		// 設定圖片縮放與位置
			setBaseMatrix(aBitmap, mBaseMatrix);

			// Fresh drawables are fetched and given half-size bounds around each corner; onDraw
			// recomputes both the hit and the drawn rectangles on its next pass.
			mDrawableLeftTop = getResources().getDrawable(R.drawable.point);
			int intrinsicHeight = mDrawableLeftTop.getIntrinsicHeight() / 2;
			int intrinsicWidth = mDrawableLeftTop.getIntrinsicWidth() / 2;
			mRectLeftTop.set(mPointLeftTop.x - intrinsicWidth, mPointLeftTop.y - intrinsicHeight,
					mPointLeftTop.x + intrinsicWidth, mPointLeftTop.y + intrinsicHeight);
			mDrawableLeftTop.setBounds(mRectLeftTop);
			/** 顯示在螢幕上的右上角點 */
			mDrawableRightTop = getResources().getDrawable(R.drawable.point);
			mRectRightTop.set(mPointRightTop.x - intrinsicWidth, mPointRightTop.y - intrinsicHeight,
					mPointRightTop.x + intrinsicWidth, mPointRightTop.y + intrinsicHeight);
			mDrawableRightTop.setBounds(mRectRightTop);
			/** 顯示在螢幕上的左下角點 */
			mDrawableLeftBottom = getResources().getDrawable(R.drawable.point);
			mRectLeftBottom.set(mPointLeftBottom.x - intrinsicWidth, mPointLeftBottom.y - intrinsicHeight,
					mPointLeftBottom.x + intrinsicWidth, mPointLeftBottom.y + intrinsicHeight);
			mDrawableLeftBottom.setBounds(mRectLeftBottom);
			/** 顯示在螢幕上的右下角點 */
			mDrawableRightBottom = getResources().getDrawable(R.drawable.point);
			mRectRightBottom.set(mPointRightBottom.x - intrinsicWidth, mPointRightBottom.y - intrinsicHeight,
					mPointRightBottom.x + intrinsicWidth, mPointRightBottom.y + intrinsicHeight);
			mDrawableRightBottom.setBounds(mRectRightBottom);
			invalidate();
		}
    }
    
    /**
     * Recycles the band, magnifier and image bitmaps. Afterwards onDraw shows only the background
     * until setImage supplies a new bitmap.
     */
    public void release() {
    	if (mAnimationBitmap != null) {
    		mAnimationBitmap.recycle();
    		mAnimationBitmap = null;
    	}
    	if (mMagnifierBitmap != null && !mMagnifierBitmap.isRecycled()) {
    		mMagnifierBitmap.recycle();
    	}
        if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
        mBitmap = null;
    }
    
	/** 
	 * <p>方法名稱：showMagnifier</p>
	 * <p>功能描述：設定放大鏡</p>
	 * 
	 * @param aType
	 * @param aX
	 * @param aY 傳入值說明：
	 *            選取框位置
	 */
    private void showMagnifier(int aType, int aX, int aY) {
		// The view point is mapped back to bitmap pixels, then multiplied by SCALE to address
		// mMagnifierBitmap; in the example, (541, 960) becomes (499, 299) and then (998, 598). The
		// first call of a drag builds the button and popup and shows the popup once. Later calls
		// redraw the content and update the existing window.
		int x = (int)((aX - mOffsetX) / mScale);
		int y = (int)((aY - mOffsetY) / mScale);
		if (mMagnifierPopupWindow == null) {
			mMagnifier = new ImageButton(getContext());
			Drawable drawable = getResources().getDrawable(R.drawable.magnifier);
			mMagnifier.setBackgroundDrawable(drawable);
			drawMagnifierPart(x * SCALE, y * SCALE);
			mMagnifierPopupWindow = new PopupWindow(mMagnifier, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			if (mMagnifierPopupWindow != null) {
				// Portrait places the popup centred horizontally near the top, using half the
				// drawable width as the y offset. Otherwise it goes at the left edge, centred
				// vertically using the drawable width.
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					int delta_x = (getWidth() - drawable.getIntrinsicWidth()) / 2;
					int delta_y = drawable.getIntrinsicWidth() / 2;
					mMagnifierPopupWindow.showAtLocation(getRootView(), Gravity.TOP | Gravity.LEFT, delta_x, delta_y);
				} else {
					int delta_x = 0;
					int delta_y = (getHeight() - drawable.getIntrinsicWidth()) / 2;
					mMagnifierPopupWindow.showAtLocation(getRootView(), Gravity.TOP | Gravity.LEFT, delta_x, delta_y);
				}
			}
		} else {
			drawMagnifierPart(x * SCALE, y * SCALE);
			mMagnifierPopupWindow.setContentView(mMagnifier);
			mMagnifierPopupWindow.update();
		}
	}
    
    /**
     * <p>
     * 方法名稱：onTouchEvent
     * </p>
     * <p>
     * 功能描述：點擊跟移動選取點
     * </p>
     *
     * @param aMotionEvent 傳入值說明：
     *            存放Action信息
     */
    public boolean onTouchEvent(MotionEvent aMotionEvent) {
    	// Every path returns true, so the view keeps receiving the later events of a gesture.
    	int x_top = (int) aMotionEvent.getX();
    	int y_top = (int) aMotionEvent.getY();
    	switch (aMotionEvent.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		// The handle is chosen only on ACTION_DOWN and kept for the whole gesture.
    		mDragType = dragType(x_top, y_top);
    		if (mDragType >= 1 && mDragType <= 4) {
    			showMagnifier(mDragType, x_top, y_top);
    		}
    		
    		break;
    	case MotionEvent.ACTION_MOVE:
    		
    		// A move that began away from a handle, or that has no image, is consumed and ignored;
    		// returning here also skips invalidate.
    		if ((mBitmap == null) || (mDragType <= 0)) {
    			return true;
    		}

    		// 判斷目前的點是否已經超過其它的點
    		boolean creteria = false;
    		int ref_x = 0, ref_y = 0;
    		switch (mDragType) {
    		case 1:
    			// 左上角
    			ref_x = mPointRightTop.x;
    			ref_y = mPointLeftBottom.y;
    			if (mPointRightTop.x > mPointRightBottom.x) {
    				ref_x = mPointRightBottom.x;
    			}
    			if (mPointLeftBottom.y > mPointRightBottom.y) {
    				ref_y = mPointRightBottom.y;
    			}
    			// For example, right top at x 500 and right bottom at x 480 give ref_x 480, so a
    			// touch at x 490 is refused even though it is left of the right-top corner.
    			if ((x_top >= ref_x) || (y_top >= ref_y)) {
    				creteria = true;
    			}
    			break;
    		case 2:
    			// 右上角
    			ref_x = mPointLeftTop.x;
    			ref_y = mPointRightBottom.y;
    			if (mPointLeftTop.x < mPointLeftBottom.x) {
    				ref_x = mPointLeftBottom.x;
    			}
    			if (mPointRightBottom.y > mPointLeftBottom.y) {
    				ref_y = mPointLeftBottom.y;
    			}
    			if ((x_top <= ref_x) || (y_top >= ref_y)) {
    				creteria = true;
    			}
    			break;
    		case 3:
    			// 左下角
    			ref_x = mPointRightBottom.x;
    			ref_y = mPointLeftTop.y;
    			if (mPointRightBottom.x > mPointRightTop.x) {
    				ref_x = mPointRightTop.x;
    			}
    			if (mPointLeftTop.y < mPointRightTop.y) {
    				ref_y = mPointRightTop.y;
    			}
    			if ((x_top >= ref_x) || (y_top <= ref_y)) {
    				creteria = true;
    			}
    			break;
    		case 4:
    			// 右下角
    			ref_x = mPointLeftBottom.x;
    			ref_y = mPointRightTop.y;
    			if (mPointLeftBottom.x < mPointLeftTop.x) {
    				ref_x = mPointLeftTop.x;
    			}
    			if (mPointRightTop.y < mPointLeftTop.y) {
    				ref_y = mPointLeftTop.y;
    			}
    			if ((x_top <= ref_x) || (y_top <= ref_y)) {
    				creteria = true;
    			}
    			break;
    		}
    		// 如果有超過其它的點，則不作動作
    		if (creteria) {
    			// A refused move changes nothing, leaves the magnifier as it was and skips
    			// invalidate, so the corner stays at its last accepted spot.
    			return true;
    		}

    		// 在不透出圖片外的情況下，跟著使用者的動作進行移動
    		int x = 0, y = 0;
    		// Manual dragging updates the stored points, so a relayout keeps the corners where
    		// they were dragged.
    		// Inside the allowed rectangle the touch position is used directly. Outside it, each
    		// axis is handled on its own: an axis still in range follows the finger, and an axis
    		// out of range is pinned to the rectangle's edge. This lets a corner slide along the
    		// border.
    		if (mLimitedRect.contains(x_top, y_top)) {
    			// 如果在可允許範圍內，則可以直接使用
    			x = x_top;
    			y = y_top;
    			switch(mDragType) {
    			case 1:
    				mPointLeftTop.set(x_top, y_top);
    				break;
    			case 2:
    				mPointRightTop.set(x_top, y_top);
    				break;
    			case 3:
    				mPointLeftBottom.set(x_top, y_top);
    				break;
    			case 4:
    				mPointRightBottom.set(x_top, y_top);
    				break;
    			}
    		} else {
    			// 判斷移動點超過預設繪圖範圍
    			if ((x_top >= mLimitedRect.left) && (x_top <= mLimitedRect.right)) {
    				x = x_top;
    				switch(mDragType) {
    				case 1:
    					// 左上角
    					mPointLeftTop.x = x_top;
    					break;
    				case 2:
    					// 右上角
    					mPointRightTop.x = x_top;
    					break;
    				case 3:
    					// 左下角
    					mPointLeftBottom.x = x_top;
    					break;
    				case 4:
    					// 右下角
    					mPointRightBottom.x = x_top;
    					break;
    				}
    			}
    			if ((y_top >= mLimitedRect.top) && (y_top <= mLimitedRect.bottom)) {
    				y = y_top;
    				switch(mDragType) {
    				case 1:
    					// 左上角
    					mPointLeftTop.y = y_top;
    					break;
    				case 2:
    					// 右上角
    					mPointRightTop.y = y_top;
    					break;
    				case 3:
    					// 左下角
    					mPointLeftBottom.y = y_top;
    					break;
    				case 4:
    					// 右下角
    					mPointRightBottom.y = y_top;
    					break;
    				}
    			}
    			// 已經超過邊邊的框框，直接定到邊邊
    			if (x_top < mLimitedRect.left) {
    				switch(mDragType) {
    				case 1:
    					// 左上角
    					mPointLeftTop.x = mLimitedRect.left;
    					x = mPointLeftTop.x;
    					break;
    				case 2:
    					// 右上角
    					mPointRightTop.x = mLimitedRect.left;
    					x = mPointRightTop.x;
    					break;
    				case 3:
    					// 左下角
    					mPointLeftBottom.x = mLimitedRect.left;
    					x = mPointLeftBottom.x;
    					break;
    				case 4:
    					// 右下角
    					mPointRightBottom.x = mLimitedRect.left;
    					x = mPointRightBottom.x;
    					break;
    				}
    			} else if (x_top > mLimitedRect.right) {
    				switch(mDragType) {
    				case 1:
    					// 左上角
    					mPointLeftTop.x = mLimitedRect.right;
    					x = mPointLeftTop.x;
    					break;
    				case 2:
    					// 右上角
    					mPointRightTop.x = mLimitedRect.right;
    					x = mPointRightTop.x;
    					break;
    				case 3:
    					// 左下角
    					mPointLeftBottom.x = mLimitedRect.right;
    					x = mPointLeftBottom.x;
    					break;
    				case 4:
    					// 右下角
    					mPointRightBottom.x = mLimitedRect.right;
    					x = mPointRightBottom.x;
    					break;
    				}
    			}
    			if (y_top < mLimitedRect.top) {
    				switch(mDragType) {
    				case 1:
    					// 左上角
    					mPointLeftTop.y = mLimitedRect.top;
    					y = mPointLeftTop.y;
    					break;
    				case 2:
    					// 右上角
    					mPointRightTop.y = mLimitedRect.top;
    					y = mPointRightTop.y;
    					break;
    				case 3:
    					// 左下角
    					mPointLeftBottom.y = mLimitedRect.top;
    					y = mPointLeftBottom.y;
    					break;
    				case 4:
    					// 右下角
    					mPointRightBottom.y = mLimitedRect.top;
    					y = mPointRightBottom.y;
    					break;
    				}
    			} else if (y_top > mLimitedRect.bottom) {
    				switch(mDragType) {
    				case 1:
    					// 左上角
    					mPointLeftTop.y = mLimitedRect.bottom;
    					y = mPointLeftTop.y;
    					break;
    				case 2:
    					// 右上角
    					mPointRightTop.y = mLimitedRect.bottom;
    					y = mPointRightTop.y;
    					break;
    				case 3:
    					// 左下角
    					mPointLeftBottom.y = mLimitedRect.bottom;
    					y = mPointLeftBottom.y;
    					break;
    				case 4:
    					// 右下角
    					mPointRightBottom.y = mLimitedRect.bottom;
    					y = mPointRightBottom.y;
    					break;
    				}
    			}
    		}
			// Scale 1 keeps the stored points in the bitmap's own pixels. The magnifier then
			// centres on the clamped corner position, not on the raw touch.
			getSelectedRealPoint(1);
			showMagnifier(mDragType, x, y);
    		break;
    	case MotionEvent.ACTION_UP:
    		// Closing and dropping the popup makes the next ACTION_DOWN on a handle build a new
    		// one.
    		if (mMagnifierPopupWindow != null) {
    			mMagnifierPopupWindow.dismiss();
    			mMagnifierPopupWindow = null;
    		}
    		break;
    	}

    	invalidate();

    	return true;
    }
}
