/*
 * Fires each time a broadcast with the configured action arrives while the source is true. init
 * builds the filter and receiver once from the current intent value. onSourceStateChanged
 * registers the receiver on true and unregisters it on false. The trigger reason contains the
 * action and, when present, the "value" string extra.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.BroadcastUtil;

@FlowNodeAnnotation(category = "Development", description = "This condition listens to an android broadcast intent operation.", name = "Intent Received", visibility = Level.ALPHA, weight = "1011")
public class IntentReceivedTrigger extends Trigger {
    @FlowNodePropertyAnnotation(defaultValue = "com.yourApp.YourBroadcastName", description = "An Android broadcast intent is an abstract description of an operation to listen on.", helpUrl = "http://developer.android.com/reference/android/content/Intent.html", name = "Intent", validation = "required:true", visibility = Level.ALPHA)
    public String intent = "com.yourApp.YourBroadcastName";
    private IntentFilter theFilter;
    private BroadcastReceiver yourReceiver;

    @Override
    public void init() {
        theFilter = new IntentFilter();

        // Adds the name of the intent-filter to listen for
        theFilter.addAction(intent);

        // Broadcast receiver to handle the act of receiving the intent
        yourReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // getStringExtra also returns null when "value" exists but is not a string, and in
                // that case the reason carries no parenthesized part. With the default action and
                // a value of "42" the reason reads "Intent Received: com.yourApp.YourBroadcastName
                // (42)".
                String intentValue = intent.hasExtra("value")? intent.getStringExtra("value") : null ;

                trigger("Intent Received: " + intent.getAction()+ (intentValue != null ? " (" + intentValue + ")" : ""));
            }
        };
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {
        if (isTrue) {
            // Exported registration accepts broadcasts sent by other apps as well as by this app.
            BroadcastUtil.registerBroadcastReceiver(getContext(), yourReceiver, theFilter, Context.RECEIVER_EXPORTED);
        } else {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That happens, for example, when the first state reported is false.
                getContext().unregisterReceiver(yourReceiver);
            } catch (Exception ignored) {
                // may have not been called previously
            }
        }
    }

}
