package com.obmetro;

import android.app.Application;

/**
 * The application. FloatingViewService posts its foreground notification on CHANNEL_ID and
 * creates that channel itself.
 */
public class App extends Application {
    public static final String CHANNEL_ID = "FloatingViewServiceChannel";
}
