/*
 * Bottom popup menu with four rows that start other activities: CantOpenDoorActivity,
 * TripsActivity for two rows, and HelpActivity. The first three rows need a logged-in user in
 * BaseApp.loginUser and open LoginActivity otherwise. The MainActivity window is dimmed shortly
 * after showing and set back to full alpha by the dismiss listener. Any row tap starts its
 * activity and then dismisses the popup.
 */
package com.jalnetor.qingcheshulu.modules.home.popwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.help.HelpActivity;
import com.jalnetor.qingcheshulu.modules.home.activity.CantOpenDoorActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.modules.trips.activity.TripsActivity;

public class ProblemsAndHelpPopwindow {

	Context context;
	View parentView;
	PopupWindow popupWindow;

	public ProblemsAndHelpPopwindow(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
	}

	/**
	 * context must be a MainActivity, since backgroundAlpha casts it. Each call builds and shows a
	 * new popup and replaces the earlier reference.
	 */
	@SuppressWarnings("unchecked")
	public void init() {

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_problems_and_help, null, false);

		// Focusable; together with the background drawable below, this lets outside taps and the
		// back key close the popup.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// Anchored to the bottom of the window that holds parentView, so parentView must already
		// be attached.
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

		// Dimming to 0.5 runs 400 ms after showing. If the popup is dismissed within that delay,
		// the dim is skipped, so the window stays at 1.0.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popupWindow.isShowing()) {
					backgroundAlpha(0.5f);
				}
			}
		}, 400);

		// Every dismissal, including the one at the end of onClick, runs this listener and resets
		// the alpha to 1.0.
		popupWindow.setOnDismissListener(new poponDismissListener());

		// All four rows share onClickListenernew, which tells them apart by view id.
		LinearLayout problems_and_help_no_open_ll = (LinearLayout) contentView
				.findViewById(R.id.problems_and_help_no_open_ll);
		problems_and_help_no_open_ll.setOnClickListener(onClickListenernew);
		LinearLayout problems_and_help_fault_ll = (LinearLayout) contentView
				.findViewById(R.id.problems_and_help_fault_ll);
		problems_and_help_fault_ll.setOnClickListener(onClickListenernew);
		LinearLayout problems_and_help_lost_ll = (LinearLayout) contentView
				.findViewById(R.id.problems_and_help_lost_ll);
		problems_and_help_lost_ll.setOnClickListener(onClickListenernew);
		LinearLayout problems_and_help_other_ll = (LinearLayout) contentView
				.findViewById(R.id.problems_and_help_other_ll);
		problems_and_help_other_ll.setOnClickListener(onClickListenernew);
	}

	/**
	 * Sets the alpha of the entire MainActivity window and adds FLAG_DIM_BEHIND, which is not
	 * cleared here, even when restoring 1.0.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((MainActivity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((MainActivity) context).getWindow().setAttributes(lp);
		((MainActivity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	}

	// new OnClickListener
	View.OnClickListener onClickListenernew = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.problems_and_help_no_open_ll) {// 开不了锁
				// A user counts as logged in only when loginUser exists and its loginAccount is
				// non-null and non-empty. An empty account name sends the user to LoginActivity
				// instead.
				if (BaseApp.loginUser != null
						&& BaseApp.loginUser.loginAccount != null
						&& !"".equals(BaseApp.loginUser.loginAccount)) {
					context.startActivity(new Intent(context,
							CantOpenDoorActivity.class));
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			} else if (view.getId() == R.id.problems_and_help_fault_ll) {// 故障离开报备
				if (BaseApp.loginUser != null
						&& BaseApp.loginUser.loginAccount != null
						&& !"".equals(BaseApp.loginUser.loginAccount)) {
					// The fault row and the loss row start the same TripsActivity with the same
					// WHERE_FROM extra of 1, so the target cannot tell them apart from this
					// intent.
					Intent intent = new Intent(context, TripsActivity.class);
					intent.putExtra("WHERE_FROM", 1);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			} else if (view.getId() == R.id.problems_and_help_lost_ll) {// 遗失报备
				if (BaseApp.loginUser != null
						&& BaseApp.loginUser.loginAccount != null
						&& !"".equals(BaseApp.loginUser.loginAccount)) {
					Intent intent = new Intent(context, TripsActivity.class);
					intent.putExtra("WHERE_FROM", 1);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			} else if (view.getId() == R.id.problems_and_help_other_ll) {// 帮助与服务
				// Help needs no login check.
				context.startActivity(new Intent(context, HelpActivity.class));
			}
			// Runs after whichever branch matched, and also for an unmatched id, so the popup
			// always closes and the alpha is restored.
			popupWindow.dismiss();
		}
	};
}
