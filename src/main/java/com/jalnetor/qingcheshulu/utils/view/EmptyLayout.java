package com.jalnetor.qingcheshulu.utils.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * "No data" text laid over a list (added to the list's parent), shown by showEmpty, hidden by showData.
 */
public class EmptyLayout {
	private TextView emptyView;

	public EmptyLayout(Context context, ListView listView) {
		emptyView = new TextView(context);
		emptyView.setText("暂无数据");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
	}

	public void showData() {
		emptyView.setVisibility(View.GONE);
	}
}
