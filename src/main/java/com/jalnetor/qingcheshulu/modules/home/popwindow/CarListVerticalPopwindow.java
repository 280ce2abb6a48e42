/*
 * Builds and shows a bottom-anchored popup that lists five fixed sample Car entries in a ListView,
 * and dims the host activity window while the popup is open. The constructor only stores the
 * context and the anchor view. init() does all the work: it fills listCar, inflates the layout,
 * shows the popup, wires the adapter with the context as its click listener and registers a
 * dismiss listener that restores the window alpha.
 */
package com.jalnetor.qingcheshulu.modules.home.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.modules.home.adapter.carInfoVerticalAdapter;
import com.jalnetor.qingcheshulu.modules.home.fragment.CarListFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CarListVerticalPopwindow {

	// 车辆列表
	@SuppressWarnings("unused")
	private ListView carListView;
	@SuppressWarnings("unused")
	private carInfoVerticalAdapter carVerticalAdapter;
	private List<Car> listCar = new ArrayList<Car>();

	Context context;
	View parentView;
	PopupWindow popupWindow;
	private CarListFragment.CarListFragmentClickListener fragmentClickListener;

	public CarListVerticalPopwindow(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
	}

	/**
	 * Precondition: context must be a MainActivity that also implements
	 * CarListFragment.CarListFragmentClickListener, or the casts here and in backgroundAlpha throw
	 * ClassCastException. Each call creates and shows a new PopupWindow and replaces the reference
	 * to any earlier one.
	 */
	@SuppressWarnings("unchecked")
	public void init() {
		
		// Cleared first so that a repeated init() call rebuilds the same five entries instead of
		// appending five more.
		listCar.clear();
		
		Car car1 = new Car();
		car1.plateNo = "粤B1111";
		car1.currentState = 301;
		listCar.add(car1);
		
		Car car2 = new Car();
		car2.plateNo = "粤B2222";
		car2.currentState = 301;
		listCar.add(car2);
		
		Car car3 = new Car();
		car3.plateNo = "粤B3333";
		car3.currentState = 301;
		listCar.add(car3);
		
		Car car4 = new Car();
		car4.plateNo = "粤B4444";
		car4.currentState = 301;
		listCar.add(car4);
		
		Car car5 = new Car();
		car5.plateNo = "粤B5555";
		car5.currentState = 303;
		listCar.add(car5);
		
		// 点击事件监听
		this.fragmentClickListener = (CarListFragment.CarListFragmentClickListener) context;

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.fragment_home_bottom_car_list_vertical, null, false);

		// The true argument makes the popup focusable, so it takes key input and the back key can
		// close it.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside taps and the back key dismiss the popup,
		// which then fires the dismiss listener.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

		// Dimming to 0.4 runs 500 ms after showing. If the popup is dismissed within that delay,
		// the dim is skipped, so the window stays at 1.0.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popupWindow.isShowing()) {
					backgroundAlpha(0.4f);
				}
			}
		}, 500);

		// Registered after showing; whatever route closes the popup, the listener sets the window
		// alpha back to 1.0.
		popupWindow.setOnDismissListener(new poponDismissListener());

		carListView = (ListView) contentView.findViewById(R.id.car_vertial_lv);
		carVerticalAdapter = new carInfoVerticalAdapter(
				context, fragmentClickListener, listCar);
		// The adapter gets the same listener cast from context, so row clicks reach the host
		// activity.
		carListView.setAdapter(carVerticalAdapter);
		
		RelativeLayout listBack = (RelativeLayout)contentView.findViewById(R.id.more_cars_bt_rl);
		// Tapping this row only closes the popup; the alpha restore follows through the dismiss
		// listener.
		listBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Changes the alpha of the whole MainActivity window, not just the area behind the popup.
	 * FLAG_DIM_BEHIND is added on every call, including the 1.0 restore, and is not cleared here.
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
}
