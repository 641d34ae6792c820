package com.cyroza.nad_remote;

import android.app.Application;

/**
 * The application; MyApp.get() gives its context to code that has none, such as the LAN socket
 * handler's broadcasts.
 */
public class MyApp extends Application
{
    private static MyApp instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public static MyApp get()
    {
        return instance;
    }
}
