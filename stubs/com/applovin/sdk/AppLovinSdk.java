// Stand-in for the AppLovin ad SDK.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public void setMediationProvider(String provider) {
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // Calls back at once; AppLovin initializes asynchronously.
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
