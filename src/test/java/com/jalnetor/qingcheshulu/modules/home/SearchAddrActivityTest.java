/*
 * Tests the address search screen. It lists places in the located city and loads further pages. It
 * also searches typed keywords, hands a picked place back to its caller, and keeps the last three
 * picks in a separate often-used list. The position comes from the location.lat and location.lng
 * system properties, and the cleared preferences start each test with no kept picks. The static
 * helpers are also used by SearchGuideDestinationActivityTest.
 */
package com.jalnetor.qingcheshulu.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.modules.home.activity.SearchAddrActivity;
import com.jalnetor.qingcheshulu.modules.wallet.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchAddrActivityTest {

    @Before
    public void setUp() {
        // The position every test here locates at; mCurrentLocation is cleared so a location kept
        // from an earlier test is not reused.
        System.setProperty("location.lat", "30.2756");
        System.setProperty("location.lng", "120.1563");
        BaseApp.mCurrentLocation = null;
        x.app().getSharedPreferences("prefer_helper", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Opens the screen and waits for the first page of places in the located city. */
    static SearchAddrActivity open() {
        final SearchAddrActivity a = Robolectric.buildActivity(SearchAddrActivity.class).setup().get();
        TestServer.waitFor(() -> rows(a) > 0);
        return a;
    }

    static ListView found(Activity a) {
        return (ListView) a.findViewById(R.id.lv_baidu_places);
    }

    /**
     * This returns 0 while there is no adapter yet, so waitFor can poll before the first results
     * arrive; header and footer views are not counted.
     */
    static int rows(Activity a) {
        ListView lv = found(a);
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static PoiInfo row(Activity a, int i) {
        return (PoiInfo) found(a).getItemAtPosition(found(a).getHeaderViewsCount() + i);
    }

    /** Types the text and taps the first place found; returns the place handed back. */
    static PoiInfo searchAndPick(final SearchAddrActivity a, final String text) {
        ((EditText) a.findViewById(R.id.et_get_place)).setText(text);
        // Waiting for a first row that contains the text tells this keyword's results apart from
        // the city's default list.
        TestServer.waitFor(() -> rows(a) > 0 && row(a, 0).name.contains(text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // later location fixes leave the typed search alone
        assertTrue(row(a, 0).name.contains(text));
        // Clicking the first data row finishes the screen with RESULT_OK and puts the PoiInfo
        // under "search_addr".
        shadowOf(found(a)).performItemClick(found(a).getHeaderViewsCount());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent().getParcelableExtra("search_addr");
    }

    @Test
    public void citySearchMorePagesAndLastThreePicksKept() {
        final SearchAddrActivity a = open();
        assertEquals("杭州市", ((TextView) a.findViewById(R.id.tv_city_name)).getText().toString());
        // The first page has 10 rows and the next page adds 9, giving 10 + 9 = 19.
        assertEquals(10, rows(a));
        TestSupport.loadMore(found(a));
        TestServer.waitFor(() -> rows(a) == 19);
        ((EditText) a.findViewById(R.id.et_get_place)).setText("路"); // a new keyword's further page loads too
        // A new keyword starts again from its own first page of 10 rows.
        TestServer.waitFor(() -> rows(a) == 10);
        TestSupport.loadMore(found(a));
        TestServer.waitFor(() -> rows(a) == 19);

        // Each pick uses a fresh screen. After four picks the list holds only the three newest,
        // newest first, and the first pick "湖滨" has dropped out.
        for (String place : new String[] {"湖滨", "武林", "西溪", "黄龙"}) {
            assertTrue(searchAndPick(open(), place).name.contains(place));
        }
        ListView often = (ListView) open().findViewById(R.id.lv_often_places);
        assertEquals(3, often.getCount());
        assertEquals("黄龙体育中心", ((PoiInfo) often.getItemAtPosition(0)).name);
        assertEquals("西溪路公园", ((PoiInfo) often.getItemAtPosition(1)).name);
        assertEquals("武林广场", ((PoiInfo) often.getItemAtPosition(2)).name);
    }

    @Test
    public void openedFromTheMapListsTheLocatedCitysPlaces() {
        // The server is started and the location permission granted, so the map screen can get its
        // own position; the test waits for BaseApp.mCurrentLocation to be set.
        TestServer.server();
        shadowOf(x.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> BaseApp.mCurrentLocation != null); // the map's fix, with its city
        SearchAddrActivity a = open(); // as the screens opened over the map open it
        assertEquals("杭州市", ((TextView) a.findViewById(R.id.tv_city_name)).getText().toString());
    }

    @Test
    public void nothingFoundKeepsTheShownPlaces() {
        SearchAddrActivity a = open();
        ((EditText) a.findViewById(R.id.et_get_place)).setText("火星基地");
        // A keyword with no results gives the failure toast and leaves the 10 rows already shown.
        TestServer.waitFor(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(a));
    }
}
