/*
 * Subclasses supply a request action and may override the hooks isExpired, isUpdateBlocked,
 * onUpdateConfigSuccess and onUpdateConfigFailOver. checkConfigUpdate starts a fetch chain through
 * updateConfig and retryUpdate and arms a one-minute timer that calls it again; the updating flag
 * ties the chain and the timer together. Config fetches and the other actions subclasses send with
 * postRequest all go through request, which adds a deviceId from UnityNative.getPhoneID and parses
 * into the chosen bean type.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service whose config T comes from the game's server. Requests are JSON POSTs run off the main
 * thread; every answer is handed back on the main thread. The config is kept in DataCenter under
 * the class name, so it outlives a restart.
 */
public abstract class BaseService<T> {
    /** One request at a time, so answers arrive in the order the requests were made. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "xs-request");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int UPDATE_TRIES = 3;
    private static final long UPDATE_RETRY_DELAY = 2000;
    private static final long RECHECK_INTERVAL = 60 * 1000;

    /**
     * Null until restored from DataCenter or fetched; subclasses also replace it from their own
     * request callbacks.
     */
    protected T config;
    private final Type configType;
    private volatile boolean updating;
    /** Runs checkConfigUpdate again, or waits another minute while this service's update runs. */
    private final Runnable recheck = () -> {
        if (updating) {
            recheckLater();
        } else {
            checkConfigUpdate();
        }
    };

    public BaseService() {
        Class<?> c = getClass();
        // Walks up to the direct subclass of BaseService, so a deeper subclass still finds T. For
        // GameDataService the generic superclass is BaseService<Account>, so configType is
        // Account. That direct subclass must bind T.
        while (c.getSuperclass() != BaseService.class) {
            c = c.getSuperclass();
        }
        configType = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        // Runs before subclass field initializers, so a restored config leaves a subclass's
        // expired flag at its initial true, and that subclass still fetches once.
        String json = DataCenter.getString(getClass().getName(), null);
        if (!TextUtils.isEmpty(json)) {
            config = JSON.parseObject(json, configType);
        }
    }

    protected abstract String getRequestAction();

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    protected boolean isExpired() {
        return config == null;
    }

    /**
     * A subclass returning true stops checkConfigUpdate from starting a fetch while one runs. By
     * default, a call made while expired and updating starts a second chain.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    protected void onUpdateConfigSuccess() {
    }

    protected void onUpdateConfigFailOver() {
    }

    protected void restoreConfig() {
        DataCenter.putString(getClass().getName(), JSON.toJSONString(config));
    }

    /**
     * Fetches the config when it is expired: up to 3 tries 2 s apart, then onUpdateConfigFailOver.
     * Once called, it runs again every minute, so an expired config is fetched again.
     */
    public void checkConfigUpdate() {
        // Armed before the checks, so an early return still leaves the minute timer running.
        recheckLater();
        if (!isExpired() || (isUpdateBlocked() && updating)) {
            return;
        }
        updating = true;
        updateConfig(UPDATE_TRIES);
    }

    /**
     * Removing first keeps one pending recheck, due one minute after the latest call.
     */
    private void recheckLater() {
        MAIN.removeCallbacks(recheck);
        MAIN.postDelayed(recheck, RECHECK_INTERVAL);
    }

    private void updateConfig(int tries) {
        request(getRequestAction(), getRequestParams(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String action, T response, String msg) {
                config = response;
                // Stored before updating is cleared and the hook runs, so the hook sees the new
                // config in memory and in DataCenter.
                restoreConfig();
                updating = false;
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                retryUpdate(tries);
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String msg) {
                retryUpdate(tries);
            }
        });
    }

    private void retryUpdate(int tries) {
        // tries counts the tries left, including the one that just failed. Starting from 3,
        // failures at 3 and 2 schedule tries 2 and 1 two seconds later, and a failure at 1 clears
        // updating and calls onUpdateConfigFailOver.
        if (tries - 1 > 0) {
            MAIN.postDelayed(() -> updateConfig(tries - 1), UPDATE_RETRY_DELAY);
        } else {
            updating = false;
            onUpdateConfigFailOver();
        }
    }

    /**
     * The bean type comes from the handler class's own type argument, as in new
     * RequestHandler<Account>() {...}; without one, the answer arrives as a JSONObject.
     */
    protected <R> void postRequest(String action, Map<String, Object> params, RequestHandler<R> handler) {
        request(action, params, responseType(handler), handler);
    }

    private static Type responseType(RequestHandler<?> handler) {
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == RequestHandler.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return JSONObject.class;
    }

    private <B> void request(String action, Map<String, Object> params, Type type, RequestHandler<B> handler) {
        Map<String, Object> body = new HashMap<>();
        // Copied so the caller's map is left as it is; a deviceId entry in params is overwritten.
        if (params != null) {
            body.putAll(params);
        }
        body.put("deviceId", UnityNative.getPhoneID());
        // Drops one leading slash, so "/user/info" and "user/info" give the same URL.
        String path = action.startsWith("/") ? action.substring(1) : action;
        String url = XSBusi.context.getString(R.string.xs_server_url) + path;
        EXECUTOR.execute(() -> {
            // Stays -1 when the failure comes before a response code is read, and
            // onPostRequestFail then gets -1.
            int status = -1;
            String text;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
                status = conn.getResponseCode();
                // Read before the status check, so a Date header on any answer, even a non-200
                // one, reaches TimeService.onServerTime.
                long date = conn.getHeaderFieldDate("Date", 0);
                if (date > 0) {
                    ServiceManager.getService(TimeService.class).onServerTime(date);
                }
                // A non-200 status is a failure carrying that status, e.g. 500 gives code 500 and
                // msg "HTTP 500".
                if (status != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    int code = status;
                    MAIN.post(() -> handler.onPostRequestFail(action, code, "HTTP " + code));
                    return;
                }
                try (InputStream in = conn.getInputStream()) {
                    text = read(in);
                }
                conn.disconnect();
            } catch (Exception e) {
                int code = status;
                MAIN.post(() -> handler.onPostRequestFail(action, code, String.valueOf(e.getMessage())));
                return;
            }
            try {
                JSONObject answer = JSON.parseObject(text);
                String code = answer.getString("code");
                // getString also turns a numeric 0 into "0". Any other code, or a missing one,
                // goes to onPostRequestServerError with the answer's msg.
                if ("0".equals(code)) {
                    B bean = JSON.parseObject(text, type);
                    MAIN.post(() -> handler.onPostRequestSuccess(action, bean, text));
                } else {
                    String msg = answer.getString("msg");
                    MAIN.post(() -> handler.onPostRequestServerError(action, code, msg));
                }
            } catch (Exception e) {
                int code = status;
                MAIN.post(() -> handler.onPostRequestFail(action, code, "bad answer: " + e.getMessage()));
            }
        });
    }

    /**
     * Reads to the end of the stream and decodes as UTF-8, whatever charset the server declared.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
