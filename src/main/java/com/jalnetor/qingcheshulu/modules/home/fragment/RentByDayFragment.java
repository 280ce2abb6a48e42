/*
 * Lets the user pick a start day and an end day for a daily rental, and shows how many days lie
 * between them. When the activity is created, both date panels show the current month-day, weekday
 * and time, and the start is set to today as an eight-digit yyyyMMdd number. Tapping either panel
 * opens a SelectDateAndTimeDialog, and clickType records which panel was tapped so the shared
 * callback knows which date it received. The callback accepts a start only if it is after today
 * and an end only if it is after the start. It then writes the day count to tv_select_day and to
 * MainActivity.rentDayCount.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;
import com.jalnetor.qingcheshulu.utils.DateUtil;
import com.jalnetor.qingcheshulu.utils.widget.SelectDateAndTimeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home_rent_by_day)
public class RentByDayFragment extends BaseFragmentV4 {

    @ViewInject(R.id.select_time_left)
    private LinearLayout select_time_left;

    @ViewInject(R.id.select_time_right)
    private LinearLayout selcet_time_right;

    @ViewInject(R.id.select_time_left_month)
    private TextView select_time_left_month;

    @ViewInject(R.id.select_time_left_week)
    private TextView select_time_left_day;

    @ViewInject(R.id.select_time_left_hour)
    private TextView select_time_left_hour;

    @ViewInject(R.id.select_time_right_month)
    private TextView select_time_right_month;

    @ViewInject(R.id.select_time_right_week)
    private TextView select_time_right_day;

    @ViewInject(R.id.select_time_right_hour)
    private TextView select_time_right_hour;

    @ViewInject(R.id.tv_select_day)
    private TextView tv_select_day;
    @ViewInject(R.id.rent_by_day_root_layout)
    private LinearLayout rootLayout;

    /**
     * Both hold the picked date as yyyyMMdd digits; the time chosen in the dialog is only
     * displayed, never stored or compared.
     */
    private String startTime; //开始时间
    private String endTime; //结束时间
    /**
     * 1 means the start panel opened the dialog, 2 the end panel and 0 neither; the callback
     * handles every value other than 1 as an end pick.
     */
    private int clickType = 0; //标记当前点击的哪一个

    /**
     * These are the yyyyMMdd digits parsed as ints, so plain integer comparison orders them by
     * year, then month, then day because every field has a fixed width; a day in December is
     * smaller than any day in the next January because the year digits dominate.
     */
    private int mNowTime;   //当前时间
    private int mStartTimeLong; //开始时间
    private int mEndTimeLong; // 结束时间
    private int Daytime=0;// 用车天数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Calendar calendar = Calendar.getInstance();
        String nowTime = DateUtil.getStringDate();

        // The string from DateUtil.getStringDate is read by position: digits 4-5 are the month,
        // 6-7 the day, 8-9 the hour and 10-11 the minute, and the first eight form the date.
        String month = nowTime.substring(4, 6);
        String day = nowTime.substring(6, 8);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 passes
        // DateUtil.convert 0 for Sunday through 6 for Saturday.
        String week = DateUtil.convert(calendar.get(Calendar.DAY_OF_WEEK) - 1);
        String hour = nowTime.substring(8, 10);
        String min = nowTime.substring(10, 12);
        int year = calendar.get(Calendar.YEAR);
        startTime = nowTime.substring(0, 8);
        // Seeding the start with today means an end pick can be compared even before any start has
        // been chosen.
        mStartTimeLong = Integer.parseInt("" + startTime);

        select_time_left_month.setText(month + "-" + day);
        select_time_left_day.setText(week);
        select_time_left_hour.setText(hour + ":" + min);

        // The end panel starts equal to the start panel, which matches the initial count of 0
        // days.
        select_time_right_month.setText(month + "-" + day);
        select_time_right_day.setText(week);
        select_time_right_hour.setText(hour + ":" + min);

        tv_select_day.setText("0天");
    }

    @Event({R.id.select_time_left, R.id.select_time_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_time_left:
                clickType = 1;
                // A new dialog and listener are built on every tap; the listener reads clickType
                // when the user confirms, not when the dialog was created.
                SelectDateAndTimeDialog dialogStart = new SelectDateAndTimeDialog(getActivity());
                dialogStart.setCancelable(false);
                dialogStart.setCanceledOnTouchOutside(true);  //点击dialog外区域可取消
                dialogStart.setOnQuickOptionformClickListener(new GetNewDateTimeListener());  //处理回调中得时间
                dialogStart.show();
                break;
            case R.id.select_time_right:
                clickType = 2;
                SelectDateAndTimeDialog dialogEnd = new SelectDateAndTimeDialog(getActivity());
                dialogEnd.setCancelable(false);
                dialogEnd.setCanceledOnTouchOutside(true);
                dialogEnd.setOnQuickOptionformClickListener(new GetNewDateTimeListener());
                dialogEnd.show();
                break;
        }
    }

    public void setVisible(int visibility) {
    }

    //时间选择回调
    class GetNewDateTimeListener implements SelectDateAndTimeDialog.OnQuickOptionformClick {
        @Override
        public void getDateAndTime(String getDate, String getTime) {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String nowTime = dateFormat.format(date);  //当前时间
            // Today is recomputed on each pick, so the check stays correct if the screen stays
            // open past midnight.
            mNowTime = Integer.parseInt("" + nowTime);

            //点击的为开始时间
            if (clickType == 1) {
                String lastStartTime = startTime; // a rejected pick puts this back
                startTime = getDate; //获取开始时间
                // parseInt throws NumberFormatException if getDate is not all digits.
                mStartTimeLong = Integer.parseInt("" + startTime);

                String week = DateUtil.getWeekOfDate(DateUtil.strToDateLong(getDate)); //获取日期字符串代表的星期
                String startTimeMonth = startTime.substring(4, 6);  //月
                String startTimeDay = startTime.substring(6, 8);    //日
                // The start is accepted only when its date is strictly after today, so today
                // itself is rejected in the same way as a past day.
                if (startTime == null || "".equals(startTime)) {
                    select_time_left_month.setText(getResources().getText(R.string.approval_must_select));
                } else if (mStartTimeLong > mNowTime) {
                    select_time_left_month.setText(startTimeMonth + "-" + startTimeDay);
                    select_time_left_day.setText(week);
                    select_time_left_hour.setText("" + getTime);
                } else {
                    startTime = lastStartTime;
                    mStartTimeLong = Integer.parseInt("" + startTime);
                    Toast.makeText(getActivity(), "开始时间不能小于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
                }

            } else {
                //点击的为结束时间控制 如果结束时间小于开始时间 或值为NULL
                endTime = getDate;
                // The end is compared with mStartTimeLong, which holds today until a start is
                // accepted; because the end must be strictly later, a same-day end is rejected and
                // the count is at least 1.
                mEndTimeLong = Integer.parseInt("" + endTime);

                String week = DateUtil.getWeekOfDate(DateUtil.strToDateLong(getDate));
                String endTimeMonth = endTime.substring(4, 6);
                String endTimeDay = endTime.substring(6, 8);
                if (endTime == null || "".equals(endTime)) {
                    select_time_left_month.setText(getResources().getText(R.string.approval_must_select));
                } else if (mEndTimeLong > mStartTimeLong) {
                    select_time_right_month.setText(endTimeMonth + "-" + endTimeDay);
                    select_time_right_day.setText(week);
                    select_time_right_hour.setText("" + getTime);
                    // The day count is the number of calendar days between the two dates, for
                    // example 0131 to 0202 gives 2.
                    int days = (int) Math.round((DateUtil.stringToLong(endTime, "yyyyMMdd") - DateUtil.stringToLong(startTime, "yyyyMMdd")) / 86400000d);
                    tv_select_day.setText(days + "天");

                    // Math.round absorbs a 23- or 25-hour span across a daylight-saving change:
                    // 169200000 ms / 86400000 = 1.96 rounds to 2. The cast requires the host to be
                    // MainActivity, and a rejected pick leaves the previous rentDayCount
                    // untouched.
                    MainActivity  activity = (MainActivity) getActivity();
                    activity.rentDayCount = days;
                } else {
                    Toast.makeText(getActivity(), "结束时间不能小于开始时间，请重新选择时间", Toast.LENGTH_SHORT).show();
                }
            }
            // clickType is reset after every pick, accepted or not, so a stray callback is handled
            // as an end pick.
            clickType = 0;
        }

        @Override
        public void getTime(String getMonth, String getDay, String getHour) {

        }

        @Override
        public void onQuickOptionClick(int id) {

        }
    }
}
