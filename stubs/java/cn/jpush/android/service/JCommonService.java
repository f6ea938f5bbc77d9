// Stand-in for JPush's JCommonService (cn.jiguang.sdk:jcore, not served).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that JPush's components bind to; the stand-in offers no binder.
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
