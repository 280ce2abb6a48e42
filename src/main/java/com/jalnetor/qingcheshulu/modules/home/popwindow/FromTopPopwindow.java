/*
 * Drops a booking popup down from parentView. The popup has two states: a booking layout and a
 * booking-finished layout. init() must run first; it inflates pop_booked, shows the popup and
 * wires both buttons to one click listener. The booking button swaps the layouts and locks the
 * popup against outside taps, while the use-car button has no action. getPopWindow() exposes the
 * PopupWindow and returns null before init().
 */
package com.jalnetor.qingcheshulu.modules.home.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalnetor.qingcheshulu.R;

public class FromTopPopwindow extends BasePopwindow{

	Context context;
	View parentView;
	PopupWindow popupWindow;
	LinearLayout bookedLL;// 预约布局
	LinearLayout bookedFinishLL;// 预约完成布局

	public FromTopPopwindow(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
	}

	@SuppressWarnings("unchecked")
	public void init() {

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_booked, null, false);

		// Focusable, so the popup takes touch and key input. With the background drawable set,
		// outside taps and the back key close it until booking changes that.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.FromTopAnimBottom);
		// Shown directly under parentView, using the drop-from-top animation style.
		popupWindow.showAsDropDown(parentView);

		// Kept in fields because the click listener later switches their visibility.
		bookedLL = (LinearLayout) contentView
				.findViewById(R.id.pop_booked_layout);
		bookedFinishLL = (LinearLayout) contentView
				.findViewById(R.id.pop_booked_finish_layout);
		LinearLayout booked = (LinearLayout) contentView
				.findViewById(R.id.pop_booked_booked);
		LinearLayout useCar = (LinearLayout) contentView
				.findViewById(R.id.pop_booked_use_car);
		booked.setOnClickListener(onClickListenernew);
		useCar.setOnClickListener(onClickListenernew);
	}

	public PopupWindow getPopWindow() {
		return popupWindow;
	}
	
	// new OnClickListener
	View.OnClickListener onClickListenernew = new View.OnClickListener() {

		// Dispatches on the view id; ids other than the two buttons do nothing.
		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.pop_booked_booked) {// 我要预约

				bookedLL.setVisibility(View.GONE);
				bookedFinishLL.setVisibility(View.VISIBLE);
				// After booking, outside taps no longer close the popup. The back key or dismiss()
				// still does. A focusable popup also gets the taps outside it, so the interceptor
				// takes them, and update() applies the setting to the showing popup.
				popupWindow.setOutsideTouchable(false); 
				// Coordinates are relative to the popup content. A touch at x = -5, or at y equal
				// to the height, counts as outside and returns true, which consumes it. A touch
				// inside returns false and reaches the views normally.
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight();
					}
				});
				popupWindow.update();

			} else if (view.getId() == R.id.pop_booked_use_car) {// 立即用车

			}
		}
	};
}
