/*
 * Shows a fixed list of seven coupons built in onCreate and, when one is tapped, returns that
 * coupon to the caller as a Serializable extra under INP_COUPONSE with RESULT_OK, then closes.
 * Nothing is fetched from a server. Pull-to-refresh and load-more are both switched off, so the
 * list stays as built here, and the listener callbacks are left empty.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Coupons;
import com.jalnetor.qingcheshulu.modules.wallet.adapter.MyCouponsAdapter;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_coupons)
public class MyCouponsActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Extra key under which the caller finds the chosen Coupons object in the result Intent.
     */
    public static final String INP_COUPONSE = "coupons";

    @ViewInject(R.id.coupons_lv)
    private XListView couponsListView;
    @ViewInject(R.id.img_no_data)
    private ImageView img_no_data;
    private MyCouponsAdapter couponsAdapter;
    /**
     * Filled once in onCreate and read by index in the click handler.
     */
    private List<Coupons> listCoupons = new ArrayList<Coupons>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle("我的优惠券");
        // The list is never empty here, so the no-data image is hidden and the list shown from the
        // start.
        img_no_data.setVisibility(View.GONE);
        couponsListView.setVisibility(View.VISIBLE);
        // Seven sample coupons are built with only the denomination set. Duplicate values, such as
        // the two 10s, are kept as separate rows.
        Coupons c1 = new Coupons();
        c1.denomination = 0.1;
        listCoupons.add(c1);
        Coupons c2 = new Coupons();
        c2.denomination = 0.5;
        listCoupons.add(c2);
        Coupons c3 = new Coupons();
        c3.denomination = 10;
        listCoupons.add(c3);
        Coupons c4 = new Coupons();
        c4.denomination = 20;
        listCoupons.add(c4);
        Coupons c5 = new Coupons();
        c5.denomination = 10;
        listCoupons.add(c5);
        Coupons c6 = new Coupons();
        c6.denomination = 25;
        listCoupons.add(c6);
        Coupons c7 = new Coupons();
        c7.denomination = 2;
        listCoupons.add(c7);

        couponsAdapter = new MyCouponsAdapter(this, listCoupons);
        couponsListView.setAdapter(couponsAdapter);
        couponsListView.setXListViewListener(this);
        // With both pull gestures off, the list stays exactly as built above.
        couponsListView.setPullLoadEnable(false);
        couponsListView.setPullRefreshEnable(false);
        couponsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped position is one past the list index, so position 1 returns the first
                // coupon (0.1) and position 7 the last (2). The cast needs Coupons to be
                // Serializable for putExtra.
                intent.putExtra(INP_COUPONSE, (Serializable)listCoupons.get(position - 1));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * These empty overrides satisfy the inherited and listener contracts, and nothing happens on
     * those events here.
     */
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

    }

    @Override
    public void onLoadMore() {

    }
}
