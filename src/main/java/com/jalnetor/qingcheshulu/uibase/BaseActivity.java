/*
 * Base for screens that share a common title bar and a loading dialog. onCreate runs xUtils
 * injection, which fills the title views and binds the back and right-button clicks. It then asks
 * the subclass hooks showRightButton and getRightButtonText whether to show the right button.
 * Clicks on that button reach clickRightButton, and the back button calls onBackPressed.
 * showLoading and dismissDialog share one dialog field, so each screen holds at most one loading
 * dialog it can close.
 */
package com.jalnetor.qingcheshulu.uibase;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.utils.DialogUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseActivity extends FragmentActivity {

    @ViewInject(R.id.common_title_title)
    protected TextView titleTxv;

    /**
     * 右侧按钮 公共方法
     */
    @ViewInject(R.id.tv_reg_right)
    protected TextView titleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the title setters are used, since titleTxv and titleRight stay null
        // until injection fills them.
        x.view().inject(this);

        // With the default false nothing is touched and the layout's own visibility stands; a
        // subclass returning true shows the button for a non-zero string resource id and hides it
        // for 0.
        if (showRightButton()) {
            if (getRightButtonText() != 0) {
                titleRight.setVisibility(View.VISIBLE);
                titleRight.setText(getRightButtonText());
            } else {
                titleRight.setVisibility(View.GONE);
            }
        }
    }

    @Event(R.id.common_title_back)
    private void onTitleBackClick(View v) {
        onBackPressed();
    }

    /**
     * 设置标题内容
     */
    protected void setCommonTitle(String title) {
        this.titleTxv.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    /**
     * 设置标题字体颜色
     */
    protected void setCommonTitleColor(int intColor) {
        this.titleTxv.setTextColor(intColor);
    }

    /**
     * 是否显示 右侧按钮
     */
    protected boolean showRightButton() {
        return false;
    }

    /**
     * 标题右侧按钮文字
     */
    protected int getRightButtonText() {
        return 0;
    }

    /**
     * 右侧按钮点击事件
     */
    protected void clickRightButton() {

    }

    @Event(R.id.tv_reg_right)
    private void onRightButtonClick(View v) {
        clickRightButton();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading(String msg) {
        // A loading dialog still showing is closed first, so only the latest one is kept.
        dismissDialog();
        commonDialog = DialogUtil.createLoadingDialog(BaseActivity.this, msg, true);
        commonDialog.show();
    }

    protected void dismissDialog() {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
    }

    private Dialog commonDialog;
}
