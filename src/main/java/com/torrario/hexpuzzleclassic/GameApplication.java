/*
 * Installs MultiDex as soon as the application's base context is attached, so classes in secondary
 * dex files can be loaded.
 */
package com.torrario.hexpuzzleclassic;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
