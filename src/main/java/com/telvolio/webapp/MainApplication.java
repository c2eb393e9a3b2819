package com.telvolio.webapp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telvolio.webapp.api.ServerAPI;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {

    private static ServerAPI serverAPI;

    /**
     * Every call passes its full URL (@Url), so the base URL is only a placeholder.
     * Callbacks are delivered on the main thread, as Retrofit does by default on Android.
     */
    public static synchronized ServerAPI getServerAPI() {
        if (serverAPI == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            serverAPI = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(ServerAPI.class);
        }
        return serverAPI;
    }
}
