/*
 * Robolectric tests that drive MainActivity, its booking and trip panels, the scan screen and the
 * push service against whatever TestServer answers. setUp clears the saved login and the static
 * login and host fields, so each test starts logged out. Each test then logs in through login,
 * builds the map, taps markers and buttons, and waits on conditions with waitFor. tearDown cancels
 * a still-held booking and logs the recorded user out, which frees the cars for the next test.
 * Whenever a new panel appears, its receivers have to be rewrapped with receiveInActivity.
 */
package com.jalnetor.qingcheshulu;

import static com.jalnetor.qingcheshulu.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.modules.home.activity.LongRentEnterActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginProperty;
import com.jalnetor.qingcheshulu.service.NettyPushService;
import com.jalnetor.qingcheshulu.utils.zxing.core.CaptureActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * The account tearDown cleans up; a test sets it to null when the server has already ended
     * that session.
     */
    private User user;
    /**
     * Set by startPush and destroyed in tearDown. A test that destroys it itself nulls it first,
     * so it is not destroyed twice.
     */
    private ServiceController<NettyPushService> push;

    @Before
    public void setUp() {
        TestServer.server();
        // The splash test expects the map's location data at this latitude.
        System.setProperty("location.lat", "30.2745");
        System.setProperty("location.lng", "120.1555");
        // Only the update test sets this property, so every other test starts without it.
        System.clearProperty("pgyer.update");
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, for the map's location and the scan screen's
        // camera.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LoginProperty.getAppConfig(app).removeLoginAccount();
        BaseApp.loginUser = null;
        // Cleared along with the login, so a host left by one test does not reach the next.
        GlobleVar.hostIp = null;
        GlobleVar.hostPort = 0;
    }

    @After
    public void tearDown() throws Exception {
        if (user != null) {
            // Looks up the user's unfinished order; only a reply whose status is the text "200"
            // and whose state is 1 leads to cancelReserve.
            JSONObject open = TestServer.post("/route/1.0/incompleteOrder", user, "{\"userId\":" + user.userId + "}");
            if ("200".equals(open.getString("status")) && open.getJSONObject("data").getInt("state") == 1) { // frees the booked car
                TestServer.post("/route/1.0/cancelReserve", user, "{\"id\":" + open.getJSONObject("data").getInt("routeId") + "}");
            }
            TestServer.post("/qcslUser/1.0/logOutApp", user, "{\"userId\":" + user.userId + "}"); // closes its push connection
        }
        if (push != null) {
            push.destroy();
        }
    }

    private User login(boolean verified, boolean deposit) throws Exception {
        user = TestServer.user(verified, deposit);
        // The same User object becomes BaseApp.loginUser, so a test can change its fields
        // (authStatus, deposit, devicetoken) and the app sees the change at once.
        BaseApp.loginUser = user;
        return user;
    }

    /** Starts the push service as the system would for startService (Robolectric only records the intent). */
    private void startPush() {
        // create() runs onCreate directly. The wait ends when the handler logs "client
        // channelActive", so tests that need pushes continue only after the connection is up.
        push = Robolectric.buildService(NettyPushService.class).create();
        waitFor(() -> ShadowLog.getLogsForTag("NettyClientHandler").stream().anyMatch(l -> l.msg.startsWith("client channelActive")));
    }

    private static MainActivity map() {
        // setup() takes the activity through create, start and resume; waiting for a first marker
        // means the map has loaded its markers.
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> markers(a).size() > 0);
        return a;
    }

    private static BaiduMap baiduMap(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    private static List<Marker> markers(Activity a) {
        // Bounds spanning almost the whole globe make getMarkersInBounds return every marker on
        // the map.
        return baiduMap(a).getMarkersInBounds(new LatLngBounds.Builder().include(new LatLng(-89, -179)).include(new LatLng(89, 179)).build());
    }

    private static Marker markerAt(Activity a, double lat, double lng) {
        for (Marker m : markers(a)) {
            // Compares within 1e-6 degrees rather than with ==, because marker positions are
            // doubles.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                return m;
            }
        }
        return null;
    }

    /** Taps the marker's view on the map. */
    private static void tap(Activity a, Marker m) {
        ViewGroup mv = a.findViewById(R.id.bmapView);
        for (int i = 0; i < mv.getChildCount(); i++) {
            // Each marker's view on the map carries its Marker as tag; this is an identity check,
            // not equals.
            if (mv.getChildAt(i).getTag() == m) {
                TestServer.tap(mv.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no view for " + m);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns the name relative to the package, for example ".modules.register.LoginActivity".
        // Each call consumes one recorded start, so a second call returns null when only one
        // activity was started.
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
    }

    /** Android hands a receiver the context it was registered with (the map screen); Robolectric hands it the sender's. */
    private void receiveInActivity(final Activity a) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            final BroadcastReceiver r = w.broadcastReceiver;
            // Only receivers whose class lies in a .home.view. package are replaced in the
            // registration list by a redirecting wrapper.
            if (r.getClass().getName().contains(".home.view.")) {
                w.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        w.broadcastReceiver = r; // while it receives, the panel can unregister it
                        r.onReceive(a, i);
                        // Puts the wrapper back, so the next broadcast is redirected too.
                        w.broadcastReceiver = this;
                    }
                };
            }
        }
    }

    /** Zooms into the cluster, taps 湖滨花园社区 and then its car 101, whose panel opens. */
    private static void openCar101(MainActivity a) {
        // At first the only marker is the cluster. Each tap must wait for the next marker to
        // appear: the community at 30.2741/120.1551, then car 101 at 30.2752/120.1540.
        tap(a, markers(a).get(0));
        waitFor(() -> markerAt(a, 30.2741, 120.1551) != null);
        tap(a, markerAt(a, 30.2741, 120.1551));
        waitFor(() -> markerAt(a, 30.2752, 120.1540) != null);
        tap(a, markerAt(a, 30.2752, 120.1540));
        waitFor(() -> shown(a, R.id.pop_booked_layout));
    }

    /** Logs in with the push service running and takes car 101 until OBTAIN_CAR shows the trip panel. */
    private MainActivity tripInCar101() throws Exception {
        login(true, true);
        startPush();
        final MainActivity a = map();
        openCar101(a);
        // Wrapped only after openCar101, because the car panel registers its receivers when it
        // opens; OBTAIN_CAR then reaches them with the map as context.
        receiveInActivity(a);
        TestServer.tap(a.findViewById(R.id.pop_booked_use_car));
        waitFor(() -> shown(a, R.id.travel_car_status_layout));
        return a;
    }

    @Test
    public void splashRunsIntoMapWithSavedLoginAndPush() throws Exception {
        User u = TestServer.user(false, false);
        // The account goes into the database, and its id, host and port into the preferences. The
        // restart at app.onCreate must read these back, and the next assertion checks the login.
        BaseApp.getDbManager().saveOrUpdate(u);
        LoginProperty.getAppConfig(app).saveLoginAccount("" + u.userId);
        LoginProperty.getAppConfig(app).saveHostIp(GlobleVar.hostIp);
        LoginProperty.getAppConfig(app).saveHostPort("" + GlobleVar.hostPort);
        // Cleared after saving, so only the saved copy of the host remains when the app starts
        // again.
        GlobleVar.hostIp = null;
        app.onCreate(); // the app starts again and restores the saved login
        assertEquals(u.userId, BaseApp.loginUser.userId);
        user = BaseApp.loginUser;

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper three seconds, so the splash's timed work runs before the test
        // checks which screen it opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The single marker is the cluster; the location data must also have arrived before its
        // latitude is checked.
        waitFor(() -> markers(a).size() == 1 && baiduMap(a).getLocationData() != null);
        assertEquals(30.2745, baiduMap(a).getLocationData().latitude, 1e-9);
        assertTrue(shown(a, R.id.select_rent_way_ll));
        // The map started the push service for the restored login.
        assertEquals(NettyPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void clusterTapZoomsInAndCommunityTapShowsItsCars() {
        final MainActivity a = map();
        float zoom = baiduMap(a).getMapStatus().zoom;
        tap(a, markers(a).get(0));
        // Zooming in splits the cluster into three markers, two of which are tapped below.
        waitFor(() -> markers(a).size() == 3);
        assertTrue(baiduMap(a).getMapStatus().zoom > zoom);
        tap(a, markerAt(a, 30.2600, 120.1850)); // 钱江苑社区, three cars
        // Three communities plus the three cars of 钱江苑社区 make six markers.
        waitFor(() -> markers(a).size() == 6);
        assertNotNull(markerAt(a, 30.2613, 120.1838));
        tap(a, markerAt(a, 30.2741, 120.1551)); // with those cars shown, 湖滨花园社区 still answers
        waitFor(() -> markerAt(a, 30.2752, 120.1540) != null);

        TestServer.tap(a.findViewById(R.id.refresh_rl)); // the communities come back, the shown cars go
        waitFor(() -> markerAt(a, 30.2752, 120.1540) == null);
        TestServer.tap(a.findViewById(R.id.home_rent_by_day_select)); // after the switch to long rent, the markers answer
        waitFor(() -> markers(a).size() == 1);
        tap(a, markers(a).get(0));
        waitFor(() -> markerAt(a, 30.2900, 120.1300) != null);
        tap(a, markerAt(a, 30.2900, 120.1300));
        // A long-rent community opens the long-rent panel rather than the car panel.
        assertTrue(shown(a, R.id.long_booked_layout));
    }

    @Test
    public void carPanelBookCountdownRouteFindAndCancel() throws Exception {
        login(true, true);
        final MainActivity a = map();
        openCar101(a);
        // The car panel shows car 101's plate, battery, range and unit price as TestServer reports
        // them.
        assertEquals("浙AD10101", text(a, R.id.car_plate_no_tv));
        assertEquals("电量92%", text(a, R.id.car_battery_tv));
        assertEquals("可续航280km", text(a, R.id.car_endurance_tv));
        assertEquals("0.5", text(a, R.id.car_unit_price_tv));
        assertTrue(text(a, R.id.car_distance_tv).length() > 0);

        TestServer.tap(a.findViewById(R.id.pop_booked_booked));
        waitFor(() -> shown(a, R.id.pop_booked_finish_layout));
        // A fresh booking starts its countdown at 15 minutes, shown as mm:ss.
        assertEquals("15:00", text(a, R.id.car_reserve_time));
        waitFor(() -> markers(a).size() == 3); // the booked car and the route's two ends
        assertNotNull(markerAt(a, 30.2752, 120.1540));
        assertTrue(shown(a, R.id.navi_iv));

        // Finding the car and then cancelling returns to the rent-way selector, with only the
        // cluster marker left.
        TestServer.tap(a.findViewById(R.id.search_car));
        TestServer.tap(a.findViewById(R.id.cancel_booked));
        waitFor(() -> shown(a, R.id.select_rent_way_ll) && markers(a).size() == 1);
        // The cancel raised no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        openCar101(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16)); // the cancelled booking's countdown closes nothing
        assertTrue(shown(a, R.id.pop_booked_layout));
    }

    @Test
    public void gatesBeforeBookingAndAFailedReply() throws Exception {
        // Each tap of the book button meets the next gate in order: login, certificate, pending
        // review, deposit, then the server's own refusal.
        final MainActivity a = map();
        openCar101(a);
        TestServer.tap(a.findViewById(R.id.pop_booked_booked)); // not logged in
        assertEquals(".modules.register.LoginActivity", nextStarted(a));

        User u = login(false, false);
        TestServer.tap(a.findViewById(R.id.pop_booked_booked));
        assertEquals(".modules.personalinfo.CertificateEditActivity", nextStarted(a));
        // With authStatus "0" the tap gives the wait-for-review toast; "1" passes this gate.
        u.authStatus = "0";
        TestServer.tap(a.findViewById(R.id.pop_booked_booked));
        assertEquals("请耐心等待认证审核", ShadowToast.getTextOfLatestToast());
        u.authStatus = "1";
        TestServer.tap(a.findViewById(R.id.pop_booked_booked));
        assertEquals(".modules.wallet.activity.Deposit", nextStarted(a));

        User other = TestServer.user(true, true); // someone else books car 101 first
        // Another account's reservation of car 101 makes the server refuse ours; its route id is
        // kept so it can be cancelled below.
        int id = TestServer.post("/route/1.0/reserve", other, "{\"carId\":101,\"userId\":" + other.userId + ",\"source\":1}").getInt("data");
        u.deposit = 1;
        TestServer.tap(a.findViewById(R.id.pop_booked_booked));
        waitFor(() -> "该车辆已被预订".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(a, R.id.pop_booked_layout));
        TestServer.post("/route/1.0/cancelReserve", other, "{\"id\":" + id + "}");
        // The other account is logged out here, because tearDown only cleans the recorded user.
        TestServer.post("/qcslUser/1.0/logOutApp", other, "{}");

        u.devicetoken = null; // the account went to another device
        // With the token gone, the use-car tap clears the login, shows the other-device toast and
        // opens the login screen.
        TestServer.tap(a.findViewById(R.id.pop_booked_use_car));
        assertNull(BaseApp.loginUser);
        assertEquals("您的账号已在其他设备使用，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(".modules.register.LoginActivity", nextStarted(a));
    }

    @Test
    public void tripUseLockUnlockFiguresAndReturn() throws Exception {
        final MainActivity a = tripInCar101();
        // Wrapped again, because the trip panel registers its own receivers.
        receiveInActivity(a);
        assertEquals("浙AD10101", text(a.findViewById(R.id.fragment_travel_car_states), R.id.car_plate_no_tv));

        TestServer.tap(a.findViewById(R.id.open_or_close_car)); // lock: LOCK_CAR, CAR_STOP
        waitFor(() -> "立即用车".equals(text(a, R.id.open_or_close_car)));
        // Reads the open trip's route id, so the pushes below can be addressed to this trip.
        int id = TestServer.post("/route/1.0/incompleteOrder", user, "{\"userId\":" + user.userId + "}").getJSONObject("data").getInt("routeId");
        app.sendBroadcast(new Intent(Constants.ACTION_SHOW_LOCK_CAR).putExtra(Constants.NOTIFICATION_MESSAGE, id)); // the lock push comes twice
        app.sendBroadcast(new Intent(Constants.ACTION_SHOW_UNLOCK_CAR).putExtra(Constants.NOTIFICATION_MESSAGE, 9999));
        shadowOf(Looper.getMainLooper()).idle(); // a push for another trip changes nothing
        assertEquals("立即用车", text(a, R.id.open_or_close_car));

        TestServer.tap(a.findViewById(R.id.open_or_close_car)); // unlock: UNLOCK_CAR, CAR_RUNNING
        waitFor(() -> "车门锁定".equals(text(a, R.id.open_or_close_car)) && !shown(a, R.id.travel_car_deal_ll));
        // Right after unlocking, no distance has been driven and one minute is billed at the 0.5
        // unit price, shown as 0.50.
        assertEquals("已行驶0.00公里", text(a, R.id.travel_car_distance_tv));
        assertEquals("耗时1分钟", text(a, R.id.travel_car_consuming_tv));
        assertEquals("0.50", text(a, R.id.travel_car_fee_tv));

        TestServer.server().carStopped(id); // the car reports it has stopped: its buttons come back
        waitFor(() -> shown(a, R.id.travel_car_deal_ll));
        TestServer.tap(a.findViewById(R.id.over_tarvel_bt)); // retCar, then SETTLEMENT_LOCK
        waitFor(() -> shown(a, R.id.select_rent_way_ll));
        // Ending the trip opens the payment screen.
        assertEquals(".modules.home.activity.CarApplyActivity", nextStarted(a));
    }

    @Test
    public void aLockTheServerRefusesClosesTheWaitDialog() throws Exception {
        final MainActivity a = tripInCar101();
        push.destroy(); // offline while the trip is ended elsewhere
        push = null;
        int id = TestServer.post("/route/1.0/incompleteOrder", user, "{\"userId\":" + user.userId + "}").getJSONObject("data").getInt("routeId");
        // The trip is ended on the server while the app, with no push connection, still shows it.
        TestServer.post("/route/1.0/retCar", user, "{\"id\":" + id + ",\"userId\":" + user.userId + ",\"carId\":101}");
        TestServer.tap(a.findViewById(R.id.open_or_close_car));
        // Locking a car the server no longer counts as in use brings the refusal toast, and the
        // wait dialog must be closed.
        waitFor(() -> "没有正在使用的车辆".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void severalCarTapsThenOneTripOpensOnePaymentScreen() throws Exception {
        login(true, true);
        startPush();
        final MainActivity a = map();
        openCar101(a);
        // Each row holds a latitude, a longitude and the plate the panel must show. The last row
        // returns to car 101, the car used below.
        for (final String[] car : new String[][] {{"30.2733", "120.1563", "浙AD10102"}, {"30.2747", "120.1572", "浙AD10103"}, {"30.2752", "120.1540", "浙AD10101"}}) {
            tap(a, markerAt(a, Double.parseDouble(car[0]), Double.parseDouble(car[1])));
            waitFor(() -> car[2].equals(text(a, R.id.car_plate_no_tv)));
        }
        receiveInActivity(a);
        TestServer.tap(a.findViewById(R.id.pop_booked_use_car));
        waitFor(() -> shown(a, R.id.travel_car_status_layout));
        // The trip panel's receivers are new, so they are wrapped again before the trip ends.
        receiveInActivity(a);
        TestServer.tap(a.findViewById(R.id.over_tarvel_bt));
        waitFor(() -> shown(a, R.id.select_rent_way_ll));
        assertEquals(".modules.home.activity.CarApplyActivity", nextStarted(a));
        // Only one payment screen was started: the next recorded start is empty.
        assertNull(nextStarted(a));
    }

    @Test
    public void tripPanelStaysPastTheBookingHold() throws Exception {
        login(true, true);
        startPush();
        final MainActivity a = map();
        openCar101(a);
        TestServer.tap(a.findViewById(R.id.pop_booked_booked));
        waitFor(() -> shown(a, R.id.pop_booked_finish_layout));
        receiveInActivity(a);
        // The trip starts from the booked car while its hold is still running.
        TestServer.tap(a.findViewById(R.id.use_car_booked_finish));
        waitFor(() -> shown(a, R.id.travel_car_status_layout));
        receiveInActivity(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16)); // the booking's 15 minutes are over
        assertTrue(shown(a, R.id.travel_car_status_layout));
        // The trip buttons stay usable after the hold would have run out.
        assertTrue(shown(a, R.id.travel_car_deal_ll));
        TestServer.tap(a.findViewById(R.id.over_tarvel_bt));
        waitFor(() -> shown(a, R.id.select_rent_way_ll));
    }

    @Test
    public void openOrdersComeBackWhenThePushServerReminds() throws Exception {
        User u = login(true, true);
        // The car is reserved on the server before the map opens, so the panel has to come from
        // the push service's reminder.
        int id = TestServer.post("/route/1.0/reserve", u, "{\"carId\":202,\"userId\":" + u.userId + ",\"source\":1}").getInt("data");
        final MainActivity a = map();
        startPush(); // ORDER_REMINDER orderType 1
        waitFor(() -> shown(a, R.id.pop_booked_finish_layout) && "浙AD20202".equals(text(a, R.id.car_plate_no_booked_finish_tv)));
        // The countdown has run only briefly, so it reads something like "14:59" or "15:00", both
        // starting with "1".
        assertTrue(text(a, R.id.car_reserve_time).startsWith("1"));
        waitFor(() -> markerAt(a, 30.2892, 120.1316) != null);
        // The first account is cleaned up by hand, because login below replaces the recorded user
        // that tearDown cleans.
        TestServer.post("/route/1.0/cancelReserve", u, "{\"id\":" + id + "}");
        TestServer.post("/qcslUser/1.0/logOutApp", u, "{}");
        push.destroy();

        User v = login(true, true);
        // A two-month long rent for community 1, with the deposit, fee and total given in the
        // request.
        TestServer.post("/route/1.0/reserveCar", v, "{\"communityId\":1,\"userId\":" + v.userId
                + ",\"source\":1,\"appointmentDate\":" + System.currentTimeMillis() + ",\"rentLength\":2,\"deposit\":2000,\"rentFee\":4000,\"rentTotal\":6000}");
        final MainActivity b = map();
        startPush(); // ORDER_REMINDER orderType 2
        waitFor(() -> shown(b, R.id.long_booked_finish_layout) && "湖滨花园社区".equals(text(b, R.id.community_name_booked_finish_tv)));
        // rentLength 2 is shown as "2个月".
        assertEquals("2个月", text(b, R.id.rent_car_length_tv));
    }

    @Test
    public void qrCodePickUpOpensTheScannedCar() throws Exception {
        final MainActivity a = map();
        TestServer.tap(a.findViewById(R.id.scan_code_take_car_btn));
        assertEquals(".modules.register.LoginActivity", nextStarted(a));

        login(true, true);
        TestServer.tap(a.findViewById(R.id.scan_code_take_car_btn));
        // The scan screen was started for a result, and its intent is replayed into a real
        // CaptureActivity.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceHolder holder = ((SurfaceView) c.findViewById(R.id.capture_preview)).getHolder();
        // The test calls surfaceCreated by hand on every registered callback; that call is what
        // opens the camera.
        for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) c.findViewById(R.id.capture_preview)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // Reads the private camera field, so frames can be pushed through its shadow.
        Camera camera = ReflectionHelpers.getField(c, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame holds width × height luminance bytes plus half as many again for
        // colour, so 640 × 480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A square code as tall as the frame, centred left to right. For 640 × 480 the offset is
        // (640 - 480) / 2 = 80, so columns 80 to 559 carry the code.
        BitMatrix qr = new QRCodeWriter().encode("201", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int qx = x - (size.width - size.height) / 2;
                // Dark modules become luminance 0 and everything else 255. Only the luminance
                // plane is filled, which is all the decoder reads.
                frame[y * size.width + x] = (byte) (qx >= 0 && qx < size.height && qr.get(qx, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame); // the camera sees the car's QR code
        assertTrue(c.isFinishing());
        Intent result = shadowOf(c).getResultIntent();
        assertEquals(201, result.getIntExtra("SCANID", -1));
        // The scan result is handed to the map by hand, as the system would do on return.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, result);
        // Car 201's panel opens with its plate.
        waitFor(() -> shown(a, R.id.pop_booked_layout) && "浙AD20201".equals(text(a, R.id.car_plate_no_tv)));
    }

    /** Switches to long rent, zooms in and taps the community at lat/lng: its panel opens. */
    private static void openLongRent(MainActivity a, double lat, double lng) {
        // Switches to long rent first; the cluster is again the first marker.
        TestServer.tap(a.findViewById(R.id.home_rent_by_day_select));
        tap(a, markers(a).get(0));
        waitFor(() -> markerAt(a, lat, lng) != null);
        tap(a, markerAt(a, lat, lng));
    }

    /** Books through LongRentEnterActivity (today, one month); its result comes back to the map. */
    private static int bookLongRent(MainActivity a) {
        TestServer.tap(a.findViewById(R.id.long_booked_booked));
        Intent enter = shadowOf(a).getNextStartedActivityForResult().intent;
        // The enter screen is built from the intent the map started for a result, and its result
        // is delivered back by hand.
        final Activity e = Robolectric.buildActivity(LongRentEnterActivity.class, enter).setup().get();
        TestServer.tap(e.findViewById(R.id.long_rent_booked_enter));
        waitFor(e::isFinishing);
        Intent result = shadowOf(e).getResultIntent();
        shadowOf(a).receiveResult(enter, Activity.RESULT_OK, result);
        assertTrue(shown(a, R.id.long_booked_finish_layout));
        // Returns -1 when the result carries no route id.
        return result.getIntExtra("route_long_id", -1);
    }

    @Test
    public void longRentPanelBookingCancelAndHandOver() throws Exception {
        login(true, true);
        startPush();
        final MainActivity a = map();
        openLongRent(a, 30.2900, 120.1300);
        assertTrue(shown(a, R.id.long_booked_layout));
        assertEquals("文三新村社区", text(a, R.id.community_name_tv));
        app.sendBroadcast(new Intent(Constants.ACTION_SHOW_CAR_OBTAIN).putExtra(Constants.NOTIFICATION_MESSAGE, 9999));
        shadowOf(Looper.getMainLooper()).idle(); // a hand-over before any booking here changes nothing
        int id = bookLongRent(a);
        TestServer.tap(a.findViewById(R.id.long_cancel_booked));
        waitFor(() -> shown(a, R.id.select_rent_way_ll) && markers(a).size() == 1);
        // Cancelling sets the route's state to 0 on the server.
        assertEquals(0, ((Number) TestServer.server().route(id).get("state")).intValue());

        openLongRent(a, 30.2900, 120.1300);
        tap(a, markerAt(a, 30.2600, 120.1850)); // a second community's panel replaces the first
        receiveInActivity(a);
        id = bookLongRent(a);
        // The booking went to the second community, not the first.
        assertEquals("钱江苑社区", TestServer.server().route(id).get("cyName"));
        assertEquals(1, markers(a).size()); // only the booked community
        TestServer.server().handOverLongRent(id); // CAR_OBTAIN: the car is handed over
        waitFor(() -> shown(a, R.id.select_rent_way_ll));
    }

    @Test
    public void helpPopupGuidanceChargingUpdateAndLogout() throws Exception {
        // Makes the update check find a release, whose note the dialog must show.
        System.setProperty("pgyer.update", "{\"releaseNote\":\"修复了地图\",\"downloadURL\":\"http://127.0.0.1/app.apk\"}");
        final MainActivity a = map();
        // Lets the update check's timed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.app.AlertDialog update = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了地图", shadowOf(update).getMessage().toString());
        update.dismiss();

        TestServer.tap(a.findViewById(R.id.home_problems_and_help_rl));
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        TestServer.tap(pop.findViewById(R.id.problems_and_help_no_open_ll)); // not logged in
        assertEquals(".modules.register.LoginActivity", nextStarted(a));
        TestServer.tap(a.findViewById(R.id.home_problems_and_help_rl));
        TestServer.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.problems_and_help_other_ll));
        assertEquals(".modules.help.HelpActivity", nextStarted(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // closed before its dimming was due
        // The window alpha stays at 1.0, so the popup's delayed dimming never took effect.
        assertEquals(1.0f, a.getWindow().getAttributes().alpha, 0f);

        TestServer.tap(a.findViewById(R.id.main_activity_title_charge_search));
        assertEquals(".modules.home.activity.NearbyElectricizeActivity", nextStarted(a));

        login(true, true);
        openCar101(a);
        TestServer.tap(a.findViewById(R.id.pop_booked_booked));
        // Showing the route to the booked car brings up the navigation button, whose tap starts
        // guidance with a destination extra.
        waitFor(() -> shown(a, R.id.navi_iv));
        TestServer.tap(a.findViewById(R.id.navi_iv));
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(".modules.home.activity.SearchGuideDestinationActivity", guide.getComponent().getShortClassName());
        assertNotNull(guide.getParcelableExtra("dest_poi_info"));

        a.sendBroadcast(new Intent(Constants.ACTION_USER_LOGOUT)); // logout resets the map
        waitFor(() -> shown(a, R.id.select_rent_way_ll) && markers(a).size() == 1);
        // Logging out also stopped the push service.
        assertEquals(NettyPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushServiceAuthenticatesNotifiesVerificationAndStopsOn406() throws Exception {
        User u = login(false, false);
        startPush();
        TestServer.verify(u, "11010519491231002X"); // decided shortly after: USER_AUTHSTATUS
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The push set authStatus on the shared login to "1" and posted one notification, which
        // opens the result screen.
        assertEquals("1", BaseApp.loginUser.authStatus);
        assertEquals("已通过用户认证", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        assertEquals(".modules.personalinfo.AuthResultActivity",
                shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getShortClassName());

        // Logging into the same account again, as another device would, brings the 406 push.
        TestServer.post("/qcslUser/1.0/logInApp", null, "{\"loginAccount\":\"" + u.loginAccount + "\",\"password\":\"pw123456\"}");
        waitFor(() -> BaseApp.loginUser.devicetoken == null); // USER_AUTHENTIC 406: signed in elsewhere
        assertEquals(NettyPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The server has already dropped this session, so tearDown is given no user to log out.
        user = null;
    }
}
