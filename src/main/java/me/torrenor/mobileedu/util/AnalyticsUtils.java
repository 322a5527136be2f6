package me.torrenor.mobileedu.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The app's own usage statistics, queued in memory and uploaded to the server (/api/statistic).
 * Two kinds: measured events (a value such as a duration or a count, one record each) and single
 * events (counted by name).
 */
@EBean(scope = EBean.Scope.Singleton)
public class AnalyticsUtils implements IAnalyticsUtils {

    /**
     * The "type" the upload is sent with: the version of the record format below.
     */
    static final String EVENTS_VERSION = "1";

    /**
     * Without an explicit request, queued records are uploaded once there are this many.
     */
    static final int MAX_QUEUED = 100;

    private static final int RESULT_OK = 2000;

    @RootContext
    Context context;

    @Bean(value = NetHandler.class, invocationHandler = NetHandlerRetryInvocationHandler.class)
    INetHandler netHandler;

    @Bean(ConfigHandler.class)
    IConfig configHandler;

    /**
     * Measured events, as {"category", "key", "value", "time"}.
     */
    private final List<JSONObject> events = new ArrayList<JSONObject>();

    /**
     * Single events: "name" or "name:flag" with its count.
     */
    private final Map<String, Integer> singleEvents = new LinkedHashMap<String, Integer>();

    /**
     * Uploads the queue when doEvents is set, else only when MAX_QUEUED records have gathered. The
     * queue is emptied when the server takes it, and kept for the next try otherwise.
     */
    @Override
    public void sendEvents(boolean doEvents) {
        synchronized (this) {
            if (events.isEmpty() && singleEvents.isEmpty()) {
                return;
            }
            if (!doEvents && queuedCount() < MAX_QUEUED) {
                return;
            }
        }
        upload();
    }

    @Background(serial = "analytics_upload")
    void upload() {
        JSONArray records;
        int measured;
        Map<String, Integer> sentCounts;
        synchronized (this) {
            records = toJson();
            measured = events.size();
            sentCounts = new LinkedHashMap<String, Integer>(singleEvents);
        }
        if (records.length() == 0) {
            return;
        }
        BaseResult result = netHandler.uploadStatistics(EVENTS_VERSION, records);
        if (result == null || result.getResultCode() != RESULT_OK) {
            Utils.debug("Analytics upload failed, kept for later");
            return;
        }
        synchronized (this) {
            // Records added while the upload ran stay queued.
            events.subList(0, Math.min(measured, events.size())).clear();
            for (Map.Entry<String, Integer> sent : sentCounts.entrySet()) {
                Integer now = singleEvents.get(sent.getKey());
                if (now == null || now <= sent.getValue()) {
                    singleEvents.remove(sent.getKey());
                } else {
                    singleEvents.put(sent.getKey(), now - sent.getValue());
                }
            }
        }
        configHandler.saveAnalaticsUploadTime(System.currentTimeMillis());
    }

    /**
     * value is what was measured: a duration in ms or a count.
     */
    @Override
    public synchronized void addEvent(String category, String key, long value) {
        JSONObject event = new JSONObject();
        try {
            event.put("category", category);
            if (key != null) {
                event.put("key", key);
            }
            event.put("value", value);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        events.add(event);
    }

    @Override
    public void addSingleEvent(String singleEvent) {
        count(singleEvent);
    }

    @Override
    public void addSingleEvent(String key, String flag) {
        count(key + ":" + flag);
    }

    private synchronized void count(String name) {
        if (Utils.isNull(name)) {
            return;
        }
        Integer count = singleEvents.get(name);
        singleEvents.put(name, count == null ? 1 : count + 1);
    }

    @Override
    public synchronized void clearEvents() {
        events.clear();
        singleEvents.clear();
    }

    /**
     * The queued records about calls (measured or counted events whose name holds "call"), as a
     * JSON array.
     */
    @Override
    public synchronized String getCallStatisticsInfo() {
        JSONArray all = toJson();
        JSONArray calls = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.optJSONObject(i);
            if (record != null && record.optString("category").contains("call")) {
                calls.put(record);
            }
        }
        return calls.toString();
    }

    private int queuedCount() {
        return events.size() + singleEvents.size();
    }

    /**
     * Measured events as queued, then one {"category", "count"} record per single event ("key"
     * too when it was added with a flag).
     */
    private JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (JSONObject event : events) {
            array.put(event);
        }
        for (Map.Entry<String, Integer> entry : singleEvents.entrySet()) {
            JSONObject record = new JSONObject();
            try {
                String name = entry.getKey();
                int colon = name.indexOf(':');
                record.put("category", colon < 0 ? name : name.substring(0, colon));
                if (colon >= 0) {
                    record.put("key", name.substring(colon + 1));
                }
                record.put("count", entry.getValue());
            } catch (JSONException e) {
                continue;
            }
            array.put(record);
        }
        return array;
    }
}
