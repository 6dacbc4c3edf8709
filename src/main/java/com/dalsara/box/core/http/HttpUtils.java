/*
 * Runs a GET on a shared OkHttp client and turns the JSON reply into an object of the given class
 * with Gson. The request runs on OkHttp's threads. Each outcome is posted to a Handler on the main
 * looper before the listener is called.
 */
package com.dalsara.box.core.http;

import android.content.Context;
import android.os.Handler;

import com.dalsara.box.core.http.callback.HttpCallbackModelListener;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <b>@description: 远程服务请求工具类 <br>
 */
public class HttpUtils {

    /**
     * One client serves every request, so connections and threads are shared.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * GETs url in the background and reads the JSON reply into model. The listener is called on
     * the main thread: onFinish with the object, or onError for a failed request, a status that
     * is not 2xx or a reply that does not parse.
     */
    public static <T> void doGet(Context context, String url, final HttpCallbackModelListener<T> listener, final Class<T> model) {
        final Handler handler = new Handler(context.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException, so it reaches onError
                        // through the same catch as a parse error.
                        throw new IOException("HTTP " + response.code() + " " + call.request().url());
                    }
                    T result = new Gson().fromJson(response.body().string(), model);
                    handler.post(() -> listener.onFinish(result));
                } catch (Exception e) {
                    handler.post(() -> listener.onError(e));
                } finally {
                    // Closing in finally frees the connection on every path, including the error
                    // paths.
                    response.close();
                }
            }
        });
    }
}
