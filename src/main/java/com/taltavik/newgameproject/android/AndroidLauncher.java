package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.newgameproject.GpgsConnectThread;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * The Android start. Hosts the game view in a RelativeLayout (which the extensions also draw
 * their ad and consent views on), owns the loading spinner, starts the extensions when the game
 * asks for it (PlatformUtilitiesAndroid.initAudio) and forwards the activity lifecycle to them.
 */
public class AndroidLauncher extends AndroidApplication {
    public static ProgressBar progressBar;
    public RelativeLayout layout;
    public View gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;
        PlatformUtilitiesAndroid platform = new PlatformUtilitiesAndroid(this);
        gameView = initializeForView(new GameGDX(platform), config);
        platform.setView(gameView);
        layout.addView(gameView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressSpiner(this);
        setContentView(layout);
    }

    /**
     * Hands the activity and the game layout to the extensions and starts them. The configuration
     * holds the ad networks' keys and ad unit ids (placeholders: the networks are stand-ins here)
     * and asks for the age dialog; once it is answered, ExtensionManager.initialize runs the GDPR
     * consent flow (country lookup, then the permission page where needed) and starts the modules.
     */
    public void initExtensions() {
        ExtensionManager.context = this;
        ExtensionManager.activity = this;
        ExtensionManager.appContext = getApplicationContext();
        ExtensionManager.gameLayout = layout;
        DictionaryKeyValue configuration = new DictionaryKeyValue();
        configuration.put("RequestAgeConsent", "true");
        configuration.put("unity_key", "0000000");
        configuration.put("unity_start", "start");
        configuration.put("unity_middle", "middle");
        configuration.put("unityVideo_video", "video");
        configuration.put("admob_start", "admob-start");
        configuration.put("admob_middle", "admob-middle");
        configuration.put("admobVideo_unitID", "admob-video");
        // Play Games connects once the extensions (GPGSV2 among them) have started.
        ExtensionManager.onModulesStarted = new Runnable() {
            @Override
            public void run() {
                new GpgsConnectThread().start();
            }
        };
        ExtensionManager.initialize(this, configuration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ExtensionManager.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtensionManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ExtensionManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ExtensionManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExtensionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
