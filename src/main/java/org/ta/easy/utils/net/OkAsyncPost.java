/*
 * Sends one POST on a shared OkHttp client. The constructor fixes the URL, addHeader and
 * addBodyString fill in the request, and doRequest enqueues it. The body of a successful HTTP
 * answer goes to onSucess; a transport error or a non-2xx status goes to onFailure.
 */
package org.ta.easy.utils.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST of a prepared body. The callback runs on OkHttp's thread.
 */
public class OkAsyncPost {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface CustomCallback {
        void onSucess(String response);

        void onFailure(String message);
    }

    private final Request.Builder mRequest;
    /**
     * Starts empty, so doRequest without addBodyString posts a zero-length body.
     */
    private String mBody = "";

    public OkAsyncPost(String url) {
        mRequest = new Request.Builder().url(url);
    }

    public void addHeader(String name, String value) {
        mRequest.addHeader(name, value);
    }

    public void addBodyString(String body) {
        mBody = body;
    }

    public void doRequest(CustomCallback callback) {
        // The body is sent with no media type, and the request is built from the stored builder,
        // so every header added before this call goes with it.
        CLIENT.newCall(mRequest.post(RequestBody.create(null, mBody)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSucess(text);
                } else {
                    // A non-2xx answer reaches onFailure as the status code, a space and the body
                    // text, e.g. "404 Not found".
                    callback.onFailure(response.code() + " " + text);
                }
            }
        });
    }
}
