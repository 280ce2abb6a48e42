/*
 * Tests the trips screen with Robolectric against a test backend. The tests cover paging,
 * refreshing, the fee detail screen and deleting a short trip, listing a long-rent booking that
 * cannot be deleted, choosing a trip from help for feedback, and the empty violation-record list.
 * Each test starts logged in as a backend user. The helpers find a page's list through the
 * activity's fragments and drive its long-click listener directly.
 */
package com.jalnetor.qingcheshulu.modules.trips;

import static com.jalnetor.qingcheshulu.modules.wallet.TestSupport.loadMore;
import static com.jalnetor.qingcheshulu.modules.wallet.TestSupport.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.modules.help.FeedBackActivity;
import com.jalnetor.qingcheshulu.modules.help.HelpActivity;
import com.jalnetor.qingcheshulu.modules.illegalrecord.activity.IllegalRecordActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.modules.trips.activity.TripMoneyDetailActivity;
import com.jalnetor.qingcheshulu.modules.trips.activity.TripsActivity;
import com.jalnetor.qingcheshulu.modules.wallet.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    private User user;

    @Before
    public void logIn() throws Exception {
        TestServer.server();
        // The field and the static `loginUser` hold the same object, so a test can log out and log
        // this user back in.
        user = BaseApp.loginUser = TestServer.user(false, false);
    }

    /** The list of the trips screen's page i (0 short, 1 long). */
    private static ListView list(TripsActivity a, int i) {
        // Page i is the fragment at index i in the support fragment manager's list.
        Fragment f = a.getSupportFragmentManager().getFragments().get(i);
        return f.getView().findViewById(R.id.trips_lv);
    }

    private static boolean emptyShown(ListView list) {
        // The empty view is taken as the second child of the list's parent. It counts as shown
        // only when it is visible and has the no-data text.
        View empty = ((ViewGroup) list.getParent()).getChildAt(1);
        return empty.getVisibility() == View.VISIBLE && "暂无数据".equals(((TextView) empty).getText().toString());
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly with id 0 and the child at the same index as the position,
        // so the position must be one of the visible children.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
    }

    @Test
    public void shortTripsPageOpenTheirFeesAndDelete() throws Exception {
        TestSupport.topUp(user, 100);
        // Tops up once, then creates 11 paid trips.
        for (int i = 0; i < 11; i++) {
            TestSupport.paidTrip(user, 101);
        }
        TripsActivity a = Robolectric.buildActivity(TripsActivity.class).setup().get();
        assertEquals("我的行程", ((TextView) a.findViewById(R.id.common_title_title)).getText().toString());
        ListView shortList = list(a, 0);
        // The first load shows 12 rows. Loading more brings it to 13, and row 11 is then checked
        // for the fee and plate.
        TestServer.waitFor(() -> shortList.getAdapter().getCount() == 12);
        loadMore(shortList);
        TestServer.waitFor(() -> shortList.getAdapter().getCount() == 13);
        View last = shortList.getAdapter().getView(11, null, shortList);
        assertEquals("0.5元", ((TextView) last.findViewById(R.id.car_money_tv)).getText().toString());
        assertEquals("浙AD10101", ((TextView) last.findViewById(R.id.car_number_tv)).getText().toString());

        // Position 1 holds the newest trip, as the final check on `getItem(1)` confirms. The
        // clicked route travels as the "short_route" extra.
        shortList.performItemClick(shortList.getChildAt(1), 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(TripMoneyDetailActivity.class.getName(), detail.getComponent().getClassName());
        Route route = (Route) detail.getSerializableExtra("short_route");
        Activity d = Robolectric.buildActivity(TripMoneyDetailActivity.class, detail).setup().get();
        // The detail screen fills its fee after a backend reply, so the test waits. The time fee
        // line then shows one minute at 0.50.
        TestServer.waitFor(() -> "0.5元".equals(((TextView) d.findViewById(R.id.tv_apliypay_money)).getText().toString()));
        assertEquals("时长费（1分钟）", ((TextView) d.findViewById(R.id.consuming_tv)).getText().toString());
        assertEquals("0.50元", ((TextView) d.findViewById(R.id.time_pay_money_tv)).getText().toString());

        longPress(shortList, 1);
        // The first dialog item deletes the trip. The count drops from 13 to 12, and the backend
        // no longer has the route.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        TestServer.waitFor(() -> "行程删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, shortList.getAdapter().getCount());
        assertNull(TestServer.server().route(route.id));

        int newest = TestSupport.paidTrip(user, 101);
        pull(shortList, 400);
        pull(shortList, -300); // a swipe up before the refreshed page arrives
        // After the refresh the list again has 12 rows with the new trip at position 1, so the
        // refresh replaces the rows instead of adding to them.
        TestServer.waitFor(() -> shortList.getAdapter().getCount() == 12 && ((Route) shortList.getAdapter().getItem(1)).id == newest);
    }

    @Test
    public void longTripsListAndRefuseToDeleteUnfinished() throws Exception {
        // Books a long rental starting 86400000 ms (one day) from now, for 3 months. No short
        // trips exist, so page 0 shows the empty view.
        TestServer.post("/route/1.0/reserveCar", user, "{\"communityId\":1,\"userId\":" + user.userId + ",\"source\":1,\"appointmentDate\":"
                + (System.currentTimeMillis() + 86400000L) + ",\"rentLength\":3,\"deposit\":2000,\"rentFee\":6000,\"rentTotal\":8000}");
        TripsActivity a = Robolectric.buildActivity(TripsActivity.class).setup().get();
        TestServer.waitFor(() -> emptyShown(list(a, 0)));
        TestServer.tap(a.findViewById(R.id.home_rent_by_day_select));
        ListView longList = list(a, 1);
        // One booking gives 3 rows, and row 1 shows its community and rent length.
        TestServer.waitFor(() -> longList.getAdapter().getCount() == 3);
        View row = longList.getAdapter().getView(1, null, longList);
        assertEquals("湖滨花园社区", ((TextView) row.findViewById(R.id.community_name_tv)).getText().toString());
        assertEquals("3个月", ((TextView) row.findViewById(R.id.rentLength_tv)).getText().toString());
        longPress(longList, 1);
        // Long-pressing an unfinished trip only shows a toast and opens no delete dialog.
        assertEquals("该行程未结束", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void helpLeadsToTripChoiceAndFeedback() throws Exception {
        // With no user, the repair row opens the login screen.
        BaseApp.loginUser = null;
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TestServer.tap(h.findViewById(R.id.car_repair_rl));
        assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

        BaseApp.loginUser = user;
        // The top-up and paid trip give the choose list one trip to pick.
        TestSupport.topUp(user, 10);
        TestSupport.paidTrip(user, 102);
        TestServer.tap(h.findViewById(R.id.distance_cost_rl));
        Intent choose = shadowOf(h).getNextStartedActivity();
        // Extra value 1 opens the trips screen in choose mode, which changes its title. Clicking a
        // trip there starts feedback instead of the fee detail screen.
        assertEquals(1, choose.getIntExtra(TripsActivity.WHERE_ARE_YOU_FROM, 0));
        TripsActivity t = Robolectric.buildActivity(TripsActivity.class, choose).setup().get();
        assertEquals("选择行程", ((TextView) t.findViewById(R.id.common_title_title)).getText().toString());
        ListView trips = list(t, 0);
        TestServer.waitFor(() -> trips.getAdapter().getCount() == 3);
        trips.performItemClick(trips.getChildAt(1), 1, 0);
        Intent feedback = shadowOf(t).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());

        Activity f = Robolectric.buildActivity(FeedBackActivity.class, feedback).setup().get();
        TestServer.tap(f.findViewById(R.id.submit_btn_feedback));
        // Empty content is rejected and the screen stays open. Once text is entered, the toast
        // shows that text and the screen finishes.
        assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        ((EditText) f.findViewById(R.id.content_edt)).setText("车门打不开");
        TestServer.tap(f.findViewById(R.id.submit_btn_feedback));
        assertEquals("车门打不开", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
    }

    @Test
    public void illegalRecordShowsNoRecords() {
        IllegalRecordActivity a = Robolectric.buildActivity(IllegalRecordActivity.class).setup().get();
        assertEquals("违章记录", ((TextView) a.findViewById(R.id.common_title_title)).getText().toString());
        ListView list = a.findViewById(R.id.illegal_record_lv);
        // With no records the violation list shows the empty view with the no-data text.
        TestServer.waitFor(() -> emptyShown(list));
    }
}
