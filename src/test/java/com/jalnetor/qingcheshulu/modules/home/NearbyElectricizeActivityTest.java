/*
 * Tests the nearby-charging screen from a position set in GlobleVar. The screen puts marker views
 * on its map and keeps a list of stations that stays hidden until the up button is tapped. Markers
 * are found as map children tagged with a Marker, and list cells are read past the header views.
 * The tests check the marker and row counts, the distance text, narrowing the list by tapping a
 * station marker, and routing that fails. A second test checks a position with no stations around
 * it.
 */
package com.jalnetor.qingcheshulu.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.PoiInfo;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.modules.home.activity.NearbyElectricizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyElectricizeActivityTest {

    @Before
    public void setUp() {
        // mCurrentLocation is cleared so no location left over from another test takes the place
        // of this position.
        GlobleVar.latitude = 30.2756;
        GlobleVar.longitude = 120.1563;
        BaseApp.mCurrentLocation = null;
    }

    /** The marker views on the map (each view's tag is its Marker). */
    static List<View> markers(NearbyElectricizeActivity a) {
        // Children without a Marker tag are other map views and are skipped; the order of the list
        // is the order of the map's children.
        ViewGroup map = (ViewGroup) a.findViewById(R.id.poi_mapview);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) {
                list.add(map.getChildAt(i));
            }
        }
        return list;
    }

    /**
     * The row index counts from the first data row; header views are added to it before the child
     * is fetched.
     */
    static String cell(ListView lv, int row, int id) {
        shadowOf(lv).populateItems();
        return ((TextView) lv.getChildAt(lv.getHeaderViewsCount() + row).findViewById(id)).getText().toString();
    }

    @Test
    public void stationsAsMarkersAndListThenNavigationRefused() {
        final NearbyElectricizeActivity a = Robolectric.buildActivity(NearbyElectricizeActivity.class).setup().get();
        // There are 8 markers: the user's own place at index 0 and one for each of the 7 stations
        // in the list.
        TestServer.waitFor(() -> markers(a).size() == 8);
        ListView lv = (ListView) a.findViewById(R.id.lv_elec_infos);
        assertEquals(View.GONE, lv.getVisibility());

        a.findViewById(R.id.tv_elec_up).performClick();
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(7, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        assertEquals("延安路充电站", cell(lv, 0, R.id.tv_elec_name));
        // The nearest station's distance is shown as ".0km", with no digit before the point. Rows
        // further away must have one or more digits there, as in "3.2km".
        assertEquals(".0km", cell(lv, 0, R.id.tv_elec_kolometer));
        assertTrue(cell(lv, 6, R.id.tv_elec_kolometer).matches("\\d+\\.\\dkm"));

        markers(a).get(0).performClick(); // the user's own place, no station
        assertEquals(7, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());

        // Each station marker carries its PoiInfo in the extra bundle under "info". Tapping the
        // marker narrows the list to that single station.
        View station = markers(a).get(7);
        PoiInfo info = ((Marker) station.getTag()).getExtraInfo().getParcelable("info");
        station.performClick();
        assertEquals(1, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        assertEquals(info.name, cell(lv, 0, R.id.tv_elec_name));

        // Clicking the row first shows the station name as a toast. The test waits for a different
        // toast, which is the route-planning failure.
        shadowOf(lv).performItemClick(lv.getHeaderViewsCount());
        assertEquals(info.name, ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> !info.name.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("算路失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStationsAroundLeavesTheListEmpty() {
        GlobleVar.latitude = 39.915;
        GlobleVar.longitude = 116.404;
        // No station is found around this position, so the map has no markers at all, not even one
        // for the user's place, and the list is empty.
        NearbyElectricizeActivity a = Robolectric.buildActivity(NearbyElectricizeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, markers(a).size());
        a.findViewById(R.id.tv_elec_up).performClick();
        ListView lv = (ListView) a.findViewById(R.id.lv_elec_infos);
        assertEquals(0, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }
}
