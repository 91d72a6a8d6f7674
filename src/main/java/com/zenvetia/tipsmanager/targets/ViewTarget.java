/*
 * Finds a view by id in the activity and reports where it sits in the window and how big it is.
 * Each getter asks the view again, so the values follow later layout passes. The constructor looks
 * the view up at once, so it must run after the activity has its content view. refreshTarget
 * repeats the lookup for when the view is replaced.
 */
package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Targets a view of the activity's content, found by its resource id.
 */
public class ViewTarget implements Target {

    private View mView;
    private int mViewId;
    private Activity _mActivity;

    public ViewTarget(int viewId, Activity activity){
        mViewId = viewId;
        _mActivity = activity;
        refreshTarget();
    }

    /*
    * Find the target by id after activity load
     */
    @Override
    public void refreshTarget() {
        // A missing id fails here with a RuntimeException rather than at the first getter call.
        mView = _mActivity.findViewById(mViewId);

        if(mView == null)
            throw new RuntimeException("Can not find the target view");
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // The centre of the view in window coordinates, as DefaultActionBarTarget gives it.
        return new Point(location[0]+mView.getWidth()/2, location[1]+mView.getHeight()/2);
    }

    @Override
    public Rect getRect(){
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // Example: a 100x40 view at (10, 20) gives Rect(10, 20, 110, 60), with right and bottom
        // exclusive.
        return new Rect(location[0], location[1],
                location[0]+mView.getWidth(), location[1]+mView.getHeight());
    }

    @Override
    public int getWidth(){
        return mView.getWidth();
    }

    @Override
    public int getHeight(){
        return mView.getHeight();
    }
}
