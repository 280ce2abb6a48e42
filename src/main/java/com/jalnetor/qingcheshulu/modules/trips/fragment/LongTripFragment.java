/*
 * Shows the user's long-term rental trips in a pull-to-refresh list, loaded page by page from the
 * server, and lets a trip be deleted by long press once it has ended and been paid.
 * onActivityCreated binds the adapter to the shared routeList and asks for the first page with id
 * 0; onRefresh empties the list and does the same, while onLoadMore passes the last loaded trip's
 * id to get the next page. Each response appends parsed trips to routeList, switches between empty
 * and data views, and enables load-more only when a full page arrived.
 */
package com.jalnetor.qingcheshulu.modules.trips.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.jalnetor.qingcheshulu.beans.RouteLong;
import com.jalnetor.qingcheshulu.modules.trips.adapter.LongTripsAdapter;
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
public class LongTripFragment extends BaseFragmentV4 implements XListView.IXListViewListener {

    /**
     * Name of the preferences file where the time of the last successful first-page load is saved.
     */
    public static final String TRIP_REFRESH_PREF = "trip_refresh_pref";
    /**
     * Sent as the page size; a response with fewer trips than this is taken to be the last page.
     */
    private final int PAGE_SIZE = 10;
    @ViewInject(R.id.trips_lv)
    private XListView tripListView;
    private EmptyLayout emptyLayout;
    private LongTripsAdapter longTripsAdapter;
    /**
     * Key under which the last refresh time is stored, in milliseconds.
     */
    private final String TRIP_LONG = "trip_long";

    /**
     * Backing list shared by reference with the adapter; loads append to it and refresh and delete
     * change it in place before notifying the adapter.
     */
    List<RouteLong> routeList = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Wraps the list view so a load that yields no trips can show an empty state instead.
        emptyLayout = new EmptyLayout(getActivity(), tripListView);
        longTripsAdapter = new LongTripsAdapter(getActivity(), routeList);
        tripListView.setAdapter(longTripsAdapter);
        tripListView.setXListViewListener(this);
        // Load-more starts off and is switched on only after a full page comes back, so pulling up
        // before the first response does nothing.
        tripListView.setPullLoadEnable(false);
        tripListView.setPullRefreshEnable(true);
        routeList.clear();
        // Id 0 asks for the first page; the list is cleared first so the response fills it from
        // scratch.
        refreshLongRoute(0);

        /**
         * 长按弹出删除菜单
         */
        tripListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions passed in count any header rows, so they are subtracted to get the
                // index in routeList.
                int headPosition = ((ListView) parent).getHeaderViewsCount();
                int realPositon = position - headPosition;
                // header and footer views are not trip items
                if (realPositon < 0 || realPositon >= routeList.size()) {
                    return false;
                }
                // Only trips in the ended-and-paid state get the delete menu; any other state just
                // shows a toast.
                if (routeList.get(realPositon) != null && routeList.get(realPositon).state == RouteLong.TRIPE_STATE_END_PAY) {
                    showDeleteDialog(routeList.get(realPositon));
                } else {
                    showToast("该行程未结束");
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    private void showDeleteDialog(final RouteLong mRoute) {
        // A one-entry menu, so index 0 in the click handler is the delete action.
        String[] items = {"删除"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
        listDialog.setTitle("请选择:");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deleteTrip(mRoute);
                        break;
                }
            }
        });
        listDialog.show();
    }

    private void deleteTrip(final RouteLong route) {
        // Signed with the logged-in user's id and sign, so BaseApp.loginUser must be set before
        // this runs.
        JsonSignParams deleteParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        deleteParams.setUri(RequestPath.getRequestPostPath(RequestPath.deleteRoute));
        JSONObject p = new JSONObject();
        try {
            // The server takes the trip id under the key "ids".
            p.put("ids", route.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deleteParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST, deleteParams, getActivity(),
                false, true, "请稍后...", new XutilsRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null result is treated as a failed connection rather than an empty
                        // reply.
                        if (result == null) {
                            Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (json != null) {
                                    String status = json.getString("status");
                                    String _msg = json.getString("msg");
                                    // Only a 200 status removes the trip from the shared list and
                                    // redraws; any other status leaves the list as it is with no
                                    // message.
                                    if (Constants.RESPOND_STATUS_200.equals(status)) {
                                        showToast("行程删除成功");
                                        routeList.remove(route);
                                        longTripsAdapter.notifyDataSetChanged();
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
     * 设置最近刷新的时间
     *
     * @param xListView
     * @param refreshFlag true时，为刷新数据成功后调用
     */
    private void setXlistViewRefreshTime(XListView xListView, boolean refreshFlag) {
        // With refreshFlag false the stored time is only shown, and 0 means none was saved, so the
        // label stays blank; with true the current time is shown and saved.
        SharedPreferences pref = getActivity().getSharedPreferences(TRIP_REFRESH_PREF, Context.MODE_PRIVATE);
        if (!refreshFlag) {
            long rawTime = pref.getLong(TRIP_LONG, 0);
            String timeStr;
            if (rawTime == 0) {
                timeStr = "";
            } else {
                timeStr = DateUtil.getStyledRefreshTime(rawTime);
            }
            xListView.setRefreshTime(timeStr);
        } else {
            long rawTime = System.currentTimeMillis();
            String timeStr = DateUtil.getStyledRefreshTime(rawTime);
            xListView.setRefreshTime(timeStr);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(TRIP_LONG, rawTime);
            // commit writes the value before returning, so the next read of the preferences sees
            // the new time.
            editor.commit();
        }
    }

    /**
     * lastId 0 requests the first page; any other value is the id of the last trip already shown
     * and acts as the paging cursor, with up to PAGE_SIZE trips asked for.
     */
    public void refreshLongRoute(final int lastId) {
        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.longRentList));
        JSONObject p = new JSONObject();
        try {
            p.put("id", lastId);
            p.put("userId", BaseApp.loginUser.userId);
            p.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST, requestParams, getActivity(),
                false, true, "请稍后...", new XutilsRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Only a first-page load records the refresh time; load-more leaves the
                        // stored time alone.
                        if (lastId == 0) {
                            setXlistViewRefreshTime(tripListView, true);
                        }
                        // Both pull indicators are stopped before parsing, so they settle even
                        // when the response is empty or malformed.
                        tripListView.stopRefresh();
                        tripListView.stopLoadMore();
                        if (result == null) {
                            Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                        } else {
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
                                        // A missing data array throws here and is caught below,
                                        // leaving the list and the load-more setting unchanged.
                                        JSONArray jsonData = json.getJSONArray("data");

                                        for (int i = 0; i < jsonData.length(); i++) {
                                            JSONObject jObject = jsonData.getJSONObject(i);
                                            RouteLong routeLong = new RouteLong();
                                            // The opt getters fall back to defaults for missing
                                            // fields, so an incomplete entry still becomes a row.
                                            routeLong.id = jObject.optInt("id");
                                            routeLong.beginDate = jObject.optString("beginDate");
                                            routeLong.createDate = jObject.optString("createDate");
                                            routeLong.cyName = jObject.optString("cyName");
                                            routeLong.rentLength = jObject.optInt("rentLength");
                                            routeLong.state = jObject.optInt("state");
                                            // Trips are only appended, so anyone wanting a fresh
                                            // list must clear routeList first, as onRefresh and
                                            // onActivityCreated do.
                                            routeList.add(routeLong);
                                        }

                                        // Checks the whole accumulated list, so an empty later
                                        // page keeps the rows already loaded on screen.
                                        if (routeList.size() == 0) {
                                            emptyLayout.showEmpty();
                                        } else {
                                            emptyLayout.showData();
                                            longTripsAdapter.notifyDataSetChanged();
                                        }
                                        // With PAGE_SIZE 10, a page of 10 trips turns load-more on
                                        // and a page of 7 turns it off; if the last page holds
                                        // exactly 10, one more request returns 0 and switches it
                                        // off.
                                        tripListView.setPullLoadEnable(jsonData.length() < PAGE_SIZE ? false : true);

                                    } else {
                                        // A non-200 status shows the server's own message and
                                        // leaves the list untouched.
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

    @Override
    public void onRefresh() {
        // Clearing and notifying before the request empties the screen at once, so stale rows are
        // not shown while the first page loads.
        routeList.clear();
        longTripsAdapter.notifyDataSetChanged();
        refreshLongRoute(0);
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
        // With nothing loaded there is no cursor, so load-more does nothing; otherwise the last
        // trip's id marks where the next page starts.
        if (routeList.size() > 0) {
            refreshLongRoute(routeList.get(routeList.size() - 1).id);
        }
    }
}
