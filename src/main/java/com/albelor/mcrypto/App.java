package com.albelor.mcrypto;

import android.app.Application;

import com.parse.Parse;

/**
 * The application: initialises Parse, with the local datastore, against the server that the
 * settings (res/values/settings.xml) name, and registers the app's Glide decoders.
 */
public class App extends Application {
    static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        GlideSetup.register(this);
    }
}
