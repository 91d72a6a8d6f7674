/*
 * EditText that puts a clear icon in its right compound-drawable slot while it is enabled, focused
 * and not empty. Releasing a touch over the icon empties the text. Focus changes and text changes
 * both call updateClearButton, which recomputes visibility from the current state.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear control at its right end, shown while it has focus and text; a tap on
 * the control empties the field.
 */
public class ClearableEditText extends EditText {
    /**
     * Created once in the constructor. onTouchEvent compares the right drawable with this same
     * object to know that the icon is shown.
     */
    private Drawable mClearDrawable = null;
    private boolean mIsClearButtonEnable = true;

    public ClearableEditText(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mClearDrawable = aContext.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the drawable's own bounds, so without these the icon would be
        // drawn at zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        updateClearButton();
    }

    /**
     * Turns the clear control on or off; while off it is never shown.
     */
    public void setClearButtonEnable(boolean aEnable) {
        mIsClearButtonEnable = aEnable;
        updateClearButton();
    }

    /**
     * Shows the control as the right drawable while the field is enabled, focused and not empty.
     */
    private void updateClearButton() {
        // The super constructor sets the text before mClearDrawable exists.
        if (mClearDrawable == null) {
            return;
        }
        boolean visible = mIsClearButtonEnable && isEnabled() && isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // managed here.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean aFocused, int aDirection, Rect aPreviouslyFocusedRect) {
        super.onFocusChanged(aFocused, aDirection, aPreviouslyFocusedRect);
        updateClearButton();
    }

    @Override
    protected void onTextChanged(CharSequence aText, int aStart, int aLengthBefore, int aLengthAfter) {
        super.onTextChanged(aText, aStart, aLengthBefore, aLengthAfter);
        updateClearButton();
    }

    /**
     * A release over the shown control clears the text; every other touch is handled as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        // The hit area is a strip at the right edge, as wide as the icon, inside the right
        // padding.
        if (aEvent.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearDrawable
                && aEvent.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            // The copy sent as ACTION_CANCEL ends the press begun on ACTION_DOWN, so no click or
            // long press follows.
            MotionEvent cancel = MotionEvent.obtain(aEvent);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Clearing the text triggers onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(aEvent);
    }
}
