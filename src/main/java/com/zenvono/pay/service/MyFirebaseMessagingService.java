/*
 * Handles Firebase Cloud Messaging for the SDK. Only messages that carry a notification payload
 * are processed. Their optional gcm.notification.data extra is parsed as {"type","msg"}, and type
 * 1 also shows msg in a blocking alert on the SDK's current Activity. Every such message is then
 * posted as a system notification that reopens the app's launch activity. New registration tokens
 * are passed to NoticeUtil.
 */
package com.zenvono.pay.service;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.R;
import com.zenvono.pay.utils.NoticeUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * 通知附带的 gcm.notification.data 为 json 格式：
     * {"type":..., "msg":...}
     * type 为 1 时以弹框显示 msg
     **/
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages, with no notification block, are ignored entirely.
        if (remoteMessage.getNotification() != null) {
            int type = 0;
            String msg = "";
            Bundle bundle = remoteMessage.toIntent().getExtras();
            Log.d("MyFirebaseMsgService", "From--data:--aaaaaaaaaa " + bundle.getString("gcm.notification.data"));
            String data = bundle.getString("gcm.notification.data");
            // A parse error before type is read leaves type at 0, so no alert is shown, but the
            // notification is still posted below.
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    type = jsonObject.getInt("type");
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only type 1 produces an alert; any other value shows just the notification.
                if (type == 1) { // 弹框消息
                    showAlert(msg);
                }
            }
            // Runs for every notification message, whether or not an alert was shown.
            showNotification(remoteMessage.getNotification());  // 显示通知栏通知
            Log.d("MyFirebaseMsgService", "From--type:-- " + type);
            Log.d("MyFirebaseMsgService", "From--msg--: " + msg);
        }
    }

    private void showAlert(final String msg) {
        if (msg == null) {
            return;
        }
        // The alert is posted to the current Activity's UI thread because Firebase delivers
        // messages off the main thread; the dialog needs an Activity context.
        ZenvoNoPaySdk.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(ZenvoNoPaySdk.getInstance().getCurrentActivity());
                alert.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(ZenvoNoPaySdk.getStringByName("anfan_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog confirm = alert.create();
                confirm.show();
            }
        });
    }

    private void showNotification(final RemoteMessage.Notification notification) {
        Intent intent = getApplicationContext().
                getPackageManager().
                getLaunchIntentForPackage(getPackageName());
        // CLEAR_TOP brings an existing launch activity to the front instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all notifications;
        // FLAG_IMMUTABLE stops receivers from altering it.
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel id comes from a localized string resource, and the same value is used for
        // the builder and the channel.
        String CHANNEL_ID = ZenvoNoPaySdk.getStringByName("app_name_zenvono");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(ZenvoNoPaySdk.getInstance().getCurrentActivity(),
                        CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every notification on O and later; the user-visible
            // channel name is the literal "channel_name".
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // A fixed id of 0 means each new notification replaces the previous one rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Called when Firebase issues a new registration token for this install.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        // 存储到本地
        NoticeUtil.fetchFirePushKey(getApplicationContext(), token);
    }
}
