package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TaskService;

/**
 * The app's Application: starts the SDK. The configs are fetched from the game's server; the ad
 * mediation is started once the init config has arrived.
 */
public class ValreRaApplication extends Application {
    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // Set before the services are fetched below, so they start with the context already in
        // place.
        XSBusi.context = this;
        InitConfigService initConfigService = ServiceManager.getService(InitConfigService.class);
        // Registered before checkConfigUpdate starts the fetch, so the mediation starts when the
        // config is ready.
        initConfigService.setOnConfigReady(() -> MediationManger.initMediation(this));
        initConfigService.checkConfigUpdate();
        // These configs are requested right away and do not wait for the init config.
        ServiceManager.getService(GameDataService.class).checkConfigUpdate();
        ServiceManager.getService(RedPacketServiceV3.class).checkConfigUpdate();
        ServiceManager.getService(TaskService.class).checkConfigUpdate();
        ServiceManager.getService(LuckDrawServiceV3.class).checkConfigUpdate();
    }
}
