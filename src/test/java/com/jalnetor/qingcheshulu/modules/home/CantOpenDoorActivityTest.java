/*
 * Opens CantOpenDoorActivity and checks its title and that the distance-cost row reacts to taps;
 * performClick returns true only when a click listener handled the click.
 */
package com.jalnetor.qingcheshulu.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.activity.CantOpenDoorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CantOpenDoorActivityTest {
    @Test
    public void showsTheHelpPage() {
        CantOpenDoorActivity a = Robolectric.buildActivity(CantOpenDoorActivity.class).setup().get();
        assertEquals("打不开车门", ((TextView) a.findViewById(R.id.common_title_title)).getText().toString());
        assertTrue(a.findViewById(R.id.distance_cost_rl).performClick());
    }
}
