/*
 * Runs as a started service that, on creation, inflates the overlay layout and adds it full screen
 * on top of other apps through the WindowManager, then removes it on destruction. Each start
 * command can set the locked app name text from the LOCKED_APP_NAME extra. The view is built once
 * per service lifetime, so repeated starts only update that text.
 */
package com.lanteren.xs.android.core.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;

/**
 * Service that gets a View and draws it on top of other Apps
 */
public class OverlayService extends Service {
    ViewGroup mView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The view is inflated with the application context and no parent, because it is attached
        // directly to the window manager rather than to a layout.
        mView = (ViewGroup) LayoutInflater.from(lanterenXS.getInstance()).inflate(R.layout.overlay, null);
        int LAYOUT_FLAG;
        // Before Android O the system overlay type is used; from O on, apps must use
        // TYPE_APPLICATION_OVERLAY, which needs the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // The overlay covers the full screen, is translucent, and sets only
        // FLAG_WATCH_OUTSIDE_TOUCH.
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mView, mParams);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset stop removeView from running twice for the same view.
        if (mView != null) {
            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            window.removeView(mView);
            mView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive on restart; mView is set by onCreate, which runs before any
        // start command.
        if (intent != null && intent.hasExtra("LOCKED_APP_NAME")) {
            TextView name = (TextView) mView.findViewById(R.id.lockedAppName);
            name.setText(intent.getStringExtra("LOCKED_APP_NAME"));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
