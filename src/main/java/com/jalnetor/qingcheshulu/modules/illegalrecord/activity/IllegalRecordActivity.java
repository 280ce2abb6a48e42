/*
 * Shows a paged list screen of records. onCreate attaches the adapter, turns on pull-to-refresh,
 * turns off load-more and asks for the first page with id 0. loadRecordData posts a signed JSON
 * body holding id, userId and pageSize. On a "200" status the callback shows the empty or data
 * layout based on illList, and turns load-more on only when the server returned a full page. A tap
 * on a row's detail view comes back through the adapter's listener and opens
 * TripMoneyDetailActivity.
 */
package com.jalnetor.qingcheshulu.modules.illegalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Trip;
import com.jalnetor.qingcheshulu.modules.illegalrecord.adapter.IllegalRecordAdapter;
import com.jalnetor.qingcheshulu.modules.trips.activity.TripMoneyDetailActivity;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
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

/**
 * 违章记录
 */
@ContentView(R.layout.activity_illegal_record)
public class IllegalRecordActivity extends BaseActivity implements IllegalRecordAdapter.TripDetailClickListener {

    @ViewInject(R.id.illegal_record_lv)
    private XListView illListView;

    private IllegalRecordAdapter illegalRecordAdapter;

    /**
     * Rows handed to the adapter; its size alone decides whether the empty layout or the list is
     * shown.
     */
    private List<Trip> illList = new ArrayList<Trip>();

    private EmptyLayout mEmptyLayout = null;
    /**
     * Sent as pageSize and also used to judge if another page may exist: 10 rows back turns
     * load-more on, 7 rows turns it off.
     */
    private int PAGE_SIZE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.illegal_record));
        // EmptyLayout switches the list view between its empty state and its data state.
        mEmptyLayout = new EmptyLayout(this, illListView);
        illegalRecordAdapter = new IllegalRecordAdapter(this, this);
        illListView.setAdapter(illegalRecordAdapter);
        // Load-more stays off until a full page has arrived; only pull-to-refresh works at first.
        illListView.setPullLoadEnable(false);
        illListView.setPullRefreshEnable(true);
        // Id 0 marks a first load, which the callback treats as a refresh.
        loadRecordData(0);
    }

    /**
     * lastId goes into the body as "id"; 0 means the first page and is the only value that updates
     * the refresh time.
     */
    private void loadRecordData(final long lastId) {
        // Signs the request with the logged-in user's id and sign, so BaseApp.loginUser must be
        // set before this screen opens.
        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.longRentList));
        JSONObject json = new JSONObject();
        try {
            json.put("id", lastId);
            json.put("userId", BaseApp.loginUser.userId);
            json.put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(json.toString());
        BaseRequestXutils.request(HttpMethod.POST, requestParams, this, false, true, "请稍后...", new XutilsRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (lastId == 0) {
                    setXlistViewRefreshTime(illListView, true);
                }
                // Both spinners are stopped before parsing, so whichever gesture started the load
                // ends even when the reply is an error.
                illListView.stopRefresh();
                illListView.stopLoadMore();

                // A null result is treated as a failed connection.
                if (result == null) {
                    Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // json stays null when the reply is not valid JSON, which leads to the same
                    // failure toast.
                    if (null != json) {
                        try {
                            // getString throws if "status" or "msg" is missing; the catch below
                            // only logs it, so no toast is shown then.
                            String status = json.getString("status");
                            String _msg = json.getString("msg");
                            if (Constants.RESPOND_STATUS_200.equals(status)) {
                                JSONArray jsonData = json.getJSONArray("data");
                                if (illList.size() == 0) {
                                    mEmptyLayout.showEmpty();
                                } else {
                                    mEmptyLayout.showData();
                                    illegalRecordAdapter.setDatas(illList);
                                }
                                // A full page means more may follow, e.g. PAGE_SIZE 10 with 10
                                // rows back gives true and 4 rows gives false.
                                illListView.setPullLoadEnable(jsonData.length() < PAGE_SIZE ? false : true);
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

    private void setXlistViewRefreshTime(XListView tripListView, boolean refresh) {

    }

    /**
     * Called by the adapter for a tap on any row's detail view; it opens the detail screen with no
     * extras.
     */
    @Override
    public void tripDetailClick() {
        startActivity(new Intent(this, TripMoneyDetailActivity.class));
    }
}
