package com.qualetra.app;

import android.content.Context;

public final class AppConfig {
    /** The screen currently on top (set when a screen resumes). */
    public static Context topContext;

    private AppConfig() {
    }
}
