/*
 * A full-screen popup tutorial overlay that dims the screen through a BackgroundView, highlights
 * up to two targets, places a tips box with a title, description and optional dismiss button, and
 * can play a frame animation on a target and a sliding image between two targets. The setters only
 * store configuration, so they must be called before show(). show() refreshes every target, passes
 * the draw type and targets to the background, configures the popup, positions the views and opens
 * the popup, then starts the animations 500 ms later. When the popup closes, onDismiss forwards
 * the event to the caller's listener and stops both animations.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.position.HorizontalPositionCalculator;
import com.zenvetia.tipsmanager.position.PositionCalculator;
import com.zenvetia.tipsmanager.position.VerticalPositionCalculator;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.utils.Utility;

/**
 * Implements OnDismissListener so that setPopupWindow can register this instance with the
 * PopupWindow and run animation cleanup whenever the popup closes, whatever caused it.
 */
public class TipsWindow implements PopupWindow.OnDismissListener {

    private Activity mActivity;           // activity
    private View mRootView;               // 宣告View物件，整個彈出視窗的ROOT VIEW
    private PopupWindow mPopupWindow;     // 宣告並建立PopupWindow物件

    private WindowManager mWindowManager; // 取得螢幕寬高

    private BackgroundView mBackgroundView; // 顯示Tips教學背景畫面

    private ViewGroup mTipsHolder;
    private ViewGroup mTipsContainer;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private Button mBtnDismiss;

    private ImageView mAnimView;                // for drawable animation
    private ImageView mTranslateAnimView;       // for translate animation

    private PopupWindow.OnDismissListener mDismissListener; // popup dismiss listener

    /**
     * When true, the OK button is shown and touches do not close the popup. When false, the button
     * is hidden and any finger lift anywhere dismisses the window.
     */
    private Boolean useButtonDismiss = true;
    private Target mMainTarget = null;
    private Target mSecondTarget = null;
    /**
     * These flags only decide whether show() hands the target to the BackgroundView for
     * highlighting; mMainTarget still drives the automatic tips box placement even when it is
     * hidden.
     */
    private Boolean mMainTargetVisible = true;
    private Boolean mSecondTargetVisible = true;

    /**
     * Only setTipsHolderPosition sets this, and nothing clears it, so once a custom point is given
     * the position calculators are skipped on every later show().
     */
    private Boolean useCustomTipsHolderPosition = false;
    /**
     * Holds either the caller's point or the calculator's result, and is applied as the left and
     * top margins of the tips container.
     */
    private Point mTipsHolderPosition;

    private FocusRegionType mDrawType = FocusRegionType.CIRCLE;

    private Drawable mBackgroundDrawable;

    private Boolean alreadyExecuted = false;

    private Target mDrawableAnimTarget = null;
    private Target mTranslateAnimFromTarget = null;
    private Target mTranslateAnimToTarget = null;
    /**
     * Applied as the repeat count only when setViewsPosition rebuilds the animation, so 0 plays
     * once and 2 plays three times in total.
     */
    private int mTranslateAnimLoopCount = 0;
    /**
     * Duration of one pass in milliseconds; 3000 applies if setTranslateAnimation is never called.
     */
    private int mTranslateAnimDuration = 3000;

    /**
     * Built in setTranslateAnimation and built again on each show() from refreshed target points,
     * so a reference from getTranslateAnimation taken before show() is no longer the animation
     * that plays.
     */
    private TranslateAnimation mTranslateAnim = null;
    private AnimationDrawable mDrawableAnim = null;

    public TipsWindow(Activity activity) {

        mActivity = activity;

        // Inflating with a temporary LinearLayout parent and attachToRoot false lets the root keep
        // the layout params from the XML without attaching it anywhere; the PopupWindow then holds
        // it at full width and height.
        mRootView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window, new LinearLayout(mActivity), false);
        mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mWindowManager = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
        mBackgroundView = (BackgroundView) mRootView.findViewById(R.id.tips_background);

        mTipsHolder = (ViewGroup) mRootView.findViewById(R.id.tips_holder);
        mTipsContainer = (ViewGroup) mRootView.findViewById(R.id.tips_container);

        mTitleView = (TextView) mRootView.findViewById(R.id.tips_tv_title);
        mDescriptionView = (TextView) mRootView.findViewById(R.id.tips_tv_description);
        mBtnDismiss = (Button) mRootView.findViewById(R.id.tips_btn_OK);

        mAnimView = (ImageView) mRootView.findViewById(R.id.tips_animation);
        mTranslateAnimView = (ImageView) mRootView.findViewById(R.id.tips_translate_anim);

    }

    /**
     * Only stores the drawable and its target; setViewsPosition puts the drawable into mAnimView
     * and centers it on the target's point, and show() starts it.
     */
    public void setAnimationDrawable(AnimationDrawable drawable, Target drawableTrarget) {
        mDrawableAnim = drawable;
        mDrawableAnimTarget = drawableTrarget;
    }

    public AnimationDrawable getAnimationDrawable() {
        return mDrawableAnim;
    }

    /**
     * The image is set on the view at once, but the movement is the target-point difference taken
     * now. For example, from (100, 200) to (300, 250) gives a move of 200 px right and 50 px down.
     * show() recomputes this from refreshed points and adds the repeat count, so this first
     * instance does not have the loop count applied.
     */
    public void setTranslateAnimation(Drawable drawable, Target translateAnimView, Target translateAnimTo, int translateAnimationLoopCount, int duration) {
        mTranslateAnimView.setImageDrawable(drawable);

        mTranslateAnimFromTarget = translateAnimView;
        mTranslateAnimToTarget = translateAnimTo;
        mTranslateAnimLoopCount = translateAnimationLoopCount;
        mTranslateAnimDuration = duration;

        mTranslateAnim = new TranslateAnimation(
                Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE,
                mTranslateAnimToTarget.getPoint().x - mTranslateAnimFromTarget.getPoint().x,
                Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE,
                mTranslateAnimToTarget.getPoint().y - mTranslateAnimFromTarget.getPoint().y
        );
        mTranslateAnim.setDuration(mTranslateAnimDuration);

    }

    public TranslateAnimation getTranslateAnimation() {
        return mTranslateAnim;
    }

    public void setAlreadyExecuted(Boolean value) {
        alreadyExecuted = value;
    }

    public Boolean getAlreadyExecuted() {
        return alreadyExecuted;
    }

    public void setButtonDismiss(Boolean btnDismiss) {
        useButtonDismiss = btnDismiss;
    }

    public Boolean getButtonDismiss() {
        return useButtonDismiss;
    }

    /**
     * Switches off automatic placement for the rest of this window's life; the point becomes the
     * container's top-left margin in setViewsPosition.
     */
    public void setTipsHolderPosition(Point position) {
        useCustomTipsHolderPosition = true;
        mTipsHolderPosition = position;
    }

    public Point getTipsHolderPosition() {
        return mTipsHolderPosition;
    }

    public void setDrawType(FocusRegionType drawType) {
        mDrawType = drawType;
    }

    public FocusRegionType getDrawType() {
        return mDrawType;
    }

    public ViewGroup getTipsHolder() {
        return mTipsHolder;
    }

    /**
     * Passing null text views turns setTitle and setDescription into no-ops and skips the
     * max-width setup, which suits a custom holder that manages its own text.
     */
    public void setTipsHolder(ViewGroup tipsHolder) {
        setTipsHolder(tipsHolder, null, null);
    }

    /**
     * Removes the current holder from the container and inserts the new one at child index 0, so
     * any other children of the container keep their places after it. The title and description
     * references are switched to the caller's views.
     */
    public void setTipsHolder(ViewGroup tipsHolder, TextView titleView, TextView descriptionView) {
        if (mTipsHolder != null){
            mTipsContainer.removeView(mTipsHolder);
        }

        mTipsContainer.addView(tipsHolder, 0);
        mTipsHolder = tipsHolder;
        mTitleView = titleView;
        mDescriptionView = descriptionView;
    }

    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setTitle(Spannable title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setDescription(CharSequence description) {
        if (mDescriptionView != null) {
            mDescriptionView.setText(description);
        }
    }
    /**
     * Parses the string as HTML, so inline markup such as font color tags changes the look of
     * parts of the description text.
     */
    public void setDescriptionForChangeTextColor(String description) {
        if (mDescriptionView != null) {
            mDescriptionView.setText(Html.fromHtml(description));
        }
    }

    public void setDescription(Spannable description) {
        if (mDescriptionView != null) {
            mDescriptionView.setText(description);
        }
    }

    public void setMainTarget(Target target) {
        mMainTarget = target;
    }

    public Target getMainTarget() {
        return mMainTarget;
    }

    public void setMainTargetVisible(Boolean visible) {
        mMainTargetVisible = visible;
    }

    public Boolean getMainTargetVisible() {
        return mMainTargetVisible;
    }

    public void setSecondTarget(Target target) {
        mSecondTarget = target;
    }

    public Target getSecondTarget() {
        return mSecondTarget;
    }

    public void setSecondTargetVisible(Boolean visible) {
        mSecondTargetVisible = visible;
    }

    public Boolean getSecondTargetVisible() {
        return mSecondTargetVisible;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mBackgroundDrawable = drawable;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mDismissListener = listener;
    }

    // interface implements
    public void onDismiss() {

        // The caller's listener runs first; cleanup follows, so the listener still sees a running
        // drawable animation.
        if (mDismissListener != null) mDismissListener.onDismiss();

        if (mDrawableAnim != null) {
            if (mDrawableAnim.isRunning()) {
                mDrawableAnim.stop();
            }
            mAnimView.setVisibility(View.GONE);
        }

        // Clearing the animation keeps a previous translate animation from staying attached to the
        // view when the popup opens again.
        if (mTranslateAnimView.getAnimation() != null) {
            mTranslateAnimView.clearAnimation();
        }
    }


    /**
     * Runs on every show(), so changes to useButtonDismiss or the background drawable between
     * shows take effect the next time.
     */
    private void setPopupWindow() {

        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Returning false lets every touch continue to the popup's views, so the OK button still
        // receives clicks while the interceptor watches for finger lifts.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if ( (event.getAction() == MotionEvent.ACTION_UP) && (!useButtonDismiss) ) {
                    mPopupWindow.dismiss();
                    v.performClick();
                }

                return false;
            }
        });

        // The popup always gets a background; an empty BitmapDrawable keeps it transparent so the
        // BackgroundView drawing shows through.
        if (mBackgroundDrawable == null) {
            mPopupWindow.setBackgroundDrawable( new BitmapDrawable() );    // 透明
        } else {
            mPopupWindow.setBackgroundDrawable(mBackgroundDrawable);
        }

        mPopupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);

        mPopupWindow.setOnDismissListener(this);

        // The click listener calls dismiss(), which ends in onDismiss, the same path taken by
        // outside touches or the back key.
        if (useButtonDismiss) {
            mBtnDismiss.setVisibility(View.VISIBLE);
            mBtnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            mBtnDismiss.setVisibility(View.GONE);
        }

    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Runs before the popup is shown. It places the tips container from the screen size, prepares
     * the animation views and defers target-centered placement until the views have been measured.
     */
    private void setViewsPosition() {

        PositionCalculator positionCalc = null; // 宣告元件位置計算的抽象類別PositionCalculator物件
        RelativeLayout.LayoutParams layoutParamsContainer;

        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();  // 取得螢幕寬度
        // Height excludes the status bar, so a 1080 x 1920 screen with a 63 px bar is treated as
        // 1080 x 1857.
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight() - Utility.getStatusBarHeight(mActivity);  // 取得螢幕高度，扣掉上方的StatusBar

        layoutParamsContainer = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Tips提示框的位置
        if (!useCustomTipsHolderPosition) {
            // Height greater than width counts as portrait. Text widths are then capped at the
            // screen width minus the calculator padding on both sides; in landscape they are
            // capped at half the width, for example 960 px on a 1920 px wide screen.
            if (screenHeight > screenWidth) {
                // 縱向畫面
                if (mTitleView != null) {
                    mTitleView.setMaxWidth(screenWidth - VerticalPositionCalculator.PADDING * 2);
                }
                if (mDescriptionView != null) {
                    mDescriptionView.setMaxWidth(screenWidth - VerticalPositionCalculator.PADDING * 2);
                }
                positionCalc = new VerticalPositionCalculator(mMainTarget, screenWidth, screenHeight, mTipsContainer);
                mTipsHolderPosition = positionCalc.getContainerPosition();
            } else {
                // 橫向畫面
                if (mTitleView != null) {
                    mTitleView.setMaxWidth(screenWidth / 2);
                }
                if (mDescriptionView != null) {
                    mDescriptionView.setMaxWidth(screenWidth / 2);
                }
                positionCalc = new HorizontalPositionCalculator(mMainTarget, screenWidth, screenHeight, mTipsContainer);
                mTipsHolderPosition = positionCalc.getContainerPosition();
            }
        }

        if (mTipsContainer != null) {
            // In the RelativeLayout parent, the left and top margins act as absolute x and y
            // offsets; right and bottom stay zero.
            layoutParamsContainer.setMargins(mTipsHolderPosition.x, mTipsHolderPosition.y, 0, 0);
            mTipsContainer.setLayoutParams(layoutParamsContainer);
        }

        if ( (mDrawableAnim != null) && (mDrawableAnimTarget != null) ) {
            mAnimView.setImageDrawable(mDrawableAnim);
            mAnimView.setVisibility(View.VISIBLE);
        }

        // The rebuild uses points that show() has just refreshed, and it is the only place the
        // loop count is applied.
        if ( (mTranslateAnim != null) && (mTranslateAnimFromTarget != null) && (mTranslateAnimToTarget != null) ) {
            // 重新建立動畫物件
            mTranslateAnim = null;
            mTranslateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    0.0f,
                    Animation.ABSOLUTE,
                    mTranslateAnimToTarget.getPoint().x - mTranslateAnimFromTarget.getPoint().x,
                    Animation.ABSOLUTE,
                    0.0f,
                    Animation.ABSOLUTE,
                    mTranslateAnimToTarget.getPoint().y - mTranslateAnimFromTarget.getPoint().y
            );
            mTranslateAnim.setDuration(mTranslateAnimDuration);
            mTranslateAnim.setRepeatCount(mTranslateAnimLoopCount);
            mTranslateAnimView.setVisibility(View.VISIBLE);
        }

        // The listener waits for the first layout pass after the popup opens, because the image
        // views have no width or height before then. It removes itself at once, so it runs only
        // once per show().
        ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // for drawable animation
                    if ( (mDrawableAnim != null) && (mDrawableAnimTarget != null) ) {
                        RelativeLayout.LayoutParams layoutParamsAnim = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        // Centers the image on the target by offsetting half its size. For
                        // example, a target at (500, 800) and a 120 x 120 view give margins of 440
                        // and 740.
                        layoutParamsAnim.setMargins(
                                mDrawableAnimTarget.getPoint().x - mAnimView.getWidth() / 2,
                                mDrawableAnimTarget.getPoint().y - mAnimView.getHeight() / 2,
                                0,  // right (not used)
                                0   // bottom (not used)
                        );
                        mAnimView.setLayoutParams(layoutParamsAnim);
                    }

                    // for translate animation
                    if ( (mTranslateAnim != null) && (mTranslateAnimFromTarget != null) && (mTranslateAnimToTarget != null) ) {
                        RelativeLayout.LayoutParams layoutParamsTranslateAnim = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        layoutParamsTranslateAnim.setMargins(
                                mTranslateAnimFromTarget.getPoint().x - (mTranslateAnimView.getMeasuredWidth() / 2),
                                mTranslateAnimFromTarget.getPoint().y - (mTranslateAnimView.getMeasuredHeight() / 2),
                                0,  // right (not used)
                                0   // bottom (not used)
                        );
                        mTranslateAnimView.setLayoutParams(layoutParamsTranslateAnim);
                        // setAnimation only attaches the animation to the view; it starts when
                        // show()'s delayed runnable calls startAnimation.
                        mTranslateAnimView.setAnimation(mTranslateAnim);
                    }

                } //onGlobalLayout
            });
        }

    }

    /**
     * The order matters. Targets are refreshed first so every later step reads current points.
     * Background and popup settings come next, and setViewsPosition registers its layout listener
     * before showAtLocation triggers the first layout.
     */
    public void show() {

        if (mMainTarget != null) {
            mMainTarget.refreshTarget();
        }
        if (mSecondTarget != null) {
            mSecondTarget.refreshTarget();
        }
        if (mTranslateAnimFromTarget != null) {
            mTranslateAnimFromTarget.refreshTarget();
        }
        if (mTranslateAnimToTarget != null) {
            mTranslateAnimToTarget.refreshTarget();
        }
        if (mDrawableAnimTarget != null) {
            mDrawableAnimTarget.refreshTarget();
        }

        mBackgroundView.setDrawType(mDrawType);

        // A hidden target is simply not passed to the BackgroundView; it is still refreshed above
        // and used for positioning.
        if (mMainTargetVisible) {
            mBackgroundView.setTarget(mMainTarget);
        }

        if (mSecondTargetVisible) {
            mBackgroundView.setSecondTarget(mSecondTarget);
        }

        setPopupWindow();
        setViewsPosition();

        // 透過postInvalidate() 強制讓BackgroundView重畫一次
        if ( (mMainTarget != null) || (mSecondTarget != null) ) {
            mBackgroundView.postInvalidate();
        }

        // No gravity at offset (0, 0) places the full-screen popup from the top-left corner.
        mPopupWindow.showAtLocation(mBackgroundView, Gravity.NO_GRAVITY, 0, 0);

        // The Handler is bound to the calling thread's Looper, so show() must run on a thread that
        // has one, normally the main thread. Both animations start 500 ms after the popup is
        // shown.
        Handler playHandler = new Handler();
        playHandler.postDelayed(new Runnable() {
            public void run() {
                if (mDrawableAnim != null) {
                    mDrawableAnim.start();
                    // One-shot animations are polled so their view can be hidden at the last
                    // frame; looping ones keep running until onDismiss stops them.
                    if (mDrawableAnim.isOneShot()) {
                        checkDrawableAnimDone(mDrawableAnim);
                    }
                }
                if (mTranslateAnim != null) {
                    mTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) { // translate animation done listener
                            // Fires after the final repeat, so the sliding image disappears once
                            // the configured loop count has played out.
                            mTranslateAnimView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    mTranslateAnimView.startAnimation(mTranslateAnim);
                }
            } //run
        }, 500/*ms*/);
    }

    /**
     * Each check posts a fresh runnable 300 ms later, so polling continues until the last frame is
     * reached or the popup closes. When the popup has closed, onDismiss has already stopped the
     * animation and hidden the view.
     */
    private void checkDrawableAnimDone(final AnimationDrawable anim) {

        final AnimationDrawable drawable = anim;

        int timeBetweenChecks = 300;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Counts as finished only when the current frame is the same object as the last
                // frame; polling every 300 ms keeps rescheduling until that holds or the popup is
                // no longer showing.
                if (!mPopupWindow.isShowing()) {
                    return;
                }
                if (drawable.getCurrent() != drawable.getFrame(drawable.getNumberOfFrames() - 1)) {
                    // Not done, keep waiting
                    checkDrawableAnimDone(drawable);
                } else {
                    // Done, stop the animation
                    drawable.stop();
                    // hide the animation view
                    mAnimView.setVisibility(View.GONE);
                }
            }
        }, timeBetweenChecks);
    }

}
