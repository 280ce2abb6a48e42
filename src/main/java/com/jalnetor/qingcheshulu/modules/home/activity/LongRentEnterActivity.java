/*
 * Lets a user fill in and submit a long-term rental booking. onCreate sets the pickup day to today
 * and takes any preselected Community from the Intent. Clicking the pickup row opens a date dialog
 * whose listener updates startTime and takeCarTime. The length and service-point rows each fetch
 * data from the server first and then open one shared ListDialog. Confirming checks the pickup day
 * and the community, then posts the booking. On success it returns the booking id and community to
 * the caller and finishes. Prices are rentLength times the monthly rent, plus the deposit.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Community;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.DateUtil;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonParams;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;
import com.jalnetor.qingcheshulu.utils.view.ListDialog;
import com.jalnetor.qingcheshulu.utils.widget.SelectDateAndTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 长租p填写资料
 */
@ContentView(R.layout.activity_long_rent_booked)
public class LongRentEnterActivity extends BaseActivity {

    @ViewInject(R.id.take_car_time_tv)
    private TextView take_car_time_tv;

    @ViewInject(R.id.long_rent_length_tv_1)
    private TextView long_rent_length_tv_1;
    @ViewInject(R.id.long_rent_length_tv_2)
    private TextView long_rent_length_tv_2;
    @ViewInject(R.id.community_name_tv)
    private TextView community_name_tv;

    @ViewInject(R.id.rent_car_cost)
    private TextView rent_car_cost;
    @ViewInject(R.id.rent_all_cost)
    private TextView rent_all_cost;

    private ListDialog listDialog;

    private final int RENT_DEPOSIT = 2000;//保证金
    private final int RENT_UNIT_PRICE = 2000;//租金(每月)

    /**
     * mNowTime and mStartTimeLong hold yyyyMMdd dates as 8-digit ints, so numeric order matches
     * calendar order.
     */
    private int mNowTime;
    private int mStartTimeLong;
    /**
     * Loop bound for the length labels in onClickSelectDate. It is replaced by the server's
     * maxRentLength and must not exceed the 12 labels there.
     */
    private int rentLengthMax = 12;

    /**
     * Number of months, kept at 1 or more because it is set from position + 1. It feeds both the
     * displayed prices and the booking body.
     */
    int rentLength = 1;

    /**
     * Filled by getAllCommunity. Dialog positions index straight into this list.
     */
    List<Community> communityList = new ArrayList<>();
    Community selectCommunity;
    /**
     * The pickup day as a yyyyMMdd string. It starts as today and changes only when
     * GetNewDateTimeListener accepts a day.
     */
    private String startTime;
    /**
     * Starts as today and follows each accepted day of the dialog. booked() sends it as
     * appointmentDate.
     */
    private long takeCarTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.long_rent_booked));

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        startTime = dateFormat.format(date);
        // Converts today's yyyyMMdd string to a Date through DateUtil and stores its epoch
        // milliseconds.
        takeCarTime = DateUtil.strToDateLong(startTime).getTime();
        // Splits the yyyyMMdd string and shows it as yyyy-MM-dd in the label.
        String year = startTime.substring(0, 4);
        String startTimeMonth = startTime.substring(4, 6);
        String startTimeDay = startTime.substring(6, 8);
        String time = year + "-" + startTimeMonth + "-" + startTimeDay;
        take_car_time_tv.setText(time);

        // A caller may preselect the service point under "community". If it does not,
        // selectCommunity stays null until the user picks one.
        selectCommunity = getIntent().getParcelableExtra("community");
        if (selectCommunity != null) {
            community_name_tv.setText(selectCommunity.name);
        }

    }

    /**
     * xUtils binds this one handler to the four views and branches on the clicked view's id.
     */
    @Event({R.id.take_car_time_rl, R.id.rent_car_length_rl, R.id.service_network, R.id.long_rent_booked_enter})
    private void clickButtonInfo(View view) {
        switch (view.getId()) {
            case R.id.take_car_time_rl:
                SelectDateAndTimeDialog dialogStart = new SelectDateAndTimeDialog(LongRentEnterActivity.this);
                dialogStart.setCancelable(false);
                dialogStart.setCanceledOnTouchOutside(true);
                dialogStart.setOnQuickOptionformClickListener(new GetNewDateTimeListener());
                dialogStart.show();
                break;
            case R.id.rent_car_length_rl:
                // The length dialog opens only after getLimitTime gets a success status from the
                // server.
                getLimitTime();
                break;
            case R.id.service_network:
                getAllCommunity();
                break;
            case R.id.long_rent_booked_enter:
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String nowTime = dateFormat.format(date);
                // Today as an int, for comparison with the chosen pickup day.
                mNowTime = Integer.parseInt("" + nowTime);

                mStartTimeLong = Integer.parseInt("" + startTime);
                // Only a day before today blocks the booking. Today passes, so the default set in
                // onCreate is accepted here.
                if (startTime != null && !"".equals(startTime) && mStartTimeLong < mNowTime) {
                    Toast.makeText(this, "请选择取车时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                // booked() dereferences selectCommunity, so it must be set before the request is
                // built.
                if (selectCommunity == null) {
                    Toast.makeText(this, "请选择网点", Toast.LENGTH_SHORT).show();
                    return;
                }

                booked();

                break;

        }
    }

    public void onClickSelectDate() {
        List<String> data = new ArrayList<>();
        String selectTime[] = {"1个月", "2个月", "3个月", "4个月", "5个月", "半年", "7个月",
                "8个月", "9个月", "10个月", "11个月", "一年"};
        // Only the first rentLengthMax labels are offered. Position i stands for i + 1 months.
        for (int i = 0; i < rentLengthMax; i++) {
            data.add(selectTime[i]);
        }

        // One ListDialog is shared with the community picker. setData and the listener are
        // replaced on each open, so a click means whatever the most recently opened list set it
        // to.
        if (listDialog == null) {
            listDialog = new ListDialog(this);
        }
        listDialog.setData(data);
        listDialog.setDialogItemClickListener(new ListDialog.DialogItemClickListener() {
            @Override
            public void OnItemClick(int position, String item) {
                long_rent_length_tv_1.setText(item);
                long_rent_length_tv_2.setText(item);
                rentLength = position + 1;
                // Example: position 2 gives rentLength 3, so the rent shows 3 * 2000 = 6000元 and
                // the total shows 6000 + 2000 = 8000元.
                rent_car_cost.setText(rentLength * RENT_UNIT_PRICE + "元");
                rent_all_cost.setText(rentLength * RENT_UNIT_PRICE + RENT_DEPOSIT + "元");
            }
        });
        listDialog.show();
    }

    public void onClickSelectCommunity() {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < communityList.size(); i++) {
            data.add(communityList.get(i).name);
        }

        if (listDialog == null) {
            listDialog = new ListDialog(this);
        }
        listDialog.setData(data);
        listDialog.setDialogItemClickListener(new ListDialog.DialogItemClickListener() {
            @Override
            public void OnItemClick(int position, String item) {
                community_name_tv.setText(item);
                // The position lines up with communityList because the labels were built from it
                // in the same order.
                selectCommunity = communityList.get(position);
            }
        });
        listDialog.show();
    }


    public void booked() {
        // The signed params are built from BaseApp.loginUser's userId and sign, so a logged-in
        // user must be present.
        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.reserveCar));
        JSONObject p = new JSONObject();
        try {
            p.put("communityId", selectCommunity.id);
            p.put("userId", BaseApp.loginUser.userId);
            p.put("source", getString(R.string.android));
            // Sends the epoch milliseconds of the accepted pickup day.
            p.put("appointmentDate", takeCarTime);
            p.put("rentLength", rentLength);
            p.put("deposit", RENT_DEPOSIT);
            // rentFee and rentTotal use the same formulas as the on-screen prices, so the request
            // matches what the user saw.
            p.put("rentFee", rentLength * RENT_UNIT_PRICE);
            p.put("rentTotal", rentLength * RENT_UNIT_PRICE + RENT_DEPOSIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object is sent as the raw POST body of the signed request.
        requestParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST, requestParams, this, true, true, "请稍后...",
                new XutilsRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (result == null) {
                            Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json != null) {
                                try {
                                    // getString throws if status or msg is missing. The catch
                                    // below only prints the error, so the user sees nothing in
                                    // that case.
                                    String status = json.getString("status");
                                    String _msg = json.getString("msg");
                                    if (Constants.RESPOND_STATUS_200.equals(status)) {
                                        // optInt gives 0 when "data" is missing or not a number.
                                        int id = json.optInt("data");
                                        Intent data = new Intent();
                                        data.putExtra("route_long_id", id);
                                        data.putExtra("selectCommunity", selectCommunity);
                                        // Hands the new booking id and the chosen community back
                                        // to the caller, then closes the screen.
                                        setResult(RESULT_OK, data);
                                        finish();
                                    } else {
                                        // Any status other than the success constant shows the
                                        // server's msg.
                                        Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                });
    }


    public void getAllCommunity() {
        // Uses plain JsonParams, not the signed params that the other two requests use.
        JsonParams requestParams = new JsonParams();
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getAllCommunity));
        BaseRequestXutils.request(HttpMethod.POST, requestParams, this, true, true, "请稍后...",
                new XutilsRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (result == null) {
                            Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                            return;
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
                                        // Clearing first means repeated taps replace the list
                                        // rather than append duplicates.
                                        communityList.clear();
                                        JSONArray jsonData = json.getJSONArray("data");
                                        for (int i = 0; i < jsonData.length(); i++) {
                                            JSONObject jObject = jsonData.getJSONObject(i);
                                            // optDouble yields NaN for a missing coordinate, and
                                            // that value goes into the LatLng unchanged.
                                            double lat = jObject.optDouble("lat");
                                            double lng = jObject.optDouble("lng");
                                            LatLng ll = new LatLng(lat, lng);
                                            Community community = new Community(ll);
                                            // Missing numeric fields default to 0 and a missing
                                            // name to an empty string, because these use the opt
                                            // getters.
                                            community.id = jObject.optInt("id");
                                            community.name = jObject.optString("name");
                                            community.carNum = jObject.optInt("carNum");
                                            community.feeByMonth = jObject.optInt("feeByMonth");
                                            community.deposit = jObject.optInt("deposit");
                                            communityList.add(community);
                                        }
                                        // The picker opens only after the whole array is parsed. A
                                        // JSONException partway through skips it.
                                        onClickSelectCommunity();
                                    } else {
                                        Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                });
    }

    public void getLimitTime() {
        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getLimitTime));
        BaseRequestXutils.request(HttpMethod.POST, requestParams, this, true, true, "请稍后...",
                new XutilsRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (result == null) {
                            Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json != null) {
                                // optString gives an empty string if status is absent, which falls
                                // to the failure branch.
                                String status = json.optString("status");
                                if (Constants.RESPOND_STATUS_200.equals(status)) {
                                    // A missing maxRentLength gives 0, so the dialog then opens
                                    // with no options.
                                    rentLengthMax = json.optInt("maxRentLength");
                                    onClickSelectDate();
                                } else {
                                    // The failure toast shows the status value itself, not a
                                    // message field.
                                    Toast.makeText(x.app(), status, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * Only getDateAndTime does any work. The other two callbacks are left empty.
     */
    class GetNewDateTimeListener implements SelectDateAndTimeDialog.OnQuickOptionformClick {

        @Override
        public void onQuickOptionClick(int id) {

        }

        @Override
        public void getTime(String getMonth, String getDay, String getHour) {

        }

        @Override
        public void getDateAndTime(String getDate, String getTime) {


            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String nowTime = dateFormat.format(date);
            // Today is recomputed on each pick, so the check stays right if the screen stays open
            // past midnight.
            mNowTime = Integer.parseInt("" + nowTime);

            // getDate must be an 8-digit yyyyMMdd string, because parseInt and the substrings
            // depend on that. startTime and takeCarTime change only when the day is accepted
            // below, so the booking sends the day the label shows.
            mStartTimeLong = Integer.parseInt("" + getDate);

            String year = getDate.substring(0, 4);
            String startTimeMonth = getDate.substring(4, 6);
            String startTimeDay = getDate.substring(6, 8);
            if (getDate != null && !"".equals(getDate)) {
                // The test is strictly greater, so picking today shows the toast and leaves
                // startTime, takeCarTime and the label as they were.
                if (mStartTimeLong > mNowTime) {
                    startTime = getDate;
                    takeCarTime = DateUtil.strToDateLong(getDate).getTime();
                    String time = year + "-" + startTimeMonth + "-" + startTimeDay;
                    take_car_time_tv.setText(time);
                } else {
                    Toast.makeText(LongRentEnterActivity.this, "取车时间不能小于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
                }
            } else {
                // With an empty date, the label shows the approval_must_select string and the
                // stored pickup day does not change.
                take_car_time_tv.setText(LongRentEnterActivity.this.getResources().getText(R.string.approval_must_select));
            }
        }
    }


}
