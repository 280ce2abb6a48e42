/*
 * Lets the user choose a place and returns it to the calling activity. It first gets the current
 * city, either from the location cached in BaseApp or by starting a Baidu location client. It then
 * runs Baidu POI city searches with the typed keyword and shows the results in a list that loads
 * more pages on demand, next to a list of recently chosen places kept in preferences. Choosing an
 * entry from either list returns its PoiInfo as the "search_addr" extra with RESULT_OK, moves it
 * to the front of the stored history and finishes. cityName, mEditableStr, pageNum and allPageNums
 * are shared between searchData, the result listener and onLoadMore.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.adapter.SearchAddrAdapter;
import com.jalnetor.qingcheshulu.utils.Logger;
import com.jalnetor.qingcheshulu.utils.PreferHelper;
import com.jalnetor.qingcheshulu.utils.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_addr)
public class SearchAddrActivity extends Activity implements XListView.IXListViewListener{
	@ViewInject(R.id.et_get_place)
	private EditText et_get_place;
	
	@ViewInject(R.id.layout_city)
	private RelativeLayout layout_city;
	@ViewInject(R.id.tv_city_name)
	private TextView tv_city_name;
	@ViewInject(R.id.layout_often_places)
	private LinearLayout layout_often_places;
	@ViewInject(R.id.layout_baidu_places)
	private LinearLayout layout_baidu_places;
	@ViewInject(R.id.lv_often_places)
	private ListView lv_often_places;
	@ViewInject(R.id.lv_baidu_places)
	private XListView lv_baidu_places;
	@ViewInject(R.id.load_progress)
	private ProgressBar load_progress;
	
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private BDLocation mLocation;
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	private String mEditableStrBefore = "";
	private String mEditableStr = "";
	int textLength = 0;
	int cursorPosition = 0;
	
	private String cityName;
	private int pageNum = 0;
	private int allPageNums = 0;
	
	private PoiSearch mPoiSearch;
	
	private SearchAddrAdapter localAdapter,poiAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, so it must run before initData and initView, which both
		// use those views.
		x.view().inject(this);
		
		initData();
		initView();
		
		et_get_place.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter hides the keyboard and runs a page-0 search;
				// returning false lets the EditText handle the key as usual.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					
					searchData(true);
				}
				return false;
			}
		});
	}
	
	/**
	 * Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
	 */
	@Event(R.id.tv_cancle_msg)
	private void cancleBack(View view) {
		switch (view.getId()) {
		case R.id.tv_cancle_msg:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The location client is configured here but only started when the cached location has no
	 * city. With a cached city, the city name itself becomes the first search keyword. The stored
	 * history is shown last in both cases, and that call also hides the progress bar shown at the
	 * start.
	 */
	private void initData() {
		showProgressBar(true);
		
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The client is stopped at the first valid fix, so later fixes cannot set the keyword back
		// to the city name while the user types.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		
		if (BaseApp.getInstance().mCurrentLocation != null) {
			mLocation = BaseApp.getInstance().mCurrentLocation;
		}
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		// This branch needs both a cached location and its city; otherwise the city comes later
		// from MyLocationListener.
		if (mLocation != null&&mLocation.getCity()!=null) {
			cityName = mLocation.getCity();
			
			tv_city_name.setText(cityName);
			mEditableStr = cityName;
			
			searchData(true);
		} else {
			startMyLocation();
		}
		   showLocalData(getLocalData());
	}

	/**
	 * 启动定位服务
	 */
	private void startMyLocation() {
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}
	
	/**
	 * 停止定位服务
	 */
	private void stopMyLocation() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * beforeTextChanged records the old text and afterTextChanged compares the new text with it,
	 * so a search only runs when the content really changed.
	 */
	private void initView() {
		et_get_place.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				textLength = s.toString().length();  
                 
				cursorPosition = et_get_place.getSelectionEnd();  
                  
                Editable etable = et_get_place.getText();  
                // Puts the cursor back at the selection end read just before.
                Selection.setSelection(etable, cursorPosition);  
                
                
				if (!mEditableStrBefore.equals(s.toString())) {//如果不一样 则
					mEditableStr = s.toString();
					// No search runs before a city is known. Resetting allPageNums to 0 makes
					// onLoadMore stop paging until the new result sets the page count.
					if (cityName!=null&&!"".equals(cityName)) {
						
						allPageNums = 0;
						searchData(true);
					}
				} else {//位置变化了 但内容一样 则
					mEditableStr = mEditableStrBefore;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textLength = s.length();
				
				cursorPosition = et_get_place.getSelectionStart();
				
				mEditableStrBefore = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				
				

			}
		});
		
		lv_often_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions in this list index localAdapter's data directly. The activity finishes
				// even when the entry is null, but then it sets no result.
				PoiInfo info = localAdapter.getData().get(position);
				if(info!=null){
					Intent intent = new Intent();
					intent.putExtra("search_addr", info);
					setResult(RESULT_OK, intent);
					
					saveLocalData(info);
				}
				finish();
				
			}
		});
		
		// Only loading further pages is used; pull-to-refresh is off and onRefresh does nothing.
		lv_baidu_places.setXListViewListener(this);
		lv_baidu_places.setPullLoadEnable(true);
		lv_baidu_places.setPullRefreshEnable(false);
		
		lv_baidu_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the history list, the position is reduced by one before indexing
				// poiAdapter's data.
				PoiInfo info = poiAdapter.getData().get(position-1);
				if(info!=null){
					Intent intent = new Intent();
					intent.putExtra("search_addr", info);
					setResult(RESULT_OK, intent);
					
					saveLocalData(info);
				}
				finish();
				
			}
		});
		
		layout_baidu_places.setVisibility(View.GONE);
	}
	
	/**
	 * Stops the location client and releases the PoiSearch created in initData.
	 */
	@Override
	protected void onDestroy() {
		stopMyLocation();
		mPoiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		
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

	/**
	 * pageNum counts from 0 and allPageNums is a count. With allPageNums 3: pageNum 1 gives 1 < 2,
	 * so page 2 is requested; at pageNum 2, 2 < 2 fails and loading stops. After a text change
	 * allPageNums is 0, so loading stops at once.
	 */
	@Override
	public void onLoadMore() {
		if (pageNum < allPageNums - 1) {
			searchData(false);
		} else {
			lv_baidu_places.stopLoadMore();
		}
	}
	
	/**
	 * Keeps at most three entries, newest first, matched by name. [A,B,C] plus D gives [D,A,B];
	 * [A,B] plus C gives [C,A,B]; [A,B,C] plus B gives [B,A,C]. A null or empty list is returned
	 * unchanged.
	 */
	private List<PoiInfo> checkSameData(PoiInfo data, List<PoiInfo> pois) {
		if (data != null && pois != null && pois.size() > 0) {
			int sameIndex = -1;
			for (int i = 0; i < pois.size(); i++) {
				if (pois.get(i).name.equals(data.name)) {
					// Without a break, the last entry with the same name is the one moved.
					sameIndex = i;
				}
			}
			if (sameIndex>-1) {
				pois.remove(pois.get(sameIndex));
				pois.add(0, data);
			}
			else{
			if (pois.size() > 2) {

				pois.remove(pois.get(pois.size() - 1));
				pois.add(0, data);
			} else {

				pois.add(0, data);
			}
			}
		}

		return pois;
	}
	
	/**
	 * When nothing is stored yet, getLocalData returns null and the history starts with this
	 * single entry.
	 */
	private void saveLocalData(PoiInfo data){
		List<PoiInfo> pois = getLocalData();
		pois = checkSameData(data, pois);
		
		if(pois==null){
			pois = new ArrayList<PoiInfo>();
			pois.add(data);
		}
		if(pois!=null&&pois.size()>0){
			 JSONArray localArray = new JSONArray();
			for (int n = 0; n < pois.size(); n++) {
				try {
					JSONObject jsonObj = new JSONObject();
					// Each entry's location is read for its coordinates, so every stored PoiInfo
					// is expected to have one.
					jsonObj.put("city", pois.get(n).city);
					jsonObj.put("name", pois.get(n).name);
					jsonObj.put("latitude",
							pois.get(n).location.latitude);
					jsonObj.put("longitude",
							pois.get(n).location.longitude);
					jsonObj.put("address", pois.get(n).address);
					localArray.put(jsonObj);
					// The preference is rewritten after each entry, so the last write holds the
					// whole array.
					PreferHelper.getInstance().setString(
							"LocalSearch", localArray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Returns null when nothing is stored. If parsing fails, the entries read up to that point are
	 * still returned.
	 */
	private List<PoiInfo> getLocalData(){
		List<PoiInfo> pois = null;
		
		String json = PreferHelper.getInstance().getString("LocalSearch");
		if(json!=null&&!"".equals(json)){
			pois = new ArrayList<PoiInfo>();
			try {
				JSONArray localArray = new JSONArray(json);
				if (localArray != null && localArray.length() > 0) {
					for (int m = 0; m < localArray.length(); m++) {
						JSONObject jsonObj = localArray.getJSONObject(m);
						if (jsonObj != null) {
							PoiInfo info = new PoiInfo();
							info.city = jsonObj.optString("city", null);
							// Only name, latitude and longitude are required; city and address
							// become null when missing.
							info.name = jsonObj.getString("name");
							info.address = jsonObj.optString("address", null);
							double latitude = Double.parseDouble(jsonObj
									.getString("latitude"));
							double longitude = Double.parseDouble(jsonObj
									.getString("longitude"));
							info.location = new LatLng(latitude,
									longitude);
							
							pois.add(info);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		return pois;
	}
	
	/**
	 * 搜索服务
	 * 
	 * @param first
	 */
	private void searchData(boolean first) {
		if(first){
			pageNum = 0;
		}
		else{
			pageNum++;
		}
		

			try {

				if (mPoiSearch != null) {

					PoiCitySearchOption option = new PoiCitySearchOption()
							.city(cityName).keyword(mEditableStr)
							.pageNum(pageNum);

					mPoiSearch.searchInCity(option);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 基于百度地图poi检索监听器
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			lv_baidu_places.stopLoadMore();
			if(result!=null&&result.getAllPoi()!=null&&result.getTotalPageNum()!=0){
				
				Logger.e(mEditableStr+"--搜索结果---"+result.getAllPoi().size());
				
				allPageNums = result.getTotalPageNum();
				
				if(result!=null&&result.getAllPoi()!=null&&result.getAllPoi().size()>0){
					layout_baidu_places.setVisibility(View.VISIBLE);
				}
				else{
					layout_baidu_places.setVisibility(View.GONE);
				}
				// Passes the pageNum that was requested, so page 0 replaces the rows and later
				// pages append to them.
				showPoiSearchData(cityName, mEditableStr, pageNum, result.getAllPoi());
			}
			else{
				// A failed further page is asked for again on the next load.
				if (pageNum > 0) pageNum--;
				Toast.makeText(SearchAddrActivity.this, "搜索失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {

		}
	};
	
	/**
	 * Runs once from initData and hides the progress bar whether or not any history exists.
	 */
	private void showLocalData(List<PoiInfo> infos) {
		showProgressBar(false);
		if(infos!=null&&infos.size()>0){
			layout_often_places.setVisibility(View.VISIBLE);
			if(localAdapter!=null){
				localAdapter.addInfos(infos);
			}
			else{
				localAdapter = new SearchAddrAdapter(SearchAddrActivity.this,
						infos, true);
				lv_often_places.setAdapter(localAdapter);
			}
		}
		else{
			layout_often_places.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the history section and appends one entry, creating the adapter the first time.
	 */
	private void addLocalData(PoiInfo info){
		layout_often_places.setVisibility(View.VISIBLE);
		if(localAdapter!=null){
			localAdapter.addInfos(info);
		}
		else{
			List<PoiInfo> infoss = new ArrayList<PoiInfo>();
			infoss.add(info);
			
			localAdapter = new SearchAddrAdapter(SearchAddrActivity.this,
					infoss, true);
			lv_often_places.setAdapter(localAdapter);
		}
	}

	/**
	 * Only pageNum and infos are used. If no adapter exists yet, the first result creates it,
	 * whatever page it is.
	 */
	private void showPoiSearchData(String cityName, String searchStr,
			int pageNum, List<PoiInfo> infos) {
		if (poiAdapter != null) {
			if (pageNum == 0) {
				poiAdapter.setDatas(infos);
			} else {
				poiAdapter.addInfos(infos);
			}
		} else {
			poiAdapter = new SearchAddrAdapter(SearchAddrActivity.this, infos,
					false);

			lv_baidu_places.setAdapter(poiAdapter);
		}
	}
	
	private void showProgressBar(boolean show){
		if(show){
			load_progress.setVisibility(View.VISIBLE);
		}else{
			load_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * A null location or a zero latitude or longitude counts as a failed fix. A good fix stops the
	 * client, takes its city as the search city and the keyword, and starts a page-0 search.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				tv_city_name.setText("定位失败");
				Toast.makeText(SearchAddrActivity.this, "很遗憾，定位失败", Toast.LENGTH_SHORT).show();
			} else {
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();
				if (mCurrentLantitude != 0 && mCurrentLongitude != 0) {
					stopMyLocation();
					cityName = location.getCity();
					tv_city_name.setText(cityName);
					
					mEditableStr = cityName;
					searchData(true);
				} else {
					tv_city_name.setText("定位失败");
				}
			}

		}
	}
}
