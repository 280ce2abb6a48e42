/*
 * Shows cars as swipeable pages in a ViewPager with a row of dot indicators, and hands car taps
 * and the more-cars tap to the host activity through CarListFragmentClickListener. On view
 * creation it fills listCarAvailable with four sample cars, binds CarInfoAdapter to that list and
 * builds one dot per page. getCommunityAndCarInfo posts the user id and location to the server. On
 * success it refills listCarAvailable with cars in state 301 and listCarAll with every car, then
 * refreshes the adapter. The page listener moves the disabled dot to whichever page is selected.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.modules.home.adapter.CarInfoAdapter;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;
import com.jalnetor.qingcheshulu.utils.http.JsonParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 显示车结果列表
 */
@ContentView(R.layout.fragment_home_bottom_car_list)
public class CarListFragment extends BaseFragmentV4 {
    @ViewInject(R.id.linearlayout_dot)
    private LinearLayout            dotImageLL;

    /**
     * Holds one dot per adapter page. The current page's dot is disabled and all others are
     * enabled, and currentIndex holds that page.
     */
    private ImageView[]             dots;
    private List<ImageView>         mDots;
    private int                     currentIndex;

    private LayoutInflater mInflater;
    ViewPager mViewpagerFirst;
    private CarInfoAdapter myPagerAdapter;
    /**
     * The adapter shows listCarAvailable. listCarAll also keeps cars in other states and is what
     * the more-cars tap hands on.
     */
    private List<Car> listCarAvailable  = new ArrayList<>();
    private List<Car> listCarAll        = new ArrayList<>();
    private CarListFragmentClickListener fragmentClickListener;

    /**
     * Implemented by the host activity. The adapter receives it for the scan and appointment taps
     * on each car, and listFragmentclick receives the full car list.
     */
    public interface CarListFragmentClickListener {
        void scanClick(Car car);
        void appointmentClick(Car car);
        void listFragmentclick(List<Car> list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException unless the host activity implements
        // CarListFragmentClickListener, so any activity hosting this fragment must implement it.
        fragmentClickListener = (CarListFragmentClickListener) getActivity();

        mViewpagerFirst = (ViewPager) view.findViewById(R.id.viewpager_second);
        mInflater = getActivity().getLayoutInflater();
        RelativeLayout moreCars = (RelativeLayout)view.findViewById(R.id.more_cars_rl);

        moreCars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only getCommunityAndCarInfo fills listCarAll, so before a successful fetch this
                // passes an empty list.
                fragmentClickListener.listFragmentclick(listCarAll);
            }
        });

        // The field outlives the view, so clearing first keeps the list at exactly these four cars
        // if the view is created again.
        listCarAvailable.clear();
        Car car1 = new Car();
        car1.plateNo = "粤B1111";
        listCarAvailable.add(car1);

        Car car2 = new Car();
        car2.plateNo = "粤B2222";
        listCarAvailable.add(car2);

        Car car3 = new Car();
        car3.plateNo = "粤B3333";
        listCarAvailable.add(car3);

        Car car4 = new Car();
        car4.plateNo = "粤B4444";
        listCarAvailable.add(car4);

        myPagerAdapter = new CarInfoAdapter(fragmentClickListener, getContext(), listCarAvailable);
        mViewpagerFirst.setAdapter(myPagerAdapter);
        mViewpagerFirst.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //开始加载
        initImageAndDots();
    }

    /* 获取小区所有车辆信息 */
    private void getCommunityAndCarInfo() {
        // Builds the POST body from userId (only when someone is logged in) and lng and lat from
        // GlobleVar. A JSONException while putting keeps the fields added before it.
        JsonParams requestParams = new JsonParams();
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.logInApp));
        JSONObject p = new JSONObject();

        try {
            if (BaseApp.loginUser != null) {
                p.put("userId", BaseApp.loginUser.userId);
            }
            p.put("lng", GlobleVar.longitude);
            p.put("lat", GlobleVar.latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(p.toString());
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null body is reported the same way as a network error in onError.
                if (result == null) {
                    showToast("服务器连接失败");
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

                            // Only the string "200" counts as success; any other status shows the
                            // server's msg. A missing status or msg key throws, and the catch
                            // below shows a connection failure.
                            if (Constants.RESPOND_STATUS_200.equals(status)) {
                                JSONObject jsonData = json.getJSONObject("data");
                                // The value is not used, but a missing "community" key throws here,
                                // the list is left unchanged and a connection failure shows.
                                jsonData.getJSONObject("community");
                                JSONArray jsonArrayCar = jsonData.getJSONArray("carList");

                                // The lists are cleared only after data and carList have been
                                // read. A reply missing data, community or carList therefore keeps
                                // the cars already shown.
                                listCarAvailable.clear();
                                listCarAll.clear();
                                for (int i = 0; i < jsonArrayCar.length(); i++) {
                                    JSONObject jsonCar = jsonArrayCar.getJSONObject(i);
                                    Car car = new Car();
                                    // optInt and optString return defaults (0 for ints) instead of
                                    // throwing, so a car with missing keys does not stop the loop.
                                    car.id = jsonCar.optInt("id");
                                    car.battery = jsonCar.optInt("battery");
                                    car.currentState = jsonCar.optInt("currentState");
                                    car.endurance = jsonCar.optInt("endurance");
                                    car.plateNo = jsonCar.optString("plateNo");

                                    // Only state 301 goes into the paged list. For example, cars
                                    // in states 301, 303 and 301 give two pages and three entries
                                    // in listCarAll.
                                    if (car.currentState == 301) {
                                        listCarAvailable.add(car);
                                    }
                                    listCarAll.add(car);

                                }
                                // The dots were built once from the earlier page count and are not
                                // rebuilt here.
                                myPagerAdapter.notifyDataSetChanged();
                            } else {
                                showToast(_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("服务器连接失败");
                        }
                    } else {
                        showToast("服务器连接失败");
                    }
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("服务器连接失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 根据GridView页数动态设置dot数量，并将dot集合对象化
     */
    private void initImageAndDots() {
        // The array is sized once from the adapter's page count at this moment.
        dots = new ImageView[myPagerAdapter.getCount()];
        for(int i=0; i < myPagerAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(R.drawable.dot_changed_guide_page);
            // Right and bottom padding of px_12 puts space between the dots.
            imageView.setPadding(0, 0, (int)getResources().getDimension(R.dimen.px_12), (int)getResources().getDimension(R.dimen.px_12));
            dotImageLL.addView(imageView);
            // Reading child i back assumes dotImageLL starts with no children, so the i-th child
            // is the view just added.
            dots[i] = (ImageView) dotImageLL.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setTag(Integer.valueOf(i));
        }

        currentIndex = 0;
        // The first page starts selected, so its dot starts disabled. This needs at least one
        // page, since dots[0] must exist.
        dots[currentIndex].setEnabled(false);
    }

    /**
     * 实时小点的更新
     */
    private void setCurDot(int positon){
        // Ignores positions outside the page range and reselection of the current page. For
        // example, moving from page 0 to page 2 disables dot 2, enables dot 0 and sets
        // currentIndex to 2.
        if (positon < 0 || positon > myPagerAdapter.getCount() - 1 || currentIndex == positon) {
            return;
        }

        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }
}
