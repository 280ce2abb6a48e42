package com.jalnetor.qingcheshulu.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.personalinfo.AuthResultActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

import java.util.UUID;

/**
 * Background service that owns the push connection: onCreate registers two receivers and starts a
 * thread that calls NettyClient.start() again each time a connection ends, for as long as
 * isNeedReconnect is true. Text read by NettyClientHandler comes back as a tokened broadcast, and
 * NotificationReceiver splits it into JSON lines and turns each, by its "type", into an app
 * broadcast, a stored user update or a system notification. onDestroy unregisters the receivers
 * and clears the flag, and bound clients reach the instance through PushServiceBinder.
 */
public class NettyPushService extends Service {
    private final String TAG = "NettyPushService";
    /**
     * Values of a push line's "type" field that NotificationReceiver matches on.
     */
    public static final String CAR_RUNNING = "CAR_RUNNING";
    public static final String CAR_STOP = "CAR_STOP";
    public static final String CAR_OBTAIN = "CAR_OBTAIN";
    public static final String ORDER_REMINDER = "ORDER_REMINDER";
    public static final String SETTLEMENT_LOCK = "SETTLEMENT_LOCK";
    public static final String USER_AUTHENTIC = "USER_AUTHENTIC";
    public static final String USER_AUTHSTATUS = "USER_AUTHSTATUS";
    public static final String OBTAIN_CAR = "OBTAIN_CAR";
    public static final String UNLOCK_CAR = "UNLOCK_CAR";
    public static final String LOCK_CAR = "LOCK_CAR";
    /**
     * Created once per process; NettyClientHandler attaches it to each broadcast, and
     * NotificationReceiver drops broadcasts that lack the same value.
     */
    static final String NOTIFICATION_TOKEN = UUID.randomUUID().toString();

    /**
     * volatile since onDestroy writes it on the main thread while NettyThread reads it in its
     * loop.
     */
    private volatile boolean isNeedReconnect = true;
    /**
     * Per-batch results reset on each receive: only the last CAR_RUNNING line and the last
     * CAR_STOP id in a batch are broadcast, once, after all lines are handled.
     */
    String travelCarMessage = null;
    int carStopRouteId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceivers();

        NettyThread nettyThread = new NettyThread();
        nettyThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        Log.d(TAG, "onDestroy");
        // This does not close an open connection; the thread leaves its loop only after the
        // current start() call returns.
        isNeedReconnect = false;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PushServiceBinder();
    }

    private void registerReceivers() {
        // The null checks keep a second call from registering a receiver twice.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        }

        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.ACTION_SHOW_NOTIFICATION);
            registerReceiver(notificationReceiver, filter);
        }
    }

    private void unregisterReceivers() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ConnectivityReceiver.onReceive()...");
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.getActiveNetworkInfo();

        }
    }

    private class NotificationReceiver extends BroadcastReceiver {
        @Override @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onReceive(Context context, Intent intent) {
            // Drops any broadcast of this action that lacks this process's token.
            if (!NOTIFICATION_TOKEN.equals(intent.getStringExtra("NOTIFICATION_TOKEN"))) {
                return;
            }
            String message = intent.getStringExtra(Constants.NOTIFICATION_MESSAGE);
            // The pattern matches the literal four characters backslash, r, backslash, n, so
            // a\r\nb written with escaped separators becomes a real CRLF and the split yields "a"
            // and "b".
            message = message.replaceAll("\\\\r\\\\n", "\r\n");
            String [] messageArray = message.split("\r\n");
            travelCarMessage = null;
            carStopRouteId = -1;
            for (String onePush : messageArray) {
                try {
                    // Each line is parsed on its own; a malformed line or a missing required field
                    // throws JSONException, which is printed and skips only that line.
                    JSONObject json = new JSONObject(onePush);
                    String type = json.optString("type");
                    if (type.equals(USER_AUTHENTIC)) {
                        String state = json.optString("status");
                        // When status equals Constants.RESPOND_STATUS_406 the service stops
                        // itself, which leads to onDestroy clearing the reconnect flag, and the
                        // stored device token is cleared; the remaining lines of the batch are
                        // still processed.
                        if (state.equals(Constants.RESPOND_STATUS_406)) {
                            Log.d(TAG, "签名过期");
                            Intent serviceIntent = new Intent(NettyPushService.this, NettyPushService.class);
                            stopService(serviceIntent);
                            json.optString("devicetoken");
                            BaseApp.loginUser.devicetoken = null;
                            try {
                                // Persists the change to the local database; a DbException is
                                // printed and ignored.
                                BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (type.equals(CAR_RUNNING)) {
                        travelCarMessage = onePush;
                    }
                    if (type.equals(CAR_STOP)) {
                        JSONObject jsonData = json.getJSONObject("data");
                        // The route id comes from the nested "data" object.
                        carStopRouteId = jsonData.getInt("id");
                    }
                    if (type.equals(CAR_OBTAIN)) {
                        JSONObject jsonData = json.getJSONObject("data");
                        // Only the numeric data.id is forwarded, as an int extra.
                        int id = jsonData.getInt("id");
                        Intent intentSend = new Intent(Constants.ACTION_SHOW_CAR_OBTAIN);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, id);
                        sendBroadcast(intentSend);
                    }
                    if (type.equals(ORDER_REMINDER)) {
                        JSONObject jsonData = json.getJSONObject("data");
                        // Forwards data.orderType as an int extra.
                        int orderType = jsonData.getInt("orderType");
                        Intent intentSend = new Intent(Constants.ACTION_SHOW_ORDER_REMINDER);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, orderType);
                        sendBroadcast(intentSend);
                    }
                    if (type.equals(SETTLEMENT_LOCK)) {
                        Intent intentSend = new Intent(Constants.ACTION_SHOW_SETTLEMENT_LOCK);
                        // The whole raw JSON line is forwarded, not a parsed field.
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, onePush);
                        sendBroadcast(intentSend);
                    }
                    if (type.equals(USER_AUTHSTATUS)) {
                        JSONObject jsonData = json.getJSONObject("data");
                        int authStatus = jsonData.getInt("authStatus");
                        // The notification is posted before the new status is saved; the status is
                        // stored on the logged-in user as a string, e.g. 1 becomes "1".
                        initAuthNotify(context, authStatus);
                        BaseApp.loginUser.authStatus = authStatus + "";
                        try {
                            BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (type.equals(OBTAIN_CAR)) {
                        // Unlike the types above, status and id are read from the top level of the
                        // line, not from "data"; getString and getInt throw if either is missing,
                        // so no broadcast goes out for that line.
                        String state = json.getString("status");
                        int id = json.getInt("id");

                        Intent intentSend = new Intent(Constants.ACTION_SHOW_OBTAIN_CAR);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE_RESPOND_STATUS,state);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, id);
                        sendBroadcast(intentSend);
                    }
                    if (type.equals(UNLOCK_CAR)) {
                        String state = json.getString("status");
                        int id = json.getInt("id");

                        Intent intentSend = new Intent(Constants.ACTION_SHOW_UNLOCK_CAR);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE_RESPOND_STATUS,state);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, id);
                        sendBroadcast(intentSend);
                    }
                    if (type.equals(LOCK_CAR)) {
                        String state = json.getString("status");
                        int id = json.getInt("id");

                        Intent intentSend = new Intent(Constants.ACTION_SHOW_LOCK_CAR);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE_RESPOND_STATUS,state);
                        intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, id);
                        sendBroadcast(intentSend);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (travelCarMessage != null) {
                Intent intentSend = new Intent(Constants.ACTION_SHOW_CAR_RUNNING);
                intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, travelCarMessage);
                sendBroadcast(intentSend);
            }
            // Only a positive id is sent; with no CAR_STOP line the reset value -1 keeps this
            // quiet, and an id of 0 is skipped as well.
            if (carStopRouteId > 0) {
                Intent intentSend = new Intent(Constants.ACTION_SHOW_CAR_STOP);
                intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, carStopRouteId);
                sendBroadcast(intentSend);
            }
        }


        /**
         * Posts a system notification that opens AuthResultActivity when tapped.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void initAuthNotify(Context mContext, int authStatus) {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

            Intent mainIntent = new Intent(mContext, AuthResultActivity.class);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0, so a tap
            // uses the latest intent.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setAutoCancel(true)
                    .setTicker(mContext.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_app_icon)
                    .setContentTitle("用户认证信息")
                    .setContentText(authStatus ==1?"已通过用户认证":"未通过用户认证")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent);

            // A fixed id means each new auth notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(291, builder.build());
        }
    }

    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver notificationReceiver;

    public class PushServiceBinder extends Binder {
        /**
         * Binder for clients in the same process; it hands back this service instance directly.
         */
        public NettyPushService getService() {
            return NettyPushService.this;
        }
    }

    public class NettyThread extends Thread {
        @Override
        public void run() {
            // Each start() call is one connect-wait-disconnect cycle, so this loop is the
            // reconnect logic; the 5-second pause inside start() spaces retries while a user is
            // logged in.
            try {
                NettyClient nettyClient = new NettyClient();
                while (isNeedReconnect) {
                    nettyClient.start();
                }
                // Reached after isNeedReconnect turns false and the last start() returns.
                nettyClient.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }
}
