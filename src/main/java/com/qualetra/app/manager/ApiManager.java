/*
 * Builds one Retrofit Service on an OkHttp client whose interceptor copies the WebView
 * CookieManager's cookies for each request URL into the Cookie header, and delivers callbacks by
 * posting them to a main-looper Handler. sharedManager returns a single instance and builds a new
 * one when ServerConfig's host no longer matches the instance's host. Most request methods log and
 * then enqueue one Service call with the caller's Callback. requestUpdateMyBrand instead turns
 * both outcomes into a single IClickItemListener call. Every request is asynchronous, so no method
 * blocks its caller.
 */
package com.qualetra.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.qualetra.app.ServerConfig;
import com.qualetra.app.interfaces.IClickItemListener;
import com.qualetra.app.network.data.ApiResponse;
import com.qualetra.app.network.data.CommonData;
import com.qualetra.app.network.data.fnb.FnbItem;
import com.qualetra.app.network.data.intro.Gnb;
import com.qualetra.app.network.data.lnb.BrandData;
import com.qualetra.app.network.data.lnb.LnbLinks;
import com.qualetra.app.network.data.search.AutoCompleteData;
import com.qualetra.app.network.data.search.SearchData;
import com.qualetra.app.utils.Logger;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The shop API (Retrofit + gson) on ServerConfig.getHostHttpsUrl(); callbacks arrive on the main thread.
 * The WebView's cookies for the host go with every request (the server knows the member by them).
 * Data of the native parts:
 * - requestGnbData(pageUrl, Callback<ApiResponse<Gnb>>): Gnb (status 1 = brand page with tabs,
 *   getMainTabs() ArrayList<MainTabs>, getMoreMenu() ArrayList<MoreMenu>, getSearchBtn(), brand name/logo/link,
 *   cart link and count, banner image/link).
 * - requestLnbData(Callback<ApiResponse<ArrayList<LnbLinks>>>): LNB entries (type "brand"/"category"/"link").
 * - requestFnbData(pageUrl, Callback<ApiResponse<ArrayList<FnbItem>>>): FNB items of the page.
 */
public class ApiManager {
    private static final String TAG = "ApiManager";
    /**
     * Read and replaced only inside the synchronized sharedManager; a host change replaces the
     * instance rather than changing it.
     */
    private static ApiManager instance;

    /**
     * The host this instance was built for; sharedManager compares it with the current setting.
     */
    private final String host;
    private final Service service;

    /**
     * Paths have no leading slash, so each one resolves under host + "/", and "api/gnb" becomes
     * host + "/api/gnb".
     */
    interface Service {
        @GET("api/gnb")
        Call<ApiResponse<Gnb>> gnb(@Query("pageUrl") String pageUrl);

        @GET("api/lnb")
        Call<ApiResponse<ArrayList<LnbLinks>>> lnb();

        @GET("api/fnb")
        Call<ApiResponse<ArrayList<FnbItem>>> fnb(@Query("pageUrl") String pageUrl);

        @GET("api/search")
        Call<ApiResponse<SearchData>> search(@Query("brndShopId") String brndShopId);

        @GET("api/autocomplete")
        Call<ApiResponse<AutoCompleteData>> autoComplete(@Query("keyword") String keyword);

        @FormUrlEncoded
        @POST("api/lnb/mybrand")
        Call<ApiResponse<BrandData>> updateMyBrand(@Field("brndShopId") String brndShopId);

        @FormUrlEncoded
        @POST("api/push/read")
        Call<ApiResponse<CommonData>> pushRead(@Field("token") String token, @Field("msgId") String msgId);

        @FormUrlEncoded
        @POST("api/push/agree")
        Call<ApiResponse<CommonData>> pushAgree(@Field("token") String token, @Field("agreeYn") String agreeYn);

        @FormUrlEncoded
        @POST("api/push/logout")
        Call<ApiResponse<CommonData>> pushLogout(@Field("token") String token);

        @FormUrlEncoded
        @POST("api/push/login")
        Call<ApiResponse<CommonData>> pushLogin(@Field("token") String token);
    }

    private ApiManager(String host) {
        this.host = host;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Cookies are read at send time for every request, so a login made in the WebView
            // applies to the next API call without rebuilding the client. With no stored cookie
            // the request goes out unchanged, and header() replaces any Cookie header it already
            // had.
            String cookie = CookieManager.getInstance().getCookie(request.url().toString());
            if (cookie != null) {
                request = request.newBuilder().header("Cookie", cookie).build();
            }
            return chain.proceed(request);
        }).build();
        // Every onResponse and onFailure is posted to the main thread, so callbacks may touch
        // views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(host + "/")
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    /** The manager for the current host (built again when the host setting changes). */
    public static synchronized ApiManager sharedManager() {
        String host = ServerConfig.getHostHttpsUrl();
        // The host string is compared on every call. After the setting changes, the next call
        // builds a new client and service, while callers that kept the old instance still reach
        // the old host.
        if (instance == null || !instance.host.equals(host)) {
            instance = new ApiManager(host);
        }
        return instance;
    }

    public void requestGnbData(String pageUrl, Callback<ApiResponse<Gnb>> cb) {
        Logger.d(TAG, "++ requestGnbData() pageUrl = " + pageUrl);
        service.gnb(pageUrl).enqueue(cb);
    }

    public void requestLnbData(Callback<ApiResponse<ArrayList<LnbLinks>>> cb) {
        Logger.d(TAG, "++ requestLnbData()");
        service.lnb().enqueue(cb);
    }

    public void requestFnbData(String pageUrl, Callback<ApiResponse<ArrayList<FnbItem>>> cb) {
        Logger.d(TAG, "++ requestFnbData() pageUrl = " + pageUrl);
        service.fnb(pageUrl).enqueue(cb);
    }

    /**
     * The callback comes before the id here and in requestAutoComplete, the reverse of
     * requestGnbData's order.
     */
    public void requestProductSearch(Callback<ApiResponse<SearchData>> cb, String brandShopId) {
        Logger.d(TAG, "++ requestProductSearch() brandShopId = " + brandShopId);
        service.search(brandShopId).enqueue(cb);
    }

    public void requestAutoComplete(Callback<ApiResponse<AutoCompleteData>> cb, String keyword) {
        Logger.d(TAG, "++ requestAutoComplete() keyword = " + keyword);
        service.autoComplete(keyword).enqueue(cb);
    }

    /** Flips the my-brand state of the link's brand; the listener gets the result (null when the request failed). */
    public void requestUpdateMyBrand(LnbLinks link, IClickItemListener<BrandData> listener) {
        Logger.d(TAG, "++ requestUpdateMyBrand() brndShopId = " + link.getBrndShopId());
        service.updateMyBrand(link.getBrndShopId()).enqueue(new Callback<ApiResponse<BrandData>>() {
            @Override
            public void onResponse(Call<ApiResponse<BrandData>> call, Response<ApiResponse<BrandData>> response) {
                // Retrofit gives a null body for a non-2xx response, so HTTP errors reach the
                // listener as null, like failed requests; a body without data does too.
                listener.onClickItem(response.body() != null ? response.body().getData() : null);
            }

            @Override
            public void onFailure(Call<ApiResponse<BrandData>> call, Throwable t) {
                Logger.e(TAG, "requestUpdateMyBrand failed: " + t);
                listener.onClickItem(null);
            }
        });
    }

    public void requestPushReadMsg(Context context, String pushToken, String msgId, Callback<ApiResponse<CommonData>> cb) {
        Logger.d(TAG, "++ requestPushReadMsg() msgId = " + msgId);
        service.pushRead(pushToken, msgId).enqueue(cb);
    }

    public void requestPushAgree(String pushToken, boolean agree, Callback<ApiResponse<CommonData>> cb) {
        // The boolean is sent as the form value "Y" or "N".
        service.pushAgree(pushToken, agree ? "Y" : "N").enqueue(cb);
    }

    public void requestPushLogout(String pushToken, Callback<ApiResponse<CommonData>> cb) {
        service.pushLogout(pushToken).enqueue(cb);
    }

    /** Tells the push server which member (known by the cookies sent along) this device now belongs to. */
    public void requestPushLogin(String pushToken, Callback<ApiResponse<CommonData>> cb) {
        // The interceptor attaches the WebView's cookies at send time, so the member sent is
        // whoever the WebView holds cookies for at that moment.
        service.pushLogin(pushToken).enqueue(cb);
    }
}
