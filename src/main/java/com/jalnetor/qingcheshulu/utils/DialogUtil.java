/*
 * Builds the app's loading dialog: it inflates dialog_view, starts the alpha_in animation on its
 * image, puts the message in its text view and wraps the dialog_ll layout in a Dialog with the
 * loading_dialog style. Callers show and dismiss the returned dialog themselves. The two overloads
 * build the same view and differ only in whether the back key may cancel it.
 */
package com.jalnetor.qingcheshulu.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;

/**
 * @des 对话框公用类
 */
public class DialogUtil {

    /**
     * 得到自定义的progressDialog,可设置是否能用back键取消
     */

    public static Dialog createLoadingDialog(Context context, String msg, boolean setCancel) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, and only the dialog_ll child, not the root, becomes the
        // dialog content.
        View v = inflater.inflate(R.layout.dialog_view, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_ll);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_route);
        TextView tipTextView = (TextView) v.findViewById(R.id.tv_loading_data);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // With false the dialog stays open on a back press, so only code calling dismiss closes
        // it.
        loadingDialog.setCancelable(setCancel);// 是否可以用“返回键”取消
        loadingDialog.setContentView(layout);// 设置布局

        return loadingDialog;

    }

    /**
     * 得到自定义的progressDialog
     */

    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_view, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_ll);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_route);
        TextView tipTextView = (TextView) v.findViewById(R.id.tv_loading_data);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // Gives the same result as the three-argument overload with setCancel true.
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setContentView(layout);// 设置布局
        return loadingDialog;

    }
}
