/*
 * Shows the user's trips as two pages, short trips first and long trips second, switched by two
 * tab views above a NoScrollViewPager. The intent extra WHERE_FROM sets the mode: 1 gives the
 * trip-choosing title, and any other value gives the normal my-trip title. That value is also
 * handed to the short-trip page as its INP_TRIP_TYPE argument, while the long-trip page gets no
 * arguments.
 */
package com.jalnetor.qingcheshulu.modules.trips.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.trips.adapter.TripPagerAdapter;
import com.jalnetor.qingcheshulu.modules.trips.fragment.LongTripFragment;
import com.jalnetor.qingcheshulu.modules.trips.fragment.ShorTripFragment;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.view.NoScrollViewPager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_trips)
public class TripsActivity extends BaseActivity {


    /**
     * Intent key read in onCreate; a missing extra counts as 0.
     */
    public static final String WHERE_ARE_YOU_FROM = "WHERE_FROM";
    @ViewInject(R.id.trip_viewpager)
    private NoScrollViewPager viewPager;
    private TripPagerAdapter myPagerAdapter;
    /**
     * Page order matters: index 0 is the short-trip page and index 1 the long-trip page, and the
     * tab handler selects pages by these indexes.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private int types = 0;//0的时候普通我的行程或者从首页进入 1的时候选择行程
    /*
* 租赁方式的选择
* */
    @ViewInject(R.id.home_rent_by_hour_select)
    private TextView home_rent_by_hour_select;
    @ViewInject(R.id.home_rent_by_day_select)
    private TextView home_rent_by_day_select;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null)
            types = getIntent().getIntExtra(WHERE_ARE_YOU_FROM, 0);
        // Only 1 selects the choose-trip title; 0, a missing extra or any other number gets the
        // my-trip title.
        titleTxv.setText(types == 1 ? "选择行程" : getString(R.string.my_trip));
        initViewPager();
    }


    private void initViewPager() {
        // Clearing first keeps the list at exactly two pages if this method runs again.
        fragmentList.clear();
        ShorTripFragment shortFragment = new ShorTripFragment();
        LongTripFragment longFragment = new LongTripFragment();
        //实例化fragment
        Bundle bundleShort = new Bundle();
        bundleShort.putInt(ShorTripFragment.INP_TRIP_TYPE, types);
        shortFragment.setArguments(bundleShort);
        // 将要分页显示的View装入数组中
        fragmentList.add(shortFragment);
        fragmentList.add(longFragment);
        myPagerAdapter = new TripPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(myPagerAdapter);
        //是否可以滑动
        viewPager.setNoScroll(true);
        // With a limit of 2 and only two pages, neither page is destroyed while the other is
        // shown, so switching tabs keeps each page's state.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

    }

    @Event(value = {R.id.home_rent_by_hour_select, R.id.home_rent_by_day_select})
    private void clickButtonInfo(View view) {
        // Each tab turns itself white on the selected background, greys the other tab and shows
        // its own page; the highlight is only set here, so the look before the first tap comes
        // from the layout.
        switch (view.getId()) {
            case R.id.home_rent_by_hour_select:
                home_rent_by_hour_select.setTextColor(getResources().getColor(R.color.white));
                home_rent_by_hour_select.setBackgroundResource(R.drawable.selector_rent_way);
                home_rent_by_day_select.setTextColor(getResources().getColor(R.color.grey));
                home_rent_by_day_select.setBackgroundResource(R.drawable.selector_rent_way_not);
                viewPager.setCurrentItem(0);
                break;
            case R.id.home_rent_by_day_select:
                viewPager.setCurrentItem(1);
                home_rent_by_day_select.setTextColor(getResources().getColor(R.color.white));
                home_rent_by_day_select.setBackgroundResource(R.drawable.selector_rent_way);
                home_rent_by_hour_select.setTextColor(getResources().getColor(R.color.grey));
                home_rent_by_hour_select.setBackgroundResource(R.drawable.selector_rent_way_not);
                break;

            default:
                break;
        }
    }


}
