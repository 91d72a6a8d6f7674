/*
 * Target at a fixed point with an optional size centered on that point; refreshTarget does nothing
 * because there is nothing to look up again.
 */
package com.zenvetia.tipsmanager.targets;

import android.graphics.Point;
import android.graphics.Rect;

public class PointTarget implements Target {
    private final Point mPoint;
    private int mWidth;
    private int mHeight;

    @Override
    public void refreshTarget() {

    }

    /**
     * The Integer arguments are unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public PointTarget(Point point,
                       Integer width,
                       Integer height){
        this.mPoint = point;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Leaves width and height at 0, so getRect returns an empty rectangle at the point.
     */
    public PointTarget(int xValue, int yValue){
        this.mPoint = new Point(xValue, yValue);
    }

    @Override
    public Point getPoint() {
        return mPoint;
    }

    @Override
    public Rect getRect() {
        Rect rect = new Rect(mPoint.x-mWidth/2, mPoint.y-mHeight/2,
                mPoint.x+mWidth/2, mPoint.y+mHeight/2);
        return rect;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
}
