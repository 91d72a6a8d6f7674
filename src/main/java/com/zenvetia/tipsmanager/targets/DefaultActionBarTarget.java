/*
 * Targets the activity's action bar container view, located by resource name within the window's
 * decor view, and reports its center, bounds and size in window coordinates. The constructor
 * performs the lookup at once, so construction throws a RuntimeException when no such view exists.
 * refreshTarget can be called again later to repeat the lookup.
 */
package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class DefaultActionBarTarget implements Target {

    private View mView;
    private Activity _mActivity;

    public DefaultActionBarTarget(Activity activity){
        _mActivity = activity;
        refreshTarget();
    }
    /*
    * Find the target by id after activity load
     */
    @Override
    public void refreshTarget() {
        Window window = _mActivity.getWindow();
        View v = window.getDecorView();
        int resId=0;
        // Below API level 11 the id name with the abs__ prefix is looked up in the app's own
        // package. From level 11 on, the unprefixed name in the app's package is tried first.
        if(Build.VERSION.SDK_INT < 11){
            resId = _mActivity.getResources().getIdentifier("abs__action_bar_container","id", _mActivity.getPackageName());
            mView = v.findViewById(resId);
        }
        else {
            resId = _mActivity.getResources().getIdentifier("action_bar_container","id", _mActivity.getPackageName());
            mView = v.findViewById(resId);
        }
        // Falls back to the framework's own action_bar_container id in the android package.
        if(mView == null){
            resId = _mActivity.getResources().getIdentifier("action_bar_container","id", "android");
            mView = v.findViewById(resId);
        }

        if(mView==null)
            throw new RuntimeException("Can not find the system default actionbar");
    }

    @Override
    public Point getPoint() {
        if(mView == null)
            throw new RuntimeException("Can not find the system default actionbar");
        else {
            int[] location = new int[2];
            mView.getLocationInWindow(location);
            // Returns the view's center; for example, a bar at (0, 50) sized 1080x168 gives (540,
            // 134).
            int x = location[0]+mView.getWidth()/2;
            int y = location[1]+mView.getHeight()/2;
            return new Point(x, y);
        }
    }

    @Override
    public Rect getRect(){
        if(mView == null)
            throw new RuntimeException("Can not find the system default actionbar");
        else{
            int[] location = new int[2];
            mView.getLocationInWindow(location);
            Rect rect = new Rect(location[0], location[1],
                    location[0]+mView.getWidth(), location[1]+mView.getHeight());
            return rect;
        }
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
