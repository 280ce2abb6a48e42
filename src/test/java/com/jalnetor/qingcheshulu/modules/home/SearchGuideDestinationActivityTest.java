/*
 * Tests the destination screen for navigation. It opens with a PoiInfo in "dest_poi_info" and
 * shows that place's name and address. Tapping the title starts SearchAddrActivity with request
 * code 3, and the place picked there replaces the destination and gets a map marker. The test
 * finishes by checking that navigation is refused.
 */
package com.jalnetor.qingcheshulu.modules.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.modules.home.activity.SearchAddrActivity;
import com.jalnetor.qingcheshulu.modules.home.activity.SearchGuideDestinationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchGuideDestinationActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void destinationChangedThroughSearchThenNavigationRefused() throws Exception {
        // The same position is given both through GlobleVar, as the nearby-charging test does, and
        // through system properties, as the search test does. That way this screen and the search
        // screen it opens both start from it.
        GlobleVar.latitude = 30.2756;
        GlobleVar.longitude = 120.1563;
        System.setProperty("location.lat", "30.2756");
        System.setProperty("location.lng", "120.1563");
        BaseApp.mCurrentLocation = null;
        PoiInfo dest = new PoiInfo();
        dest.name = "武林广场";
        dest.address = "杭州市下城区环城北路1号";
        dest.location = new LatLng(30.2785, 120.164);
        SearchGuideDestinationActivity a = Robolectric.buildActivity(SearchGuideDestinationActivity.class,
                new Intent().putExtra("dest_poi_info", dest)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.info_display_rl).getVisibility());
        assertEquals("武林广场", text(a, R.id.search_guide_name));
        assertEquals("杭州市下城区环城北路1号", text(a, R.id.search_guide_addr));

        TestServer.tap(a.findViewById(R.id.search_guide_title));
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, search.requestCode);
        assertEquals(SearchAddrActivity.class.getName(), search.intent.getComponent().getClassName());
        // The search screen is built from the exact intent this screen started. Its result code
        // and intent are then handed back through receiveResult, the way the system delivers them.
        SearchAddrActivity picker = Robolectric.buildActivity(SearchAddrActivity.class, search.intent).setup().get();
        TestServer.waitFor(() -> SearchAddrActivityTest.rows(picker) > 0);
        SearchAddrActivityTest.searchAndPick(picker, "湖滨");
        shadowOf(a).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("湖滨大厦", text(a, R.id.search_guide_title));
        assertEquals("湖滨大厦", text(a, R.id.search_guide_name));
        assertEquals("杭州市上城区湖滨路26号", text(a, R.id.search_guide_addr));
        ViewGroup map = (ViewGroup) a.findViewById(R.id.mapview);
        // The newest marker is the map's last child, and its latitude, 30.2728, is the picked
        // place's.
        Object last = map.getChildAt(map.getChildCount() - 1).getTag();
        assertEquals(30.2728, ((Marker) last).getPosition().latitude, 1e-9);

        TestServer.tap(a.findViewById(R.id.search_guide_go_guide));
        // Navigation is not initialised in this setting, so the go button only shows a toast.
        assertEquals("导航还未初始化!", ShadowToast.getTextOfLatestToast());
    }
}
