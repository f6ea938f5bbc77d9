/*
 * Handles push broadcasts by first logging every extra of the intent, then acting on two actions.
 * When the user opens a notification, its extras, marked with from_push, are forwarded to
 * SchemeActivity. When a registration broadcast arrives, the registration ID is cached in a static
 * field of OasisAPP. describeExtras reads the two typed keys with matching getters, skips or
 * expands the EXTRA JSON, and prints the rest with the generic getter. Any exception thrown in
 * onReceive is discarded by the empty catch, so a failure only drops that broadcast.
 */
package com.miroro.oasis.toolkit.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.miroro.oasis.OasisAPP;
import com.miroro.oasis.ui.activity.SchemeActivity;
import com.miroro.zues.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Everything below, including describeExtras iterating a bundle that may be absent, runs
        // inside this try, and the empty catch swallows whatever it throws.
        try {
            Bundle bundle = intent.getExtras();
            LogUtils.debug("MyJPushReceiver", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + describeExtras(bundle));

            if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.debug("MyJPushReceiver", "[MyReceiver] 用户点击打开了通知");
                // from_push is written into the received bundle before it is copied onto the new
                // intent, so SchemeActivity receives it with the push extras.
                bundle.putBoolean("from_push", true);
                Intent mIntent = new Intent(context, SchemeActivity.class);
                mIntent.putExtras(bundle);
                // NEW_TASK is needed because a receiver's Context is not an activity; the other
                // flags act on an existing task and activity instead of always stacking a new one.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(mIntent);
            } else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The ID is read from the SDK when this broadcast arrives and kept statically for
                // any later code that needs it.
                OasisAPP.sJPush_RegistrationId = JPushInterface.getRegistrationID(context);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a log string with one "\nkey:..., value:..." line per bundle key. The notification ID
     * is read as an int and the connection change as a boolean; other keys use the generic get.
     */
    private static String describeExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA string is logged and skipped, so it adds no line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.info("MyJPushReceiver", "This message has no Extra data");
                    continue;
                }
                try {
                    // Each top-level JSON key gets its own line, prefixed with the bundle key; for
                    // example {"a":1,"b":"x"} yields "[a - 1]" and "[b - x]". Malformed JSON is
                    // logged and adds nothing.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtils.error("MyJPushReceiver", "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
}
