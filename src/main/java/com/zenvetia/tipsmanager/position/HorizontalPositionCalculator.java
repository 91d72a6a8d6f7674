/*
 * Computes where to place a tip container of a measured size so that it sits to the left or right
 * of a target, falling back to above or below when the container does not fit on the side it
 * prefers. The constructor measures the container and then runs calculatePosition once.
 * getContainerPosition only returns that stored result, so a new instance is needed whenever the
 * target, the screen size or the container changes. With no target the container is centered on
 * the screen. With no container no position is computed and the getter returns null. Each result
 * is the container's top-left corner, found by subtracting half the container size from a chosen
 * center.
 */
package com.zenvetia.tipsmanager.position;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.tipsmanager.targets.Target;

public class HorizontalPositionCalculator implements PositionCalculator {

    /**
     * Gap in pixels kept between the container and the screen edge when the container is pinned to
     * the left or right. It is static and not final, so a change affects every later calculation
     * in any instance.
     */
    public static int PADDING = 20;

    private Target mTarget = null;
    private ViewGroup mContainerView;
    private Point mContainerPosition = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * The width spec caps the container at the screen width (AT_MOST), while the height spec
     * leaves it unbounded (UNSPECIFIED), so a wrapping container reports its full height for that
     * width.
     */
    private int viewGroupWidthMeasureSpec, viewGroupHeightMeasureSpec;

    public HorizontalPositionCalculator(
            Target t, int screenWidth, int screenHeight, ViewGroup v){
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        this.mTarget = t;
        this.mContainerView = v;

        // Get container width and height
        viewGroupWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        viewGroupHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if(mContainerView != null){
            mContainerView.measure(
                    viewGroupWidthMeasureSpec,
                    viewGroupHeightMeasureSpec);
            mContainerWidth = mContainerView.getMeasuredWidth();
            mContainerHeight = mContainerView.getMeasuredHeight();
        }

        // Must run after measuring, because it reads mContainerWidth and mContainerHeight; if the
        // container is null these stay 0.
        calculatePosition();
    }

    private void calculatePosition(){
        if(mContainerView != null){
            if(mTarget == null) {
                mContainerPosition = new Point(
                        mScreenWidth/2-mContainerWidth/2 ,
                        mScreenHeight/2-mContainerHeight/2);
            }
            else{
                Point p = mTarget.getPoint();
                int leftRestRegion, rightRestRegion, topRestRegion, bottomRestRegion;
                // The target center is in the left half, so the right side is tried first.
                // Example: a 1000x2000 screen, a 100x100 target at (200, 500) and a 300x200
                // container give 200+50+300 = 550 < 1000, so the fitting branch below applies.
                if(p.x < mScreenWidth/2){
                    // The container does not fit between the target's right edge and the screen
                    // edge, so the largest of the right, top and bottom free spaces decides where
                    // it goes.
                    if(p.x + mTarget.getWidth()/2 + mContainerWidth >= mScreenWidth){
                        rightRestRegion = mScreenWidth-(p.x + mTarget.getWidth()/2);
                        topRestRegion = p.y - mTarget.getHeight()/2;
                        bottomRestRegion = mScreenHeight-(p.y + mTarget.getHeight()/2);
                        // Using >= lets the right side win ties. The final else covers top equal
                        // to bottom with both above right, and it also pins the container to the
                        // right edge.
                        if(rightRestRegion >= topRestRegion && rightRestRegion >= bottomRestRegion){
                            mContainerPosition = new Point(
                                    mScreenWidth - mContainerWidth - PADDING,
                                    mScreenHeight / 2 - mContainerHeight / 2);
                        }
                        else if(topRestRegion > rightRestRegion && topRestRegion > bottomRestRegion) {
                            // Centered horizontally on the screen, and vertically in the band
                            // above the target's top edge.
                            mContainerPosition = new Point(
                                    mScreenWidth / 2 - mContainerWidth / 2,
                                    (p.y - mTarget.getHeight() / 2) / 2 - mContainerHeight / 2);
                        }
                        else if(bottomRestRegion > rightRestRegion && bottomRestRegion > topRestRegion) {
                            mContainerPosition = new Point(
                                    mScreenWidth / 2 - mContainerWidth / 2,
                                    ((mScreenHeight- p.y - mTarget.getHeight() / 2)/2+ p.y + mTarget.getHeight() / 2) - mContainerHeight / 2);
                        }
                        else{
                            mContainerPosition = new Point(
                                    mScreenWidth - mContainerWidth - PADDING,
                                    mScreenHeight / 2 - mContainerHeight / 2);
                        }
                    }
                    else{
                        // Continuing the example: the right edge is at 250, the band is 750 wide
                        // and its center is 250+375 = 625, so x = 625-150 = 475 and y = 1000-100 =
                        // 900.
                        mContainerPosition = new Point(
                                ((mScreenWidth-(p.x + mTarget.getWidth()/2))/2 + p.x + mTarget.getWidth()/2) - mContainerWidth/2,
                                mScreenHeight/2-mContainerHeight/2);
                    }
                }
                else{
                    // Mirror case for a target in the right half: the container does not fit
                    // between the screen's left edge and the target's left edge, so left, top and
                    // bottom are compared, with left winning ties.
                    if(p.x - mTarget.getWidth()/2 < mContainerWidth){
                        leftRestRegion = p.x - mTarget.getWidth()/2;
                        topRestRegion = p.y - mTarget.getHeight()/2;
                        bottomRestRegion = mScreenHeight-(p.y + mTarget.getHeight()/2);
                        if(leftRestRegion >= topRestRegion && leftRestRegion >= bottomRestRegion){
                            mContainerPosition = new Point(
                                    PADDING,
                                    mScreenHeight / 2 - mContainerHeight / 2);
                        }
                        else if(topRestRegion > leftRestRegion && topRestRegion > bottomRestRegion) {
                            mContainerPosition = new Point(
                                    mScreenWidth / 2 - mContainerWidth / 2,
                                    (p.y - mTarget.getHeight() / 2) / 2 - mContainerHeight / 2);
                        }
                        else if(bottomRestRegion > leftRestRegion && bottomRestRegion > topRestRegion) {
                            mContainerPosition = new Point(
                                    mScreenWidth / 2 - mContainerWidth / 2,
                                    ((mScreenHeight- p.y - mTarget.getHeight() / 2)/2+ p.y + mTarget.getHeight() / 2) - mContainerHeight / 2);
                        }
                        else{
                            mContainerPosition = new Point(
                                    PADDING,
                                    mScreenHeight / 2 - mContainerHeight / 2);
                        }
                    }
                    else{
                        // Centered in the band from the screen's left edge to the target's left
                        // edge, and vertically on the screen.
                        mContainerPosition = new Point(
                                ((p.x-mTarget.getWidth()/2) / 2) - mContainerWidth/2,
                                mScreenHeight/2-mContainerHeight/2);
                    }
                }
            }
        }
    }

    @Override
    public Point getContainerPosition(){
        return mContainerPosition;
    }
}
