/*
 * A dialog pinned to the bottom of the screen that lists strings and reports which one is tapped.
 * setData stores a copy of the strings, onCreate binds an ArrayAdapter to that list, and later
 * setData calls refresh the adapter in place. show() does nothing while the list is empty, and
 * each focus change caps the window height. A tap passes the row's position and text to the
 * listener, then closes the dialog.
 */
package com.jalnetor.qingcheshulu.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetor.qingcheshulu.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
	private List<String> items = new ArrayList<>();
	/**
	 * May stay null; a tap still closes the dialog.
	 */
	private DialogItemClickListener itemClickListener;
	private ListView mListView;
	private ArrayAdapter<String> adapter;
	private Context context;

	public ListDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		this.context = context;
	}

	public ListDialog(Context context, int theme) {
		super(context, R.style.MyDialogStyleBottom);
		this.context = context;
	}

	public void setData(List<String> items) {
		this.items = new ArrayList<>(items);
		if (adapter != null) {
			adapter.clear();
			// Once the adapter exists, its contents are replaced in place. Before onCreate, only
			// the field changes, and onCreate builds the adapter on it. The field is a copy, so the
			// caller's lists are never cleared or filled.
			adapter.addAll(items);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mListView != null) {
			Window window = getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager wm = window.getWindowManager();
			Display dp = wm.getDefaultDisplay();
			// Cap the dialog at three fifths of the screen height
			int absHeight = dp.getHeight() * 3 / 5;
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			// Uses the measured list height, so it only takes effect once layout has run. On a
			// 1920-pixel display the cap is 1152: an 800-pixel list keeps wrap-content, while a
			// 1300-pixel list is fixed at 1152.
			if (mListView.getHeight() < absHeight) {
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				window.setLayout(LayoutParams.MATCH_PARENT, absHeight);
			}
		}
	}

	public void setDialogItemClickListener(DialogItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_dialog);
		mListView = (ListView) findViewById(R.id.list);
		List<String[]> data = new ArrayList<String[]>();
		String[] selectTime = { "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时" };
		data.add(selectTime);
		// Bound to the current items field, so data passed to setData before the first show
		// appears here.
		adapter = new ArrayAdapter<String>(context, R.layout.item_list_dialog, items);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (itemClickListener != null) {
					// The position indexes the items field, which holds the same strings as the
					// adapter.
					itemClickListener.OnItemClick(position, items.get(position));
				}
				// Closes after every tap, with or without a listener.
				ListDialog.this.dismiss();
			}
		});
	}
	@Override
	public void show() {
		// An empty list makes show() a silent no-op, so setData must come first.
		if(items.size()>0){
			super.show();
		}
	}
	public interface DialogItemClickListener {
		public void OnItemClick(int position, String value);
	}
}
