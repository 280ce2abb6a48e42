/*
 * Tests the trip settlement screen against a real finished trip on the local backend. The first
 * test has a new user top up 10, take car 101, return it and fetch the route detail, wrapped as a
 * SETTLEMENT_LOCK message in NOTIFICATION_MESSAGE. It checks the shown trip, picks the first
 * coupon through MyCouponsActivity, pays, then checks the backend route state and
 * ApplySuccessActivity's figures. The second test confirms that without such a message, tapping
 * apply leaves the screen open.
 */
package com.jalnetor.qingcheshulu.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.modules.home.activity.ApplySuccessActivity;
import com.jalnetor.qingcheshulu.modules.home.activity.CarApplyActivity;
import com.jalnetor.qingcheshulu.modules.wallet.TestSupport;
import com.jalnetor.qingcheshulu.modules.wallet.activity.MyCouponsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CarApplyActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settledTripPaidWithACoupon() throws Exception {
        User u = BaseApp.loginUser = TestServer.user(false, false);
        TestSupport.topUp(u, 10);
        int id = TestServer.post("/route/1.0/obtainCar", u, "{\"carId\":101,\"userId\":" + u.userId + ",\"source\":1}").getInt("data");
        // Lets a little wall-clock time pass between taking and returning the car.
        Thread.sleep(5);
        TestServer.post("/route/1.0/retCar", u, "{\"id\":" + id + ",\"userId\":" + u.userId + ",\"carId\":101}"); // returned where it stands
        JSONObject route = TestServer.post("/route/1.0/routeDetail", u, "{\"id\":" + id + "}").getJSONObject("data");
        String settled = new JSONObject().put("type", "SETTLEMENT_LOCK").put("data", route).toString();

        CarApplyActivity a = Robolectric.buildActivity(CarApplyActivity.class,
                new Intent().putExtra(Constants.NOTIFICATION_MESSAGE, settled)).setup().get();
        assertEquals("浙AD10101", text(a, R.id.car_number_tv));
        assertEquals(route.getString("beginDate"), text(a, R.id.time_tv));
        assertEquals("行驶路程" + route.getString("distance") + "公里", text(a, R.id.distance_tv));
        // A trip of a few milliseconds is shown as one minute.
        assertEquals("耗时1分钟", text(a, R.id.consuming_tv));
        assertEquals("0.5元", text(a, R.id.apply_fee_tv));
        ViewGroup map = (ViewGroup) a.findViewById(R.id.trip_map_all_view);
        // The map view's first child carries its Marker as a tag; its latitude is the car's
        // position.
        assertEquals(30.2752, ((Marker) map.getChildAt(0).getTag()).getPosition().latitude, 1e-9);
        assertEquals(2, map.getChildCount());

        TestServer.tap(a.findViewById(R.id.select_coupons_rl));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The coupon picker is started for a result with request code 101.
        assertEquals(101, pick.requestCode);
        assertEquals(MyCouponsActivity.class.getName(), pick.intent.getComponent().getClassName());
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick.intent).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.coupons_lv);
        // Clicking at the header count selects the first coupon row below any header rows.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        // Activities are not linked under Robolectric, so the picker's result is handed back to
        // the settlement screen manually.
        shadowOf(a).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The 0.5 fee less the 0.1 coupon gives 0.40, shown with two decimals, while the discount
        // keeps one.
        assertEquals("0.40元", text(a, R.id.apply_fee_tv));
        assertEquals("-0.1元", text(a, R.id.coupons_fee_tv));

        TestServer.tap(a.findViewById(R.id.fragment_confirm_apply));
        TestServer.waitFor(a::isFinishing);
        // The backend marks the route as state 4 once the payment goes through.
        assertEquals(4, ((Number) TestServer.server().route(id).get("state")).intValue());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ApplySuccessActivity.class.getName(), next.getComponent().getClassName());
        ApplySuccessActivity done = Robolectric.buildActivity(ApplySuccessActivity.class, next).setup().get();
        assertEquals("0.40元", text(done, R.id.fee_tv));
        assertEquals("-0.1元", text(done, R.id.coupons_fee_tv));
        // The total keeps the fee before the coupon, 0.5.
        assertEquals("0.5元", text(done, R.id.total_fee_tv));
    }

    @Test
    public void withoutATripApplyingDoesNothing() throws Exception {
        BaseApp.loginUser = TestServer.user(false, false);
        CarApplyActivity a = Robolectric.buildActivity(CarApplyActivity.class).setup().get();
        TestServer.tap(a.findViewById(R.id.fragment_confirm_apply));
        // Checked right after the tap: with no trip message there is nothing to pay, so the screen
        // does not close.
        assertFalse(a.isFinishing());
    }
}
