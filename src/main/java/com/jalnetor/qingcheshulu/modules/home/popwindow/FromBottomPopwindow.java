/*
 * Shows a bottom-anchored popup built from a layout id that the caller supplies, dims the activity
 * window at once and restores full alpha when the popup closes. Nothing is built until init()
 * runs, so getContentView() returns null before that.
 */
package com.jalnetor.qingcheshulu.modules.home.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;

public class FromBottomPopwindow {

	Context context;
	View parentView;
	PopupWindow popupWindow;
	private int layoutId;
	Activity activity;
	View contentView;

	/**
	 * context inflates the layout and must be a MainActivity for the flag call in backgroundAlpha;
	 * activity is the window whose alpha changes.
	 */
	public FromBottomPopwindow(Context context, Activity activity, View parentView, int layoutId) {
		this.context = context;
		this.parentView = parentView;
		this.layoutId = layoutId;
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	public void init() {
		
		contentView = LayoutInflater.from(context).inflate(
				layoutId, null, false);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

		// The dim is applied right after showing, with no delay.
		backgroundAlpha(0.4f);

		popupWindow.setOnDismissListener(new poponDismissListener());
	}
	
	public View getContentView() {
		return contentView;
	}

	/**
	 * Sets the alpha on activity's window but adds FLAG_DIM_BEHIND to the MainActivity cast from
	 * context. These are one window only when both constructor arguments are the same activity.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
		((MainActivity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	}
}
