/*
 * Robolectric tests of the wallet screens, run against the TestServer backend. Before each test
 * the user from TestServer.user(false, false) is logged in, and the scripted Alipay answer is
 * cleared before and after. With no answer set, an Alipay payment comes back unpaid unless a test
 * sets "9000". Tests tap views, then poll with waitFor, because server replies arrive
 * asynchronously. They check the screens (texts, toasts, started activities) and the server's own
 * wallet map. In the paid flows the test reads the record id from the intent that starts
 * RechargeResult, marks it paid at the server, and then opens RechargeResult with that intent.
 */
package com.jalnetor.qingcheshulu.modules.wallet;

import static com.jalnetor.qingcheshulu.modules.wallet.TestSupport.loadMore;
import static com.jalnetor.qingcheshulu.modules.wallet.TestSupport.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayAnswer;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.Coupons;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.modules.wallet.activity.Deposit;
import com.jalnetor.qingcheshulu.modules.wallet.activity.DepositBackActivity;
import com.jalnetor.qingcheshulu.modules.wallet.activity.MyCouponsActivity;
import com.jalnetor.qingcheshulu.modules.wallet.activity.RechargeActivity;
import com.jalnetor.qingcheshulu.modules.wallet.activity.RechargeResult;
import com.jalnetor.qingcheshulu.modules.wallet.activity.TransactionDetailsActivity;
import com.jalnetor.qingcheshulu.modules.wallet.activity.WalletActivity;
import com.jalnetor.qingcheshulu.modules.wallet.activity.WithdrawalsActivity;
import com.jalnetor.qingcheshulu.utils.PreferHelper;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The same object is stored in BaseApp.loginUser, so flags the screens change there, such as
     * deposit, are what the tests read back.
     */
    private User user;

    @Before
    public void logIn() throws Exception {
        TestServer.server();
        AlipayAnswer.set(null);
        user = BaseApp.loginUser = TestServer.user(false, false);
    }

    @After
    public void unpaid() {
        AlipayAnswer.set(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Peeking leaves the queue of started activities untouched while waiting;
     * getNextStartedActivity then takes the entry off. Successive calls therefore return starts in
     * order, which the row loop in the first test relies on.
     */
    private static Intent next(Activity a) {
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The server-side wallet of this user as a map; the tests read capitalRecords, remainingSum
     * and deposit from it.
     */
    private Map<String, Object> wallet() {
        return TestServer.server().wallet(user.userId);
    }

    @Test
    public void walletShowsBalanceAndDepositAndOpensItsPages() throws Exception {
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance arrives from the server after setup, so the test waits for "0.00" before
        // tapping any rows.
        TestServer.waitFor(() -> text(w, R.id.wallet_money_tv).equals("0.00"));
        assertEquals("未交押金", text(w, R.id.deposit_amount_tv));
        int[] rows = {R.id.my_wallet_to_deposit, R.id.my_wallet_to_recharge, R.id.my_wallet_to_withdrawals, R.id.my_coupons_rl, R.id.transaction_details_tv};
        Class<?>[] pages = {Deposit.class, RechargeActivity.class, WithdrawalsActivity.class, MyCouponsActivity.class, TransactionDetailsActivity.class};
        // rows[i] must open pages[i]; the two arrays are paired by index.
        for (int i = 0; i < rows.length; i++) {
            TestServer.tap(w.findViewById(rows[i]));
            assertEquals(pages[i].getName(), next(w).getComponent().getClassName());
        }
        Activity withdrawals = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
        assertEquals("提现", text(withdrawals, R.id.common_title_title));
    }

    @Test
    public void rechargeRefusesBadAmountsAndUnpaidPayments() throws Exception {
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        EditText amount = r.findViewById(R.id.content_edt);
        // Three bad inputs each give a toast: an empty field, 9.99 (below the minimum of 10), and
        // "." (not a number).
        TestServer.tap(r.findViewById(R.id.submit_btn_recharge));
        assertEquals("请填写充值金额", ShadowToast.getTextOfLatestToast());
        amount.setText("9.99");
        TestServer.tap(r.findViewById(R.id.submit_btn_recharge));
        assertEquals("充值金额最少10", ShadowToast.getTextOfLatestToast());
        amount.setText(".");
        TestServer.tap(r.findViewById(R.id.submit_btn_recharge));
        assertEquals("请填写正确的充值金额", ShadowToast.getTextOfLatestToast());
        // None of the refused amounts leaves a capital record on the server.
        assertTrue(((List<?>) wallet().get("capitalRecords")).isEmpty());

        amount.setText("100");
        // WeChat is the preselected method; without the WeChat app installed the payment stops at
        // a toast.
        assertTrue(r.findViewById(R.id.weixin_select_img).isSelected());
        TestServer.tap(r.findViewById(R.id.submit_btn_recharge));
        TestServer.waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        // Choosing Alipay deselects WeChat. No answer is scripted, so the payment comes back
        // unpaid and no result screen starts.
        TestServer.tap(r.findViewById(R.id.recharge_by_zhifubao));
        assertTrue(r.findViewById(R.id.zhifubao_select_img).isSelected());
        assertFalse(r.findViewById(R.id.weixin_select_img).isSelected());
        TestServer.tap(r.findViewById(R.id.submit_btn_recharge));
        TestServer.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(r).getNextStartedActivity());
        // Two records exist, one for each submitted payment, yet the balance stays 0.0 because
        // neither was marked paid.
        assertEquals(2, ((List<?>) wallet().get("capitalRecords")).size());
        assertEquals(0.0, wallet().get("remainingSum"));
    }

    @Test
    public void paidRechargeReloadsTheWallet() throws Exception {
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TestServer.waitFor(() -> text(w, R.id.wallet_money_tv).equals("0.00"));
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) r.findViewById(R.id.content_edt)).setText("100");
        TestServer.tap(r.findViewById(R.id.recharge_by_zhifubao));
        // "9000" makes the Alipay call report success, so the screen moves on to RechargeResult.
        AlipayAnswer.set("9000");
        TestServer.tap(r.findViewById(R.id.submit_btn_recharge));
        Intent result = next(r);
        assertEquals(RechargeResult.class.getName(), result.getComponent().getClassName());
        // Charge type 1 marks a recharge; the deposit test expects 2.
        assertEquals(1, result.getIntExtra(RechargeResult.INP_CHARGE_TYPE, 0));
        // The record id travels as a long extra, and markPaid is given an int, hence the cast.
        TestServer.server().markPaid((int) result.getLongExtra(RechargeResult.INP_CHARGE_ID, 0));

        Activity shown = Robolectric.buildActivity(RechargeResult.class, result).setup().get();
        // The result screen prints the amount with six decimals, so 100 shows as 100.000000.
        TestServer.waitFor(() -> text(shown, R.id.recharge_money_tv).equals("本次充值100.000000元已到账"));
        // The wallet screen built before the payment shows the new balance without being rebuilt.
        TestServer.waitFor(() -> text(w, R.id.wallet_money_tv).equals("100.00"));
        assertEquals(0, BaseApp.loginUser.deposit);
    }

    @Test
    public void depositPaidThenRefunded() throws Exception {
        Deposit d = Robolectric.buildActivity(Deposit.class).setup().get();
        TestServer.tap(d.findViewById(R.id.submit_btn_desposit));
        // The first tap uses the preselected WeChat and ends at the toast; the second pays through
        // Alipay with "9000" scripted.
        TestServer.waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.tap(d.findViewById(R.id.deposit_zhifubao));
        AlipayAnswer.set("9000");
        TestServer.tap(d.findViewById(R.id.submit_btn_desposit));
        Intent result = next(d);
        assertEquals(2, result.getIntExtra(RechargeResult.INP_CHARGE_TYPE, 0));
        TestServer.server().markPaid((int) result.getLongExtra(RechargeResult.INP_CHARGE_ID, 0));
        Robolectric.buildActivity(RechargeResult.class, result).setup();
        // The test waits for the logged-in user's deposit flag to become 1 after the result screen
        // has been set up for the paid record.
        TestServer.waitFor(() -> BaseApp.loginUser.deposit == 1);

        ActivityController<WalletActivity> walletScreen = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity w = walletScreen.get();
        // With a deposit paid, the wallet shows "2000.0元", and its deposit row opens
        // DepositBackActivity instead of Deposit.
        TestServer.waitFor(() -> text(w, R.id.deposit_amount_tv).equals("2000.0元"));
        TestServer.tap(w.findViewById(R.id.my_wallet_to_deposit));
        Intent back = next(w);
        assertEquals(DepositBackActivity.class.getName(), back.getComponent().getClassName());
        Activity b = Robolectric.buildActivity(DepositBackActivity.class, back).setup().get();
        TestServer.tap(b.findViewById(R.id.submit_btn_desposit_back));
        TestServer.waitFor(b::isFinishing);
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
        // back on the wallet, which reloads (a reply to its first loads may come after the refund's)
        walletScreen.pause().resume();
        TestServer.waitFor(() -> text(w, R.id.deposit_amount_tv).equals("未交押金") && BaseApp.loginUser.deposit == 0);
        // The server record agrees: the deposit is back to 0.0.
        assertEquals(0.0, wallet().get("deposit"));
    }

    @Test
    public void pickedCouponGoesBackToTheAskingScreen() {
        MyCouponsActivity a = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.coupons_lv);
        // Clicks the row at position 2. The assertions expect that coupon back as the result with
        // RESULT_OK, and the screen finishing.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0.5, ((Coupons) shadowOf(a).getResultIntent().getSerializableExtra(MyCouponsActivity.INP_COUPONSE)).denomination, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void transactionDetailsPageAndRefresh() throws Exception {
        // Eleven paid top-ups of 11 to 21, so the newest, 21, should head the list.
        for (int i = 1; i <= 11; i++) {
            TestSupport.topUp(user, 10 + i);
        }
        // Zeroing Trans_time lets the later check prove that the screen stored a new time when it
        // loaded.
        PreferHelper.getInstance().setLong("Trans_time", 0);
        ActivityController<TransactionDetailsActivity> c = Robolectric.buildActivity(TransactionDetailsActivity.class).setup();
        ListView list = c.get().findViewById(R.id.x_list_view);
        // HeaderViewListAdapter counts headers and footers as well. Twelve items are ten records
        // plus a header and a footer, and loading more adds the eleventh record for thirteen.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12);
        assertTrue(PreferHelper.getInstance().getLong("Trans_time") > 0);
        // Position 0 is the header, so position 1 is the first record.
        TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.amount_money_tv);
        assertEquals("21.0元", first.getText().toString());
        loadMore(list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 13);

        TestSupport.topUp(user, 30);
        PreferHelper.getInstance().setLong("Trans_time", 0);
        // A 400-pixel pull downward reloads the first page: ten of the twelve records plus header
        // and footer make 12 again, with the new 30 on top.
        pull(list, 400);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12 && PreferHelper.getInstance().getLong("Trans_time") > 0);
        first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.amount_money_tv);
        assertEquals("30.0元", first.getText().toString());
    }
}
