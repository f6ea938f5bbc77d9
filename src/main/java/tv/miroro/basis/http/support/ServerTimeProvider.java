/*
 * Supplies a server-aligned timestamp in milliseconds as a decimal string. It fetches the time
 * once from the API host, remembers that value together with the device uptime at fetch time, and
 * for up to five minutes of uptime answers by adding the elapsed uptime to it. A failed or
 * malformed fetch falls back to the device wall clock, which is cached the same way. clearCache
 * forces the next call to fetch again.
 */
package tv.miroro.basis.http.support;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.HttpClient.HttpResult;
import tv.miroro.basis.http.HttpConfig;
import tv.miroro.basis.http.params.RequestParams;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.TimestampService;

public class ServerTimeProvider implements TimestampService {
    /**
     * A value of -1 means nothing is cached; both fields are always set or cleared together under
     * the lock.
     */
    private long cachedTimestamp = -1;
    private long cachedUptime = -1;
    /**
     * Set only by init; before that it is 0, so a cached value is reused only within the same
     * uptime millisecond.
     */
    private long cacheTimeoutMillis;

    private final Pattern digitsPattern = Pattern.compile("^\\d+");

    @Override
    public void init(Application application) {
        cacheTimeoutMillis = TimeUnit.SECONDS.toMillis(5 * 60);
    }

    @Override
    public String getTimestamp() {

        synchronized (this) {
            boolean cached = (cachedTimestamp != -1 && cachedUptime != -1);
            if (cached) {
                long uptime = SystemClock.uptimeMillis();
                // Example: fetched at uptime 50,000 and asked at 80,000 gives a delta of 30,000,
                // within the 300,000 limit.
                long delta = uptime - cachedUptime;
                cached = cached && delta <= cacheTimeoutMillis;
            }

            if (!cached) {
                cachedTimestamp = -1;
                cachedUptime = -1;
            }

            // Advance the cached server time by the uptime elapsed since it was fetched
            if (cached) {
                // Continuing the example, a cached 1,000,000 is returned as "1030000".
                return String.valueOf(cachedTimestamp + SystemClock.uptimeMillis() - cachedUptime);
            }
        }

        // The fetch runs outside the lock so the network call does not block other callers, but
        // concurrent misses may each fetch, and the last one to finish sets the cache.
        return fetchTimestamp();
    }

    @Override
    public void clearCache() {
        synchronized (this) {
            cachedTimestamp = -1;
            cachedUptime = -1;
        }

    }

    @Override
    public void destroy() {

    }

    private String fetchTimestamp() {
        HttpClient httpClient = Router.getInstance().getComponent(HttpClient.class);
        String ts = String.valueOf(System.currentTimeMillis());
        if (httpClient != null) {
            try {
                HttpResult result = httpClient.execute(HttpConfig.getApiHost(), "api/timestamp/get.htm?", null,
                        RequestParams.create());
                JSONObject json = new JSONObject(result.body);
                ts = json.getString("data");
            } catch (Exception ex) {
                // Any failure, including a missing "data" field, falls back to the local clock.
                ts = String.valueOf(System.currentTimeMillis());
            }
        }

        // Values such as "-5" or "1.5e12" fail the digits check and are replaced by the local
        // clock.
        if (!isValidTimestamp(ts)) {
            ts = String.valueOf(System.currentTimeMillis());
        }

        synchronized (this) {
            cachedTimestamp = Long.valueOf(ts);
            cachedUptime = SystemClock.uptimeMillis();
            // The returned string is rebuilt from the parsed number, so leading zeros in the
            // response are dropped.
            ts = String.valueOf(cachedTimestamp);
        }

        return ts;
    }

    private boolean isValidTimestamp(String ts) {

        if (TextUtils.isEmpty(ts)) {
            return false;
        }

        Matcher matcher = digitsPattern.matcher(ts);

        // matches() requires the entire string to be digits, not just a prefix.
        return matcher.matches();
    }
}
