/*
 * Replaces RxBleClient's static factory during Robolectric runs, so each create call returns the
 * client made by StandInRxBleClient.create for the same context.
 */
package com.lanteren.standin;

import android.content.Context;
import com.polidea.rxandroidble2.RxBleClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of the stand-in sensor: under Robolectric (robolectric.properties registers this shadow for every
 * run) the app's RxBleClient.create gives the stand-in client, as there is no BLE stack here.
 */
@Implements(RxBleClient.class)
public class ShadowRxBleClient {
    @Implementation
    protected static RxBleClient create(Context context) {
        return StandInRxBleClient.create(context);
    }
}
