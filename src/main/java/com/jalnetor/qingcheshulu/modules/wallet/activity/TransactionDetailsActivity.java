/*
 * Lists the user's transactions from the server, ten rows per request, using the id of the last
 * row loaded as the cursor for the next page. loadData posts the cursor, appends the parsed rows
 * to transactionDetailsList, and switches between the empty view and the rows and turns the
 * load-more gesture on or off. onRefresh clears the list and asks again from cursor "0", while
 * onLoadMore asks for rows after the last one loaded. First-page replies also show the current
 * time as the refresh time and store it in preferences.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.TransactionDetails;
import com.jalnetor.qingcheshulu.modules.wallet.adapter.AdapterTransactionDetails;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.DateUtil;
import com.jalnetor.qingcheshulu.utils.PreferHelper;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;
import com.jalnetor.qingcheshulu.utils.view.EmptyLayout;
import com.jalnetor.qingcheshulu.utils.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_transaction_details)
public class TransactionDetailsActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.x_list_view)
	private XListView x_list_view;
	private AdapterTransactionDetails adapter;
	private EmptyLayout mEmptyLayout;
	/**
	 * Preference key under which the last refresh time, in milliseconds, is stored and read.
	 */
	private final String Trans_time = "Trans_time";
	/**
	 * Rows asked for per request. It is also the threshold that decides whether load-more stays
	 * enabled.
	 */
	private int Page_Size=10;//页面数据条数

	private List<TransactionDetails> transactionDetailsList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCommonTitle(getString(R.string.details));
		// EmptyLayout wraps the list so that loadData can switch between the empty state and the
		// rows.
		mEmptyLayout=new EmptyLayout(this,x_list_view);
		adapter = new AdapterTransactionDetails(this, transactionDetailsList);
		x_list_view.setXListViewListener(this);
		x_list_view.setPullLoadEnable(false);
		// Only refresh is on at first. loadData enables load-more once a full page arrives.
		x_list_view.setPullRefreshEnable(true);
		x_list_view.setAdapter(adapter);
		// Cursor "0" asks for the first page.
		loadData("0");
	}
	private void loadData(final String transId) {

		JsonSignParams mJsonSignParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
		// The read timeout is 5 seconds (5 * 1000 ms).
		mJsonSignParams.setReadTimeout(5 * 1000);
		String uri = RequestPath.getRequestPostPath(RequestPath.myDetailList);
		mJsonSignParams.setUri(uri);
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("userId", BaseApp.loginUser.userId);
			// transId is the cursor: "0" for the first page, otherwise the id of the last row
			// already loaded.
			jsonContent.put("id", transId);
			jsonContent.put("pageSize", Page_Size);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mJsonSignParams.setBodyContent(jsonContent.toString());
		BaseRequestXutils.request(HttpMethod.POST, mJsonSignParams, TransactionDetailsActivity.this, true, true, "请稍后...",
				new XutilsRequestCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						// Both indicators stop on every reply, including a null one, so a pull
						// gesture does not stay in its loading state.
						x_list_view.stopRefresh();
						x_list_view.stopLoadMore();
						// Only first-page loads, from onCreate or onRefresh, stamp the refresh
						// time. Paging leaves it alone.
						if (transId.equals("0")) {
							setXlistViewRefreshTime(x_list_view, true);
						}
						if (result == null) {
							showToast("服务器连接失败");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String status = jsonObject.getString("status");
								// getString throws if msg is missing, so such a reply is dropped
								// in the catch even when status is 200.
								String msg = jsonObject.getString("msg");
								if (Constants.RESPOND_STATUS_200.equals(status)) {
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									Gson mGson = new Gson();
									List<TransactionDetails> mTransList = mGson.fromJson(jsonArray.toString(), new TypeToken<List<TransactionDetails>>() {
									}.getType());
									// Rows are appended, which is why onRefresh must clear the
									// list first. An empty page keeps the rows already shown.
									transactionDetailsList.addAll(mTransList);
									// The check looks at the whole list, not just the new page, so
									// an empty later page after earlier rows still shows data.
									if (transactionDetailsList.size()==0) {
										mEmptyLayout.showEmpty();
									} else {
										mEmptyLayout.showData();
										adapter.notifyDataSetChanged();
									}
									// A short page ends paging: a page of 7 rows turns load-more
									// off. Exactly 10 rows leaves it on, so the next request may
									// come back empty.
									x_list_view.setPullLoadEnable(jsonArray.length() < Page_Size ? false : true);
								}else {
									showToast(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * With isUp false it shows the saved time, or an empty label when the stored value is 0. With
	 * isUp true it shows the current time and saves it under Trans_time.
	 */
	private void setXlistViewRefreshTime(XListView xListView, boolean isUp) {
		if(!isUp){
			//读取上次的刷新时间
			long preTime = PreferHelper.getInstance().getLong(Trans_time);
			String refreshTime = preTime == 0 ? "": DateUtil.getStyledRefreshTime(preTime);
			xListView.setRefreshTime(refreshTime);
		}else {
			//保存本次刷新时间
			long currentTime = System.currentTimeMillis();
			String refreshTime = DateUtil.getStyledRefreshTime(currentTime);
			xListView.setRefreshTime(refreshTime);
			PreferHelper.getInstance().setLong(Trans_time, currentTime);
		}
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

	@Override
	public void onRefresh() {
		// Clearing must come before the reload because loadData appends; the list is told at once.
		transactionDetailsList.clear();
		adapter.notifyDataSetChanged();
		loadData("0");

	}

	@Override
	public void onLoadMore() {
		// With no rows there is no cursor, so nothing is requested. For example, after a page
		// whose last id is 42, the next request sends "42".
		if (transactionDetailsList.size()>0){
			loadData(transactionDetailsList.get(transactionDetailsList.size()-1).id + "");
		}
	}
}
