/*
 * A ListView that, on each touch-down, picks a selector drawable from where the touched row sits
 * in the list, so the pressed highlight can follow the row's place. It never changes which touches
 * are intercepted.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.cloud.R;

public class CornerListView	extends ListView {

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnumber = pointToPosition(x, y);
			// A touch that is not over a row leaves the selector as it was.
			if (itemnumber == AdapterView.INVALID_POSITION) {
			} else {
				// With one row, position 0 is both first and last and gets the default shape; with
				// three rows, 0 gets top, 2 gets bottom and 1 gets center.
				if (itemnumber == 0) {
					if (itemnumber == (getAdapter().getCount() - 1))
						setSelector(R.drawable.list_default_round);
					else
						setSelector(R.drawable.list_top_round);
				} else if (itemnumber == (getAdapter().getCount() - 1))
					setSelector(R.drawable.list_bottom_round);
				else
					setSelector(R.drawable.list_center_round);
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
