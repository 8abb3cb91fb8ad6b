/*
 * Runs one asynchronous HTTP call for a subclass. getQuery builds a GET, or a POST of the JSON
 * stored by addJSON, and enqueues it with a whole-call timeout taken from Config. Results come
 * back on OkHttp's thread and are reposted through a main-looper Handler, so onParse and onError
 * run on the main thread. The stored JSON stays set between calls, so addJSON must come before
 * getQuery, and once set it turns every later query into a POST.
 */
package org.ta.easy.utils.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * One asynchronous request on OkHttp: a GET, or a POST of the JSON given with addJSON. The answer
 * reaches onParse, a failure onError, both on the main thread.
 */
public abstract class OkAsyncQuery {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private JSONObject mJson;

    protected void addJSON(JSONObject json) {
        mJson = json;
    }

    protected void getQuery(Uri uri) {
        getQuery(uri.toString());
    }

    protected void getQuery(String url) {
        // Without a Config, the call gets NORMAL's 15-second timeout.
        getQuery(url, new Config(Config.Timeout.NORMAL));
    }

    protected void getQuery(Uri uri, Config config) {
        getQuery(uri.toString(), config);
    }

    protected void getQuery(String url, Config config) {
        Request.Builder request = new Request.Builder().url(url);
        if (mJson != null) {
            request.post(RequestBody.create(JSON, mJson.toString()));
        }
        // newBuilder shares the base client's connection pool and dispatcher while giving this
        // call its own timeout.
        CLIENT.newBuilder()
                .callTimeout(config.getTimeoutSeconds(), TimeUnit.SECONDS)
                .build()
                .newCall(request.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // -1 marks that no HTTP status was received.
                        mMainHandler.post(() -> onError(e, -1));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try (ResponseBody body = response.body()) {
                            // The body is read into a string here, before try-with-resources
                            // closes it. onParse therefore receives an already closed body object,
                            // and only content carries the text.
                            String content = body.string();
                            MediaType type = body.contentType();
                            mMainHandler.post(() -> onParse(body, content, type == null ? null : type.toString(), response.code()));
                        }
                    }
                });
    }

    protected abstract void onParse(ResponseBody body, String content, String contentType, int code);

    protected abstract void onError(IOException e, int code);
}
