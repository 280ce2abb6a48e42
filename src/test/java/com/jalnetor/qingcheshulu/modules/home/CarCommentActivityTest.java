/*
 * Drives the car-condition entry screen and the screen that lists kept entries under Robolectric,
 * always through the rows of their list views. The helpers fetch a row after making the ListView
 * build its item views, tap one tag in a row, type into a row's text field, and read a row's text.
 * The first test submits an entry with a tag, text and photo, then reads it back on the list
 * screen. The second checks that the camera permission is asked for before storage, and the third
 * checks the validation toasts and how entries are added and deleted.
 */
package com.jalnetor.qingcheshulu.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.modules.home.activity.CarCommentActivity;
import com.jalnetor.qingcheshulu.modules.home.activity.CarCommentShowActivity;
import com.jalnetor.qingcheshulu.utils.PreferHelper;
import com.jalnetor.qingcheshulu.utils.camera.MyCameraActiity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CarCommentActivityTest {

    @Before
    public void clearKeptComments() {
        // commit() writes synchronously, so the "prefer_helper" preferences are already empty when
        // the activity is built. Each test therefore starts with no entries kept.
        x.app().getSharedPreferences("prefer_helper", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * populateItems makes the shadow ListView create child views for its adapter items; without it
     * getChildAt returns nothing. It runs on every lookup, so a row fetched after the adapter
     * changes is built from the current data.
     */
    private static View row(Activity a, int id, int position) {
        ListView lv = (ListView) a.findViewById(id);
        shadowOf(lv).populateItems();
        return lv.getChildAt(position);
    }

    /**
     * The index counts children of the row's tag container. Index 1 is the tag that the list
     * screen later shows as "轻微刮蹭" in the first test.
     */
    private static void tapTag(View row, int index) {
        ((ViewGroup) row.findViewById(R.id.car_list_comment_tag_tv)).getChildAt(index).performClick();
    }

    /**
     * Focus is taken before the text is set and dropped afterwards, as when a user enters and
     * leaves the field. The third test skips clearFocus on purpose to cover an edit that is still
     * in progress.
     */
    private static void type(View row, String text) {
        EditText edt = (EditText) row.findViewById(R.id.car_commnet_content_edt);
        edt.requestFocus();
        edt.setText(text);
        edt.clearFocus();
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void entryWithTagTextAndPhotoIsKeptAndShownAgain() throws Exception {
        CarCommentShowActivity before = Robolectric.buildActivity(CarCommentShowActivity.class).setup().get();
        // With nothing kept, the first row of the list screen holds this preset entry.
        assertEquals("还好，可以开", shown(row(before, R.id.all_comment_lv, 0), R.id.car_commnet_content_edt));

        // Granting both permissions up front makes the photo tap go straight to the camera screen;
        // the second test covers the path where the permissions are requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CarCommentActivity a = Robolectric.buildActivity(CarCommentActivity.class).setup().get();
        tapTag(row(a, R.id.lv_comment, 0), 1);
        type(row(a, R.id.lv_comment, 0), "左前门有划痕");
        row(a, R.id.lv_comment, 0).findViewById(R.id.car_comment_photo_tv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyCameraActiity.class.getName(), camera.intent.getComponent().getClassName());
        // An empty file is enough as the photo: only its path returns, in the "uri" extra, and the
        // row's preview list then holds one item.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.png");
        new FileOutputStream(photo).close();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("uri", photo.getPath()));
        assertEquals(1, ((ListView) row(a, R.id.lv_comment, 0).findViewById(R.id.car_ll_pre)).getAdapter().getCount());

        TestServer.tap(a.findViewById(R.id.submit_btn_comment));
        // The screen finishes with result code 4 after a successful submit.
        assertEquals(4, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // A fresh list screen reads the kept entries, and the new entry comes first with its tag
        // text, typed text and one photo.
        CarCommentShowActivity show = Robolectric.buildActivity(CarCommentShowActivity.class).setup().get();
        View first = row(show, R.id.all_comment_lv, 0);
        assertEquals("轻微刮蹭", shown(first, R.id.car_comment_tag_tv));
        assertEquals("左前门有划痕", shown(first, R.id.car_commnet_content_edt));
        assertEquals(1, ((ListView) first.findViewById(R.id.car_ll_pre)).getAdapter().getCount());
    }

    @Test
    public void photoAsksForTheCameraThenForStorage() {
        CarCommentActivity a = Robolectric.buildActivity(CarCommentActivity.class).setup().get();
        row(a, R.id.lv_comment, 0).findViewById(R.id.car_comment_photo_tv).performClick();
        // Each round checks that the latest request is for the expected permission. It then grants
        // that permission to the shadow application and reports the grant back. Only after the
        // camera grant does the screen request storage, and only after both does it start the
        // camera activity.
        for (String permission : new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(permission, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        assertEquals(MyCameraActiity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void entriesNeedTagAndTextAndTheFirstStays() throws Exception {
        CarCommentActivity a = Robolectric.buildActivity(CarCommentActivity.class).setup().get();
        // With the single entry empty, the toast names entry 1 as missing its condition tag; once
        // a tag is chosen, the missing-text toast follows.
        TestServer.tap(a.findViewById(R.id.submit_btn_comment));
        assertEquals("请选择第1个的车子情况", ShadowToast.getTextOfLatestToast());
        tapTag(row(a, R.id.lv_comment, 0), 0);
        TestServer.tap(a.findViewById(R.id.submit_btn_comment));
        assertEquals("请输入车子情况内容", ShadowToast.getTextOfLatestToast());

        ListView lv = (ListView) a.findViewById(R.id.lv_comment);
        a.findViewById(R.id.ll_add_item).performClick();
        a.findViewById(R.id.ll_add_item).performClick();
        // The adapter count is one more than the number of entries, so two add taps take it from
        // 1+1 to 3+1.
        assertEquals(3, lv.getAdapter().getCount() - 1);
        row(a, R.id.lv_comment, 0).findViewById(R.id.car_comment_delete_tv).performClick();
        assertEquals("第一个不能删除", ShadowToast.getTextOfLatestToast());
        type(row(a, R.id.lv_comment, 1), "后备箱凹陷");
        EditText typing = (EditText) row(a, R.id.lv_comment, 2).findViewById(R.id.car_commnet_content_edt);
        typing.requestFocus();
        typing.setText("右后轮胎磨损"); // still in the field when the entry above is deleted
        // Entry 1 is deleted while entry 2's field still has focus. The former entry 2 moves up to
        // position 1 and must keep its own text.
        row(a, R.id.lv_comment, 1).findViewById(R.id.car_comment_delete_tv).performClick();
        assertEquals(2, lv.getAdapter().getCount() - 1);
        assertEquals("右后轮胎磨损", shown(row(a, R.id.lv_comment, 1), R.id.car_commnet_content_edt)); // the deleted entry's text goes with it
        // Nothing was submitted, so "key_comment_first" is still unset and the screen stays open.
        assertNull(PreferHelper.getInstance().getBean("key_comment_first"));
        assertTrue(!a.isFinishing());
    }
}
