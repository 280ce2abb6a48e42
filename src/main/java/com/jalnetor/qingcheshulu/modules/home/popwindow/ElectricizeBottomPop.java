/*
 * Bottom popup that lists nearby PoiInfo results in an XListView and passes paging and item taps
 * back to a CheckPulloadPageNum listener. It has two modes, tracked in showSingleItem.
 * showDatas(List) appends a page of results and counts pages in mCurrentNum. showDatas(PoiInfo)
 * shows individually added results with load-more turned off. Switching between the modes clears
 * datasList first. A pull to load more hands the page count to the listener, whose results can be
 * passed back through showDatas(List).
 */
package com.jalnetor.qingcheshulu.modules.home.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.adapter.NearbyElectricizeAdapter;
import com.jalnetor.qingcheshulu.utils.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于附件电桩的list popwindow 
 */
public class ElectricizeBottomPop extends PopupWindow implements XListView.IXListViewListener{

	private View mContentView;
	private XListView xListView;
	private List<PoiInfo> datasList = new ArrayList<>();
	private NearbyElectricizeAdapter adapter;
	private Activity context;
	private TextView tv_no_elecs;


	public ElectricizeBottomPop(final Activity context) {
		
		this.context = context;
		
		mContentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.view_bottom_electricize_list, null);

		// Width is the full display width and height is half the display height plus 50 px; on a
		// 1080x1920 display that gives 1080 by 1010.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mContentView);
		setWidth(w);
		setHeight(h/2 + 50);
		setFocusable(true);
		// The popup is focusable but not outside-touchable, so outside taps do not close it, while
		// the background set below lets the back key close it. The ColorDrawable color value is
		// zero, which is fully transparent.
		setOutsideTouchable(false);
		update();
		ColorDrawable dw = new ColorDrawable(0x0000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimBottom);
		
		xListView = (XListView) mContentView.findViewById(R.id.lv_nearby_elecs);
		tv_no_elecs = (TextView) mContentView.findViewById(R.id.tv_no_elecs);
		
		// Only pull-up loading is on; pull-down refresh is off, matching the empty onRefresh.
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);


		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			 
				// Reads the tapped item from the adapter's data by position; a null item or a
				// missing listener is ignored.
				PoiInfo info = adapter.getData().get(position);
				if (info != null && pageNumListener != null) {
					pageNumListener.itemClick(info);
				}
			}
		});
	}
	
	/**
	 * Works as a toggle: it shows the popup below parent, shifted down by the height in parent's
	 * layout params, or dismisses it if it is already showing.
	 */
	public void showPopupWindow(View parent) {
		if (!isShowing()) {
			showAsDropDown(parent,0,parent.getLayoutParams().height);
		} else {
			dismiss();
		}
	}

	/** 电桩总数 目前不用 */
	private int allPageNum;
	
	public void setAllPageNum(int allPageNum) {
		this.allPageNum = allPageNum;
	}


	@Override
	public void onRefresh() {

	};

	/**
	 * Counts showDatas(List) calls, starting at 0, and is passed to loadMore as the page number,
	 * so after the first page it is 1. It is not reset when the mode changes.
	 */
	private int mCurrentNum;

	private int showSingleItem; //1为list 2为 换线时搜索的单条数据信息
	
	public void showDatas(List<PoiInfo> infosList) {

		// Leaving single-item mode drops the single entries. In list mode, or in the initial state
		// 0, each page is appended.
		if (showSingleItem == 2) {
			datasList.clear();
		}
		showSingleItem = 1;
		datasList.addAll(infosList);
		
		mCurrentNum++;
		// 不足20条 设置不能加载更多
		xListView.setPullLoadEnable(infosList.size() >= 20);

		// datasList is never null, so this only tests for emptiness; an empty first page shows
		// tv_no_elecs. The adapter is created once, and later calls only notify it.
		if (datasList != null && datasList.size() > 0) {
			tv_no_elecs.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new NearbyElectricizeAdapter(context, datasList);
				xListView.setAdapter(adapter);
			}
			
		} else {
			tv_no_elecs.setVisibility(View.VISIBLE);
		}
	}

	public void showDatas(PoiInfo info) {
		
		// Entering single-item mode drops the paged list. Later single calls keep adding, so two
		// calls in a row show two entries.
		if (showSingleItem == 1) {
			datasList.clear();
		}
		
		// Load-more is switched off so that no page request starts while single results are shown.
		xListView.setPullLoadEnable(false);
		showSingleItem  = 2;
		datasList.add(info);
		
		if (datasList != null && datasList.size() > 0) {
			tv_no_elecs.setVisibility(View.GONE);
			if (adapter != null) {
				// Once an adapter exists, the new item goes to it through addInfos rather than
				// through a notify call.
				adapter.addInfos(info);
			} else {
				adapter = new NearbyElectricizeAdapter(context, datasList);
				xListView.setAdapter(adapter);
			}
			
		} else {
			tv_no_elecs.setVisibility(View.VISIBLE);
		}
	}

	private CheckPulloadPageNum pageNumListener;

	/**
	 * Forwards the current page count to the listener; without a listener, the pull does nothing.
	 */
	@Override
	public void onLoadMore() {

		if (pageNumListener != null) {
			pageNumListener.loadMore(mCurrentNum);
		}

	}

	public void setPullLoadListener(CheckPulloadPageNum listener) {
		this.pageNumListener = listener;
	}

	/**
	 * Host callbacks: loadMore receives mCurrentNum and itemClick receives the tapped PoiInfo.
	 */
	public interface CheckPulloadPageNum {
		void loadMore(int pageNum);

		void itemClick(PoiInfo info);
	}

	@Override
	public void doSomethingOnclick() {
		
	}

	@Override
	public void doSomethingOnTopItemScroll() {
		
	}

	@Override
	public void doSomethingOnLastItemScroll() {
		
	}
}
