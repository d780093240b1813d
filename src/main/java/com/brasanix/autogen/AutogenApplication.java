/*
 * Application subclass that starts the user info service on each process start, before any screen
 * is created.
 */
package com.brasanix.autogen;

import android.app.Application;
import android.content.Intent;

import com.brasanix.autogen.base.sys.service.UserInfoSysService;

/**
 * The app's start: starts UserInfoSysService, which signs the device user in and reports the
 * launch.
 */
public class AutogenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting a service that is already running only delivers another start request to it.
        startService(new Intent(this, UserInfoSysService.class));
    }
}
