package com.qualetra.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualetra.app.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Plain HTTP requests whose answers reach an ApiCallback on the main thread. */
public class ApiClient {
    public static final int REQUEST_IMAGE_DETECT = 1;

    private static final OkHttpClient client = new OkHttpClient();

    public interface ApiCallback {
        void onSuccess(Context context, int id, String text);

        void onSuccessJson(Context context, int id, JSONObject json);

        void onError(Context context, int id, String text);
    }

    /** Uploads the photo (multipart part "image") to the detection API; the answer is a DetectImage JSON. */
    public static void requestImageDetecting(Context context, File image, ApiCallback callback) {
        String type = URLConnection.guessContentTypeFromName(image.getName());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", image.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "image/jpeg"), image))
                .build();
        Request request = new Request.Builder()
                .url(ServerConfig.getHostHttpsUrl() + "/api/imagesearch/detect")
                .post(body)
                .build();
        send(context, REQUEST_IMAGE_DETECT, request, callback);
    }

    private static void send(Context context, int id, Request request, ApiCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("ApiClient", "request " + id + " failed: " + e);
                main.post(() -> callback.onError(context, id, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                boolean ok = response.isSuccessful();
                response.close();
                main.post(() -> {
                    if (!ok) {
                        callback.onError(context, id, text);
                        return;
                    }
                    callback.onSuccess(context, id, text);
                    try {
                        callback.onSuccessJson(context, id, new JSONObject(text));
                    } catch (JSONException e) {
                        Logger.d("ApiClient", "answer " + id + " is no JSON object");
                    }
                });
            }
        });
    }
}
