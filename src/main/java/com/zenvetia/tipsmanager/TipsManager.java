/*
 * Keeps an ordered list of tip windows and plays them as a chain. play hooks each pending window's
 * dismiss so that closing it marks it done and shows the next one. Closing the last window posts a
 * click_tips message to the handler.
 */
package com.zenvetia.tipsmanager;

import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class TipsManager {
	private ArrayList<TipsWindow> tipsWindowList = new ArrayList<TipsWindow>();
	/**
	 * Receives the message when the last tip is dismissed; the no-argument constructor leaves it
	 * null.
	 */
	private Handler mHandler;

	public TipsManager() {
	}

	public TipsManager(Handler aGuidePageHandler) {
		mHandler = aGuidePageHandler;
	}

	public void add(TipsWindow tipsWindow) {
		tipsWindowList.add(tipsWindow);
	}

	public void remove(TipsWindow tipsWindow) {
		tipsWindowList.remove(tipsWindow);
	}

	/**
	 * This removes by position, while the TipsWindow overload removes by equality.
	 */
	public void remove(int key) {
		tipsWindowList.remove(key);
	}

	public void removeAll() {
		tipsWindowList.clear();
	}

	public void insert(TipsWindow tipsWindow, int index) {
		tipsWindowList.add(index, tipsWindow);
	}

	public ArrayList<TipsWindow> getTipsWindowList() {
		return tipsWindowList;
	}

	/** Chains the pending tips so each one shows the next on dismiss, then shows the first pending one. */
	public void play() {
		for (int i = 0; i < this.tipsWindowList.size(); i++) {
			// The listeners look up the list when a dismiss happens, not now, so edits made after
			// play change which window follows.
			final int index = i;
			if ((i + 1) < this.tipsWindowList.size()) {
				if (!(tipsWindowList.get(i).getAlreadyExecuted())) {
					tipsWindowList.get(i).setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							tipsWindowList.get(index).setAlreadyExecuted(true);
							tipsWindowList.get(index + 1).show();
						}
					});
				}
			} else {
				if (!(tipsWindowList.get(i).getAlreadyExecuted())) {
					tipsWindowList.get(i).setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							Message msg = new Message();
							msg.what = R.id.click_tips;
							mHandler.sendMessage(msg);
							tipsWindowList.get(index).setAlreadyExecuted(true);
						}
					});
				}
			}
		}

		TipsWindow startTips = null;
		for (int i = 0; i < this.tipsWindowList.size(); i++) {
			// This picks the first window not yet executed. For example, with three windows where
			// the first is done, the second is shown and dismissing it shows the third.
			if ((startTips == null) && (!(tipsWindowList.get(i).getAlreadyExecuted()))) {
				startTips = tipsWindowList.get(i);
			}
		}

		if (startTips != null) {
			startTips.show();
		}
	}
}
