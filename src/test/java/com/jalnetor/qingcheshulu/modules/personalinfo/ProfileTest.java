/*
 * Tests the personal-info screens against a backend server. The covered flows are the profile
 * summary, the edit screen's sex and birthday wheels, nickname editing, avatar upload from the
 * gallery and the camera, and real-name verification that is refused and then passed. Two content
 * providers answer picker URIs. Gallery, under "media", maps a URI's last segment to a file in
 * Gallery.dir. Docs, under "docs", gives only a display name, so that image is supplied as a
 * stream. Stored results are read back over HTTP, from server.user, from the local database, and
 * from the screens themselves.
 */
package com.jalnetor.qingcheshulu.modules.personalinfo;

import static com.jalnetor.qingcheshulu.modules.Accounts.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.utils.camera.MyCameraActiity;
import com.jalnetor.qingcheshulu.utils.widget.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Replaced in setUp before each test. Its httpPort serves avatar downloads, and user(phone)
     * returns the stored fields.
     */
    private BackendStandIn server;
    private Application app;

    /** The gallery's media store: a picked image's row gives the file of the same name in dir. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instances the resolver calls can reach it; it must be set before
         * any pick is answered.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }
        /**
         * The column list, selection and sort order are ignored, and the cursor always has exactly
         * one DATA row. For example, .../media/head.jpg gives Gallery.dir/head.jpg.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {new File(dir, uri.getLastPathSegment()).getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** A documents provider: a row with no file path (the test gives the image as a stream). */
    public static class Docs extends Gallery {
        /**
         * There is no DATA column, so no file path comes from this provider. The image bytes have
         * to come from the input stream registered with the resolver.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {uri.getLastPathSegment()});
            return c;
        }
    }

    @Before
    public void setUp() {
        server = fresh();
        app = RuntimeEnvironment.getApplication();
        Gallery.dir = app.getExternalFilesDir("gallery");
        Gallery.dir.mkdirs();
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        ShadowContentResolver.registerProviderInternal("docs", new Docs());
    }

    /**
     * Writes a 64x48 image of one colour as JPEG at quality 90, then closes the stream.
     */
    private static void photo(OutputStream out, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** A photo in the gallery; the picker's answer for it. */
    private static Intent picked(String name) throws Exception {
        photo(new FileOutputStream(new File(Gallery.dir, name)), Color.BLUE);
        return new Intent().setData(Uri.parse("content://media/external/images/media/" + name));
    }

    private View popup() {
        // Idling the main looper first lets a posted popup show before the latest popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Drags a wheel by rows (positive: finger moves down, earlier items come up). */
    private static void drag(WheelView wheel, int rows, int visible) {
        // One row is the wheel height divided by the visible rows; the touch starts at the
        // vertical middle and ends rows*row lower. For example, a 500-pixel wheel with 5 rows
        // visible and rows = -1 moves the finger 100 pixels up.
        float row = wheel.getHeight() / (float) visible, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + rows * row, 0));
    }

    private byte[] avatarOnServer() throws Exception {
        // Fetches the stored avatar bytes for the logged-in user from the server's HTTP port.
        try (InputStream in = new URL("http://127.0.0.1:" + server.httpPort() + "/services/qcslUser/1.0/getUsersFileById/"
                + BaseApp.loginUser.userId + "/4/over").openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] newestHeadImage() throws Exception {
        File newest = null;
        for (File f : new File(Constants.SDPATH + "/headimage/").listFiles()) {
            // The greatest name in string order counts as newest; the directory must exist and
            // hold at least one file.
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        return Files.readAllBytes(newest.toPath());
    }

    /** Whether the image view shows a loaded picture whose centre is near the colour (the photos are JPEGs). */
    private static boolean shows(Activity activity, int id, int color) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        // This stays false until a bitmap is loaded, so the caller's waitFor keeps polling.
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The sum of the channel differences must be under 60 to allow for JPEG shifts. For
        // example, a centre pixel of (3,2,250) against blue (0,0,255) gives 3+2+5 = 10, which is a
        // match.
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 60;
    }

    @Test
    public void profileAndEditScreenWithPickers() throws Exception {
        String phone = loggedIn();
        ActivityController<PersonalInfoActivity> infoScreen = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        Activity info = infoScreen.get();
        // The default name is "用户" followed by the phone number from index 7 on, which is the last
        // four digits of an 11-digit number.
        assertEquals("用户" + phone.substring(7), text(info, R.id.person_name_tv));
        assertEquals("普通会员", text(info, R.id.member_level));
        assertEquals("0", text(info, R.id.person_reputation_tv));
        assertEquals("未认证", text(info, R.id.real_name_tv));
        assertEquals(CertificateEditActivity.class.getName(), tap(info, R.id.real_user_rl).getComponent().getClassName());
        Intent edit = tap(info, R.id.common_title_title);

        // With loginAccount cleared, the account field can only be filled by a later load, so the
        // test waits for the phone number to appear.
        BaseApp.loginUser.loginAccount = null;
        Activity e = Robolectric.buildActivity(EditPersonalInfoActivity.class, edit).setup().get();
        TestServer.waitFor(() -> phone.equals(text(e, R.id.people_account_tv)));
        assertEquals("用户" + phone.substring(7), text(e, R.id.people_nick_name_tv));

        tap(e, R.id.people_sex_rl);
        View sex = popup();
        // Dragging the sex wheel up one row, with 5 rows visible, moves it to the next item, "女".
        drag((WheelView) sex.findViewById(R.id.id_sex), -1, 5);
        sex.findViewById(R.id.done).performClick();
        assertEquals("女", text(e, R.id.people_sex_tv));

        tap(e, R.id.people_birthday_rl);
        View birthday = popup();
        // Dragging the year wheel down one row, with 7 visible, selects last year. The result
        // keeps the current month and day 01, for example 2023-05-01 when run in May 2024.
        drag((WheelView) birthday.findViewById(R.id.id_year), 1, 7);
        birthday.findViewById(R.id.done).performClick();
        Calendar now = Calendar.getInstance();
        assertEquals(String.format(Locale.ROOT, "%d-%02d-01", now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH) + 1),
                text(e, R.id.people_birthday_tv));

        BaseApp.loginUser = null; // logged out elsewhere; back to the profile
        // Pausing and resuming makes the profile re-read the login and show the logged-out texts.
        infoScreen.pause().resume();
        assertEquals("未登录", text(info, R.id.person_name_tv));
        assertEquals("未认证", text(info, R.id.real_name_tv));
    }

    @Test
    public void nickname() throws Exception {
        String phone = loggedIn();
        ActivityController<EditPersonalInfoActivity> edit = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup();
        TestServer.waitFor(() -> phone.equals(text(edit.get(), R.id.people_account_tv)));
        Activity nick = Robolectric.buildActivity(EditPersonalNickNameActivity.class,
                tap(edit.get(), R.id.people_nick_name_rl)).setup().get();
        // An empty nickname is refused with a toast. The accepted nickname is then checked on the
        // server, in the local User row and on the resumed edit screen.
        type(nick, R.id.edit_nick_name, "");
        tap(nick, R.id.tv_reg_right);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.edit_nick_name, "小明");
        tap(nick, R.id.tv_reg_right);
        TestServer.waitFor(nick::isFinishing);
        assertEquals("小明", server.user(phone).get("nickName"));
        assertEquals("小明", BaseApp.getDbManager().selector(User.class).where("userId", "=", BaseApp.loginUser.userId).findFirst().nickName);
        edit.pause().resume();
        assertEquals("小明", text(edit.get(), R.id.people_nick_name_tv));
    }

    @Test
    public void avatarFromGalleryAndCamera() throws Exception {
        loggedIn();
        Activity e = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup().get();
        tap(e, R.id.people_head_rl);
        // The gallery option starts ACTION_PICK; the blue photo picked there must be uploaded,
        // equal the newest saved head image byte for byte, and appear in the avatar view.
        popup().findViewById(R.id.tv_protrait_pic).performClick();
        IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, picked("head.jpg"));
        TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("头像已上传"));
        assertArrayEquals(newestHeadImage(), avatarOnServer());
        TestServer.waitFor(() -> shows(e, R.id.people_info_im, Color.BLUE));

        tap(e, R.id.people_head_rl);
        popup().findViewById(R.id.tv_protrait_camera).performClick();
        IntentForResult cam = shadowOf(e).getNextStartedActivityForResult();
        // The camera screen is built from the intent it was started with, and it launches the
        // system capture with EXTRA_OUTPUT.
        Activity camera = Robolectric.buildActivity(MyCameraActiity.class, cam.intent).setup().get();
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app writes its photo where it was told
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new FileOutputStream(new File(Constants.SDPATH + "/camera/", output.getLastPathSegment())), Color.GREEN);
        // Capture results carry no data here; the camera screen takes the photo from the output
        // path and returns that path in "uri".
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent shot = shadowOf(camera).getResultIntent();
        assertTrue(shot.getStringExtra("uri").startsWith(Constants.SDPATH + "/camera/"));
        // Clearing the toasts keeps the gallery upload's toast from satisfying the next wait.
        ShadowToast.reset();
        shadowOf(e).receiveResult(cam.intent, Activity.RESULT_OK, shot);
        TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("头像已上传"));
        assertArrayEquals(newestHeadImage(), avatarOnServer());
        TestServer.waitFor(() -> shows(e, R.id.people_info_im, Color.GREEN));
    }

    /** Fills the verification form (photos through the picker) and submits it. */
    private void submitForm(Activity form, String name, String idNumber) throws Exception {
        // The form asks for the ID-card photo with request code TYPE_SHENFEN; once it is picked,
        // its "add" label is hidden.
        type(form, R.id.edit_name, name);
        type(form, R.id.edit_shenfen_number, idNumber);
        type(form, R.id.edit_jiashi_date, "2015-06-01");
        tap(form, R.id.layout_shenfen_pic);
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CertificateEditActivity.TYPE_SHENFEN, pick.requestCode);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, picked("card.jpg"));
        assertEquals(View.GONE, form.findViewById(R.id.tv_add_shenfen_pic).getVisibility());
        tap(form, R.id.btn_create_certificate);
        // Without the licence photo the submit is refused. The licence then comes through a docs
        // URI, whose bytes are given as a registered input stream.
        assertEquals("请上传驾驶证拍照", ShadowToast.getTextOfLatestToast());
        tap(form, R.id.layout_jiashi_pic);
        pick = shadowOf(form).getNextStartedActivityForResult();
        Uri doc = Uri.parse("content://docs/licence.jpg");
        // Only the file is needed here; the intent it returns is unused, and the file's bytes back
        // the registered stream.
        picked("licence.jpg");
        shadowOf(form.getContentResolver()).registerInputStream(doc, new FileInputStream(new File(Gallery.dir, "licence.jpg")));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
        tap(form, R.id.btn_create_certificate);
        // peek leaves the started intent in place so the caller can take it with
        // getNextStartedActivity.
        TestServer.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
    }

    @Test
    public void verificationRefusedThenPassed() throws Exception {
        String phone = loggedIn();
        Activity form = Robolectric.buildActivity(CertificateEditActivity.class).setup().get();
        // The checks run in this order: name, ID number, licence date, ID photo, and then the
        // licence photo inside submitForm.
        tap(form, R.id.btn_create_certificate);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_name, "张三");
        tap(form, R.id.btn_create_certificate);
        assertEquals("请填写真实身份证号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_shenfen_number, "110105194912310021");
        tap(form, R.id.btn_create_certificate);
        assertEquals("请填写驾驶证签发日期", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_jiashi_date, "2015-06-01");
        tap(form, R.id.btn_create_certificate);
        assertEquals("请上传身份证拍照", ShadowToast.getTextOfLatestToast());
        submitForm(form, "张三", "110105194912310021");
        Intent result = shadowOf(form).getNextStartedActivity();
        // Status "0" is pending review, and both the review screen and the profile show it as in
        // review.
        assertEquals("0", BaseApp.loginUser.authStatus);
        Activity review = Robolectric.buildActivity(CertificateResultActivity.class, result).setup().get();
        assertEquals(app.getString(R.string.certificate_result_approing), text(review, R.id.tv_state));
        assertEquals("审核中", text(Robolectric.buildActivity(PersonalInfoActivity.class).setup().get(), R.id.real_name_tv));

        // The first ID number ends in 1, and the server moves the status to "2", refused. The
        // refused screen shows the reason and offers the detail link, which leads back to the
        // form.
        TestServer.waitFor(() -> "2".equals(server.user(phone).get("authStatus")));
        Activity refused = Robolectric.buildActivity(AuthResultActivity.class).setup().get();
        TestServer.waitFor(() -> "认证失败".equals(text(refused, R.id.auth_data_tv)));
        assertEquals("身份证号码有误", text(refused, R.id.auth_name_tv));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.check_detail_ll).getVisibility());

        Activity again = Robolectric.buildActivity(CertificateEditActivity.class, tap(refused, R.id.check_detail_ll)).setup().get();
        submitForm(again, "张三", "11010519491231002X");
        TestServer.waitFor(() -> "1".equals(server.user(phone).get("authStatus")));
        Activity passed = Robolectric.buildActivity(AuthResultActivity.class).setup().get();
        TestServer.waitFor(() -> "认证成功".equals(text(passed, R.id.auth_data_tv)));
        assertEquals("张三", text(passed, R.id.auth_name_tv));
        // The shown number keeps the first and last three characters of the 18 and masks the 12
        // between them.
        assertEquals("110************02X", text(passed, R.id.auth_num_tv));
        assertEquals("1", BaseApp.loginUser.authStatus);
        assertEquals("已认证", text(Robolectric.buildActivity(PersonalInfoActivity.class).setup().get(), R.id.real_name_tv));
    }
}
