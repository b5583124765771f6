/*
 * Tracks whether the device reports itself online for a chosen network type and mirrors that in
 * the condition state. init fixes the network type from the WiFi-only setting and builds a
 * receiver for connectivity-change broadcasts. activateCondition registers it and sets the state
 * once from current connectivity, and each later broadcast re-checks the same network type.
 * deactivateCondition unregisters the receiver.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.utils.WebUtil;

@FlowNodeAnnotation(
        name = "Internet Available",
        description = "This condition is true if a internet connection is available.",
        category = "Smartphone",
        weight = "1030",
        androidPermissions = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE},
        visibility = Level.DEVELOPER
)
/**
 * This condition is true if an internet connection is available.
 *
 */
public class InternetAvailableCondition extends Condition {
    private IntentFilter theFilter;
    private static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
    private BroadcastReceiver yourReceiver;

    @FlowNodePropertyAnnotation(name = "Only when on WiFi",
    visibility = Level.DEVELOPER, defaultValue = "false", description = "If enabled this condition is only true if a internet connection over WiFi is established.",
    validation = "required:true, boolean:true")
    public Boolean wifiOnly = false;
    private int networkType;



    @Override
    public void activateCondition() {
       getContext().registerReceiver(yourReceiver, theFilter);
        if(WebUtil.isOnline(getContext(), networkType)){
            setState(true);
        } else {
            setState(false);
        }
    }

    @Override
    public void deactivateCondition() {
        // unregisterReceiver throws if the receiver is not registered, for example when
        // deactivation runs without a prior activation, and the exception is swallowed here.
        try {
            getContext().unregisterReceiver(yourReceiver);
        } catch (Exception e){
            // we failed to unregister something must have went wrong
        }

    }

    @Override
    public void init() {

        theFilter = new IntentFilter();
        theFilter.addAction(ACTION);

        // The type is fixed once in init, so changing wifiOnly later has no effect until init runs
        // again. true selects the WiFi type and false the mobile type.
        networkType = wifiOnly ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;

        yourReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION.equals(action)) {
                    if (WebUtil.isOnline(context, networkType)) {
                        setState(true);
                    } else {
                        setState(false);
                    }
                }
            }
        };

    }

}
