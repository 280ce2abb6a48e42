/*
 * Checks that the side menu's header and rows change with the login state. Before each test,
 * openMenu starts the local backend, clears BaseApp.loginUser and hosts a MenuFragment in a plain
 * FragmentActivity. The test reads texts through text() and taps every entry through opened()
 * while logged out. It then logs in by setting BaseApp.loginUser and posting a LoginEvent, and
 * checks the new screen names. Last, it uploads an avatar and broadcasts ACTION_SET_HEAD_IMAGE
 * until the head image turns from the default icon into a loaded bitmap.
 */
package com.jalnetor.qingcheshulu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.event.LoginEvent;
import com.jalnetor.qingcheshulu.modules.wallet.TestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private ActivityController<FragmentActivity> host;
    private View menu;

    @Before
    public void openMenu() {
        TestServer.server();
        // Each test starts logged out, because the header and row targets are read from this
        // static field.
        BaseApp.loginUser = null;
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MenuFragment f = new MenuFragment();
        // commitNow attaches the fragment synchronously, so getView on the next line already
        // returns its layout.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        menu = f.getView();
        // Runs what the fragment posted to the main looper before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /** Taps each row and the header; returns the screens they open. */
    private String opened() {
        ListView rows = menu.findViewById(R.id.behind_list_show);
        StringBuilder s = new StringBuilder();
        // Indices 0 to 4 are the five list rows and index 5 is the header, giving six names in
        // that order.
        for (int i = 0; i < 6; i++) {
            if (i < 5) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            } else {
                // The header goes through TestServer.tap so xUtils' click debounce does not drop
                // it after the row clicks.
                TestServer.tap(menu.findViewById(R.id.behind_personal));
            }
            // getNextStartedActivity takes the intent off the queue, so each tap reads its own
            // screen; the regex keeps what follows the last dot, e.g.
            // ".modules.register.LoginActivity" becomes "LoginActivity".
            s.append(shadowOf(host.get()).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void headerAndRowsFollowTheLogin() throws Exception {
        assertEquals("未登录", text(R.id.tv_name));
        assertEquals(View.GONE, menu.findViewById(R.id.member_level).getVisibility());
        assertEquals("我的钱包", ((TextView) ((ListView) menu.findViewById(R.id.behind_list_show)).getChildAt(0).findViewById(R.id.menu_title)).getText().toString());
        assertEquals("我的钱包", ((Menu) ((ListView) menu.findViewById(R.id.behind_list_show)).getItemAtPosition(0)).title);
        // Logged out, the wallet, trips, illegal record and header entries all lead to
        // LoginActivity, while help and settings open directly.
        assertEquals("LoginActivity LoginActivity LoginActivity HelpActivity SettingActivity LoginActivity", opened());

        BaseApp.loginUser = TestServer.user(false, false);
        EventBus.getDefault().post(new LoginEvent(1));
        assertEquals(BaseApp.loginUser.nickName, text(R.id.tv_name));
        BaseApp.loginUser.realName = "张三";
        // Pausing and resuming makes the fragment read the user again, so the real name set above
        // replaces the nickname.
        host.pause().resume();
        assertEquals("张三", text(R.id.tv_name));
        assertEquals("普通会员", text(R.id.member_level));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.member_level).getVisibility());
        assertEquals("WalletActivity TripsActivity IllegalRecordActivity HelpActivity SettingActivity PersonalInfoActivity", opened());

        ImageView head = menu.findViewById(R.id.behind_sliding_person_head);
        // The wait is needed because image loading finishes through the main looper, not within
        // the call.
        TestServer.waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == R.mipmap.ic_user_default); // no avatar yet
        TestSupport.uploadAvatar(BaseApp.loginUser, Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_app_icon.png")));
        host.get().sendBroadcast(new Intent(Constants.ACTION_SET_HEAD_IMAGE));
        TestServer.waitFor(() -> head.getDrawable() instanceof BitmapDrawable // loaded (the loading icon is not one)
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.ic_user_default);
    }
}
