package com.welveto.hacksla_android;

import android.app.Application;

/**
 * The application named in the manifest. It keeps itself so that classes with no Context at hand
 * (PurchaseManager, Advertisement, HSAssetsManager) can reach one.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() { return instance; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs, so getInstance must not be used earlier.
        instance = this;
    }
}
