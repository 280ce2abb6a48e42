/*
 * Loads the signed-in user's trips from the server a page at a time and lets the user refresh,
 * page further, open a trip or delete one. onActivityCreated reads the arguments, binds the
 * adapter to the shared routeList and requests the first page. refreshShortRoute always appends to
 * routeList, so onRefresh and the first load clear the list before calling it. onLoadMore passes
 * the id of the last loaded route as the cursor for the next page. A delete changes the list only
 * after the server answers with status 200, and the time of the last first-page load is saved in
 * SharedPreferences.
 */
package com.jalnetor.qingcheshulu.modules.trips.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.modules.help.FeedBackActivity;
import com.jalnetor.qingcheshulu.modules.trips.activity.TripMoneyDetailActivity;
import com.jalnetor.qingcheshulu.modules.trips.adapter.MyTripsAdapter;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;
import com.jalnetor.qingcheshulu.utils.DateUtil;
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
import org.xutils.x;

@ContentView(R.layout.fragment_trip)
public class ShorTripFragment extends BaseFragmentV4 implements
        XListView.IXListViewListener{

    /**
     * Argument key read by getIntentData; if the bundle or the key is missing, type stays 1.
     */
    public static final String INP_TRIP_TYPE = "TRIP_TYPE";
    /**
     * SharedPreferences file that keeps the time of the last successful first-page load under the
     * TRIP_SHORT key.
     */
    public static final String TRIP_REFRESH_PREF = "trip_refresh_pref";

    /**
     * Sent to the server as pageSize, and also the threshold for load more: a page shorter than
     * this turns paging off.
     */
    private final int PAGE_SIZE = 10;

    @ViewInject(R.id.trips_lv)
    private XListView tripListView;

    private EmptyLayout emptyLayout;
    private MyTripsAdapter myTripsAdapter;

    /**
     * With 1, tapping a row opens the feedback screen; with any other value it opens the fee
     * detail for that route.
     */
    private int type = 1;

    private final String TRIP_SHORT = "trip_short";

    /**
     * The adapter is given this same list instance, so changes made here appear once
     * notifyDataSetChanged is called.
     */
    List<Route> routeList = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the click listeners are set, so they see the type from the arguments.
        getIntentData();

        emptyLayout = new EmptyLayout(getActivity(), tripListView);
        myTripsAdapter = new MyTripsAdapter(getActivity(),routeList);
        tripListView.setAdapter(myTripsAdapter);

        tripListView.setXListViewListener(this);
        // Paging stays off until a full page arrives (see the setPullLoadEnable call in the
        // success callback).
        tripListView.setPullLoadEnable(false);
        tripListView.setPullRefreshEnable(true);

        // Cursor 0 asks for the first page; clearing first keeps an old list from mixing with the
        // new one.
        routeList.clear();
        refreshShortRoute(0);

        tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (type==1) {
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                } else {
                    // XListView list positions count its header rows, so subtracting them gives
                    // the routeList index; with one header, position 3 maps to index 2.
                    int headPosition = ((ListView) adapterView).getHeaderViewsCount();
                    int realPositon = position - headPosition;

                    Intent intent = new Intent(getActivity(),TripMoneyDetailActivity.class);
                    intent.putExtra("short_route",routeList.get(realPositon));
                    startActivity(intent);
                }
            }
        });

        tripListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Same header offset as in the click handler.
                int headPosition = ((ListView) parent).getHeaderViewsCount();
                int realPositon = pos - headPosition;

                showDeleteDialog(routeList.get(realPositon));

                // Returning true consumes the long press, so the normal click does not fire as
                // well.
                return true;
            }
        });
    }

    private void showDeleteDialog(final Route route) {
        String[] items = {"删除"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
        listDialog.setTitle("请选择:");
        // 设置列表选择项
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            //列表点击事件响应
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items; only index 0, the delete entry, does anything.
                switch (which) {
                    case 0:
                        deleteTrip(route);
                        break;
                    default:
                        break;
                }
            }
        });
        listDialog.show();

    }

    /**
     * Sends the route id as "ids"; the list changes only on status 200, and any other status or
     * parse error changes nothing.
     */
    private void deleteTrip(final Route route) {
        JsonSignParams deleteParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
        deleteParams.setUri(RequestPath.getRequestPostPath(RequestPath.deleteRoute));
        JSONObject p = new JSONObject();
        try {
            p.put("ids", route.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deleteParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST, deleteParams, getActivity(), false, true, "请稍后...",new XutilsRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if(result==null)
                    Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                else{
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        if (json != null) {
                            String status = json.getString("status");
                            String msg = json.getString("msg");
                            if (Constants.RESPOND_STATUS_200.equals(status)) {
                                showToast("行程删除成功");
                                // remove(Object) drops the first element equal to the Route
                                // captured when the dialog opened.
                                routeList.remove(route);
                                myTripsAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A lastId of 0 requests the first page; any other value is the id of the last loaded route
     * and acts as the paging cursor.
     */
    public void refreshShortRoute(final int lastId){

        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath
                        .routeList));
        JSONObject p = new JSONObject();
        try {
            p.put("id", lastId);
            p.put("userId", BaseApp.loginUser.userId);
            p.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST, requestParams, getActivity(), false, true, "请稍后...",
                new XutilsRequestCallBack<String>() {

                    @Override
                    public void onSuccess(String result) {
                        // Only a first-page load stamps and saves the refresh time; load-more
                        // results do not.
                        if (lastId == 0) {
                            setXlistViewRefreshTime(tripListView, true);
                        }
                        // Both indicators are stopped before parsing, so they end even when the
                        // response is null or malformed.
                        tripListView.stopRefresh();
                        tripListView.stopLoadMore();

                        if (result == null)
                            Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                        else {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (json != null) {
                                try {
                                    String status = json.getString("status");
                                    String _msg = json.getString("msg");

                                    if (Constants.RESPOND_STATUS_200.equals(status)) {
                                        JSONArray jsonData = json.getJSONArray("data");

                                        for (int i = 0; i < jsonData.length(); i++) {
                                            JSONObject jObject = jsonData.getJSONObject(i);
                                            Route route = new Route();
                                            route.id = jObject.optInt("id");
                                            route.carId = jObject.optInt("carId");
                                            route.beginDate = jObject.optString("beginDate");
                                            // fee is read with getDouble, so an item without a
                                            // numeric fee throws, and the catch below skips the
                                            // rest of the page; the other fields fall back to 0 or
                                            // "" through opt.
                                            route.fee = jObject.getDouble("fee");
                                            route.consuming = jObject.optString("consuming");
                                            route.distance = jObject.optString("distance");
                                            route.plateNo = jObject.optString("plateNo");

                                            routeList.add(route);
                                        }

                                        // Checks the accumulated list, not just this page, so the
                                        // empty view appears only when nothing is loaded at all.
                                        if (routeList.size() == 0) {
                                            emptyLayout.showEmpty();
                                        } else {
                                            emptyLayout.showData();
                                            myTripsAdapter.notifyDataSetChanged();
                                        }
                                        // A page of 10 keeps paging on and a page of 7 turns it
                                        // off; when the total is an exact multiple of 10, the next
                                        // request returns 0 items, which then turns it off.
                                        tripListView.setPullLoadEnable(jsonData.length() < PAGE_SIZE ? false : true);
                                    } else {
                                        Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });
    }

    private void getIntentData() {
        Bundle mbundle = getArguments();
        if (mbundle != null) {
            // The default of 1 also applies when the bundle exists but has no TRIP_TYPE entry.
            type = mbundle.getInt(INP_TRIP_TYPE, 1);
        }
    }

    /**
     * With refreshing false, it shows the stored time, and a stored 0 means never, shown as blank.
     * With true, it shows the current time and saves it.
     */
    private void setXlistViewRefreshTime(XListView xListView, boolean refreshing) {
        SharedPreferences pref = getActivity().getSharedPreferences(TRIP_REFRESH_PREF, Context.MODE_PRIVATE);
        String timeStr = "";
        if (!refreshing) {
            long rawTime = pref.getLong(TRIP_SHORT, 0);
            timeStr = (rawTime == 0) ? "" : DateUtil.getStyledRefreshTime(rawTime);
            xListView.setRefreshTime(timeStr);
        } else {
            long rawTime = System.currentTimeMillis();
            timeStr = DateUtil.getStyledRefreshTime(rawTime);
            xListView.setRefreshTime(timeStr);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(TRIP_SHORT, rawTime);
            // commit writes synchronously, so the stored time is on disk before the method
            // returns.
            editor.commit();
        }
    }

    @Override
    public void onRefresh() {
        // Clears and redraws before the request, so the old rows disappear at once instead of
        // being appended to.
        routeList.clear();
        myTripsAdapter.notifyDataSetChanged();
        refreshShortRoute(0);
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
    public void onLoadMore() {
        // An empty list has no last id to page from, so no request is sent.
        if (routeList.size() > 0) {
            refreshShortRoute(routeList.get(routeList.size() - 1).id);
        }
    }
}
