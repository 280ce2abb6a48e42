/*
 * Adds pull-to-refresh and load-more to ListView by watching raw touch moves: dragging down at the
 * top grows a header, dragging up at the bottom adds up a distance, and releasing past a 60 dp
 * threshold starts onRefresh or onLoadMore. The listener reports back through stopRefresh or
 * stopLoadMore, and the mRefreshing and mLoading flags block repeat requests until then. Scroll
 * callbacks also tell the listener whenever the top or bottom row is visible.
 */
package com.jalnetor.qingcheshulu.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down-to-refresh header and a pull-up (or tap) load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint, mHeaderTime, mFooter;
	private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading;
	/**
	 * -1 means no previous touch point; it is set on the first event of a gesture and reset on
	 * release.
	 */
	private float mLastY = -1;
	private int mHeaderHeight, mPullUp;
	private final int mDelta;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Threshold in pixels for both pulls: 60 dp, e.g. 120 px at density 2.
		mDelta = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		LinearLayout header = new LinearLayout(context);
		// The header starts at height 0 and is resized later through these layout params.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, mDelta / 4, 0, mDelta / 4);
		mFooter.setText("查看更多");
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.doSomethingOnclick();
				}
				// startLoadMore does nothing while loading or when load-more is off, so repeated
				// taps send no repeat request, though doSomethingOnclick still fires on each tap.
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新: " + time);
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0, so pushing back up past fully closed just keeps the header hidden.
		mHeaderHeight = Math.max(height, 0);
		mHeaderContent.getLayoutParams().height = mHeaderHeight;
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		if (mLoadEnable && !mLoading) {
			mLoading = true;
			mFooter.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
				// Dividing by 1.8 damps the pull: a 180 px drag opens 100 px, enough to pass the
				// threshold at density 1.5, which is 90 px.
				setHeaderHeight(mHeaderHeight + (int) (dy / 1.8f));
				mHeaderHint.setText(mHeaderHeight > mDelta ? "松开刷新数据" : "下拉刷新");
			} else if (mLoadEnable && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative when dragging up, so subtracting it adds up the upward distance.
				mPullUp -= dy;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mLastY = -1;
			if (mRefreshEnable && !mRefreshing && mHeaderHeight > mDelta) {
				mRefreshing = true;
				// The header stays open at the threshold height until stopRefresh closes it.
				setHeaderHeight(mDelta);
				mHeaderHint.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			if (mPullUp > mDelta) {
				startLoadMore();
			}
			// The upward distance counts for one gesture only.
			mPullUp = 0;
		}
		// The list still scrolls normally because the event always reaches ListView.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListener == null || visibleItemCount == 0) {
			return;
		}
		if (firstVisibleItem == 0) {
			mListener.doSomethingOnTopItemScroll();
		}
		// Fires on every scroll callback while the last row is visible, so it can repeat.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			mListener.doSomethingOnLastItemScroll();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void doSomethingOnclick();

		void doSomethingOnTopItemScroll();

		void doSomethingOnLastItemScroll();
	}
}
