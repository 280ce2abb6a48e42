/*
 * Stand-in for the iwgang CountdownView widget: a TextView showing the time left ("mm:ss", or
 * "HH:mm:ss" from one hour) that counts down on the main thread and reports the end.
 */
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Unlike the iwgang widget, which extends View and draws its own digits, this stub is a TextView
 * whose text is set to the time left, so tests can read it with getText.
 */
public class CountdownView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountdownEndListener endListener;
    private long endAt;
    private final Runnable tick = new Runnable() {
        public void run() {
            long left = endAt - SystemClock.elapsedRealtime();
            show(Math.max(0, left));
            if (left <= 0) {
                if (endListener != null) {
                    endListener.onEnd(CountdownView.this);
                }
            } else {
                handler.postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener l) {
        endListener = l;
    }

    public void start(long millis) {
        handler.removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + millis;
        show(Math.max(0, millis));
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void show(long millis) {
        long s = (millis + 999) / 1000;
        setText(s >= 3600 ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
    }
}
