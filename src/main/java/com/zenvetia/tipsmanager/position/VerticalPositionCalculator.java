/*
 * Computes where to place a tip container of a measured size so that it sits below or above a
 * target, switching to the free space on the left or right when needed. As in the horizontal
 * calculator, the constructor measures the container and runs calculatePosition once, and
 * getContainerPosition returns the stored top-left corner. A null target centers the container on
 * the screen, and a null container leaves the position null. When the container does not fit on
 * the side the target's half of the screen favours, the largest free space among that side, left
 * and right decides.
 */
package com.zenvetia.tipsmanager.position;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.tipsmanager.targets.Target;

public class VerticalPositionCalculator implements PositionCalculator {

    /**
     * Static and not final, so changing it affects every instance.
     */
    public static int PADDING = 20;

    private Target mTarget = null;
    private ViewGroup mContainerView = null;
    private Point mContainerPosition = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * Width is capped at the screen width, while height is unbounded, so the measured height is
     * the container's full wrapped height.
     */
    private int viewGroupWidthMeasureSpec, viewGroupHeightMeasureSpec;

    public VerticalPositionCalculator(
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
                int upRestRegion, leftRestRegion, rightRestRegion, bottomRestRegion;
                // The target center is in the upper half, so the space below it is tried first.
                if(p.y < mScreenHeight/2){
                    // The container does not fit between the target's bottom edge and the screen
                    // bottom. Example: a 1000x2000 screen, a 200x100 target at (500, 900) and a
                    // 1200-high container give 900+50+1200 = 2150 >= 2000.
                    if(p.y + mTarget.getHeight()/2 + mContainerHeight >= mScreenHeight){
                        mContainerPosition = new Point(
                                mScreenWidth / 2 - mContainerWidth / 2,
                                p.y + mTarget.getHeight()/2 + PADDING);

                        // Use the target position to pick the side with the most free space.
                        bottomRestRegion = mScreenHeight-p.y-mTarget.getHeight()/2;
                        leftRestRegion = (p.x - mTarget.getWidth()/2);
                        rightRestRegion = (mScreenWidth - p.x - mTarget.getWidth()/2);
                        // With the example, bottom = 2000-950 = 1050 and left = right = 400, so
                        // the container goes below at y = (525+950)-600 = 875. Using >= lets
                        // bottom win ties, and the final else, reached when left equals right and
                        // both exceed bottom, also places it below.
                        if(bottomRestRegion >= leftRestRegion && bottomRestRegion >= rightRestRegion){
                            // bottom
                            mContainerPosition = new Point(
                                    mScreenWidth/2-mContainerWidth/2,
                                    ((mScreenHeight-p.y-mTarget.getHeight()/2)/2+p.y+mTarget.getHeight()/2) -mContainerHeight/2);
                        }
                        else if(leftRestRegion > bottomRestRegion && leftRestRegion > rightRestRegion){
                            // Centered horizontally in the band left of the target's left edge,
                            // and vertically on the screen.
                            mContainerPosition = new Point(
                                    ((p.x-mTarget.getWidth()/2)/2)-mContainerWidth/2,
                                    mScreenHeight/2-mContainerHeight/2);
                        }
                        else if(rightRestRegion > bottomRestRegion && rightRestRegion > leftRestRegion){
                            // Centered horizontally in the band right of the target's right edge,
                            // and vertically on the screen.
                            mContainerPosition = new Point(
                                    ((mScreenWidth-p.x-mTarget.getWidth()/2)/2+p.x+mTarget.getWidth()/2) - mContainerWidth/2,
                                    mScreenHeight/2-mContainerHeight/2);
                        }
                        else{
                            mContainerPosition = new Point(
                                    mScreenWidth / 2 - mContainerWidth / 2,
                                    ((mScreenHeight - p.y - mTarget.getHeight() / 2) / 2 + p.y + mTarget.getHeight() / 2) - mContainerHeight / 2);
                        }
                    }
                    else{
                        // The container fits below. Example: a 1000x2000 screen, a 200x100 target
                        // at (500, 300) and a 400x300 container: the band starts at 350 and is
                        // 1650 high, so y = 350+825-150 = 1025 and x = 500-200 = 300.
                        mContainerPosition = new Point(
                                mScreenWidth/2-mContainerWidth/2,
                                ((mScreenHeight-(p.y+mTarget.getHeight()/2))/2 + p.y + mTarget.getHeight()/2) - mContainerHeight/2);
                    }
                }
                else{
                    // Equivalent to p.y - height/2 < mContainerHeight, that is, the container does
                    // not fit between the screen top and the target's top edge.
                    if(mTarget.getHeight()/2 + mContainerHeight > p.y) {
                        upRestRegion = p.y - mTarget.getHeight()/2;
                        leftRestRegion = p.x - mTarget.getWidth()/2;
                        rightRestRegion = mScreenWidth - p.x - mTarget.getWidth()/2;
                        // Top wins ties through >=. The final else, reached when left equals right
                        // and both exceed top, still uses the band above.
                        if(upRestRegion >= leftRestRegion && upRestRegion >= rightRestRegion){
                            // Top
                            mContainerPosition = new Point(
                                    mScreenWidth/2-mContainerWidth/2,
                                    (p.y-mTarget.getHeight()/2) / 2 - mContainerHeight/2);
                        } else if(leftRestRegion > upRestRegion && leftRestRegion > rightRestRegion){
                            mContainerPosition = new Point(
                                    ((p.x-mTarget.getWidth()/2)/2)-mContainerWidth/2,
                                    mScreenHeight/2-mContainerHeight/2);
                        }
                        else if(rightRestRegion > upRestRegion && rightRestRegion > leftRestRegion){
                            mContainerPosition = new Point(
                                    ((mScreenWidth-p.x-mTarget.getWidth()/2)/2+p.x+mTarget.getWidth()/2) - mContainerWidth/2,
                                    mScreenHeight/2-mContainerHeight/2);
                        }
                        else{
                            mContainerPosition = new Point(
                                    mScreenWidth / 2 - mContainerWidth / 2,
                                    ((p.y - mTarget.getHeight() / 2) / 2) - mContainerHeight / 2);
                        }
                    }
                    else{
                        // The container fits above: it is centered horizontally, and vertically in
                        // the band between the screen top and the target's top edge.
                        mContainerPosition = new Point(
                                mScreenWidth/2-mContainerWidth/2,
                                ((p.y-mTarget.getHeight()/2) / 2) - mContainerHeight/2);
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
