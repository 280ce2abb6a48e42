/*
 * Tests the long-rental booking screen for a user logged in before each build. The test picks a
 * pickup day in a date dialog, then a rental length and a service community from list dialogs, and
 * submits. The rental the server stored is then looked up by the id in the result intent, and its
 * length, community and begin date are checked. Other cases cover days before or on today, which
 * are refused, and a missing community.
 */
package com.jalnetor.qingcheshulu.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.Community;
import com.jalnetor.qingcheshulu.modules.home.activity.LongRentEnterActivity;
import com.jalnetor.qingcheshulu.utils.view.ListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LongRentEnterActivityTest {
    private LongRentEnterActivity a;

    @Before
    public void setUp() throws Exception {
        // The login has to be set before the activity is built, because the screen is created
        // straight afterwards.
        BaseApp.loginUser = TestServer.user(false, false);
        a = Robolectric.buildActivity(LongRentEnterActivity.class).setup().get();
    }

    /**
     * Opens the date dialog, sets its DatePicker to today plus the offset, and presses OK. For
     * example, 2 gives the day after tomorrow, 0 gives today and -1 gives yesterday. The picker is
     * reached as child 0 of the OK button's parent view.
     */
    private Calendar pickDay(int daysFromToday) {
        TestServer.tap(a.findViewById(R.id.take_car_time_rl));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        View ok = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        ((DatePicker) ((ViewGroup) ok.getParent()).getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok.performClick();
        return day;
    }

    /**
     * Waits until the latest dialog is a showing ListDialog with exactly rows items before
     * clicking. This keeps the click off an earlier dialog or a list that is still filling, for
     * example 12 rental lengths or 3 communities.
     */
    private void pickFromList(int id, final int rows, int row) {
        TestServer.tap(a.findViewById(id));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getCount() == rows);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(list).performItemClick(row);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void booksDayMonthsAndCommunity() throws Exception {
        Calendar day = pickDay(2);
        // The same yyyy-MM-dd text is what the screen shows and what the server stores as
        // beginDate.
        String shown = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(shown, text(R.id.take_car_time_tv));
        // Picking today gives the same toast as picking yesterday, so the earliest day the screen
        // accepts is tomorrow.
        pickDay(0); // today is refused; the day shown stays the one booked
        assertEquals("取车时间不能小于当前时间，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, text(R.id.take_car_time_tv));
        // Row 2 of the 12 lengths is 3 months; for that length the screen shows 6000 as the rent
        // and 8000 as the total.
        pickFromList(R.id.rent_car_length_rl, 12, 2);
        assertEquals("3个月", text(R.id.long_rent_length_tv_1));
        assertEquals("6000元", text(R.id.rent_car_cost));
        assertEquals("8000元", text(R.id.rent_all_cost));
        pickFromList(R.id.service_network, 3, 0);
        assertEquals("湖滨花园社区", text(R.id.community_name_tv));

        TestServer.tap(a.findViewById(R.id.long_rent_booked_enter));
        // Booking goes through the server asynchronously, so the test waits for the screen to
        // finish before reading its result.
        TestServer.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("湖滨花园社区", ((Community) result.getParcelableExtra("selectCommunity")).name);
        // route_long_id identifies the stored rental; if the extra is missing, the lookup uses 0.
        Map<String, Object> rent = TestServer.server().route(result.getIntExtra("route_long_id", 0));
        assertEquals(3, ((Number) rent.get("rentLength")).intValue());
        assertEquals("湖滨花园社区", rent.get("cyName"));
        assertEquals(shown, rent.get("beginDate"));
    }

    @Test
    public void theDayShownAtStartIsBooked() throws Exception {
        pickFromList(R.id.service_network, 3, 0);
        TestServer.tap(a.findViewById(R.id.long_rent_booked_enter));
        TestServer.waitFor(a::isFinishing);
        Map<String, Object> rent = TestServer.server().route(shadowOf(a).getResultIntent().getIntExtra("route_long_id", 0));
        assertEquals(text(R.id.take_car_time_tv), rent.get("beginDate"));
    }

    @Test
    public void refusesDayBeforeTodayAndMissingCommunity() throws Exception {
        // The refused day leaves today's date, the one shown at start, in place.
        pickDay(-1);
        assertEquals("取车时间不能小于当前时间，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), text(R.id.take_car_time_tv));
        // Without a community the booking is refused both before and after a valid day is picked,
        // and the screen never finishes.
        TestServer.tap(a.findViewById(R.id.long_rent_booked_enter));
        assertEquals("请选择网点", ShadowToast.getTextOfLatestToast());
        pickDay(1);
        TestServer.tap(a.findViewById(R.id.long_rent_booked_enter));
        assertEquals("请选择网点", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }
}
