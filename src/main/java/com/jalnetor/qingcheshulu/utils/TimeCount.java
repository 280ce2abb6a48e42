/*
 * Locks a TextView for 60 seconds, ticking each second with its label plus the seconds left, then
 * restores the text it had at construction and re-enables it; the caller starts it with start().
 */
package com.jalnetor.qingcheshulu.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时：60秒内按钮不可点，显示剩余秒数，结束后可重新获取
 */
public class TimeCount extends CountDownTimer {

    private TextView view;
    private int textId;
    private CharSequence startText;

    public TimeCount(TextView view, int textId) {
        super(60000, 1000);
        this.view = view;
        this.textId = textId;
        this.startText = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Whole seconds come from integer division: 45300 ms left shows the label followed by
        // "(45s)".
        view.setText(view.getContext().getString(textId) + "(" + millisUntilFinished / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(startText);
    }
}
