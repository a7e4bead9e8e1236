package com.qualetra.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The application: image loader set up once, debug switch, app-wide state. */
public class MainApplication extends Application {

    private static MainApplication instance;

    /** The FNB keeps the URL it was given instead of following each page. */
    private boolean fnbFixed;

    public static MainApplication sharedManager() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BaseActivity.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public boolean isFnbFixed() {
        return fnbFixed;
    }
}
