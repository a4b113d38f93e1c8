package com.brirorio.helpermax;

import android.app.Application;

import brirorio.sdk.HelperMaxClient;

//应用入口：创建并初始化 HelperMaxClient
public class MyApplication extends Application {
    public static HelperMaxClient helperMaxClient;

    @Override
    public void onCreate() {
        super.onCreate();
        helperMaxClient = new HelperMaxClient(this);
        helperMaxClient.init(null);
    }
}
