package com.lanteren.xs.android.apiclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanteren.xs.android.apiclient.data.LanterenDataPoint;
import com.lanteren.xs.android.apiclient.data.LanterenDataSet;
import com.lanteren.xs.android.apiclient.exception.LanterenSecurityException;
import com.lanteren.xs.android.apiclient.exception.LanterenServiceNotFoundException;

/**
 * LanterenApiClient binds to the lanteren data service and sends data points and data sets to it.
 * <p/>
 * A LanterenApiClient can be created using {@link com.lanteren.xs.android.apiclient.LanterenApiClient.Builder}.
 */
public class LanterenApiClient {

    /**
     * Fully qualified service class bound in both connect overloads; only the package part can
     * vary.
     */
    private static final String CLASS_NAME = "com.lanteren.xs.android.core.sync.DataService";
    public final static String KEY_DATA_POINT = "com.lanteren.xs.android.DATA_POINT";
    public final static String KEY_DATA_SET = "com.lanteren.xs.android.DATA_SET";
    public final static int MESSAGE_CODE_DATA_POINT = 1;
    public final static int MESSAGE_CODE_DATA_SET = 2;
    private static final String PACKAGE_NAME = "com.lanteren.xs.android.core";
    private ConnectionCallbacks callback;
    private boolean mConnected = false;
    private Context mContext;
    private Messenger mMessenger;
    /**
     * mConnected is set after onConnect runs, so isConnected() still returns false inside the
     * callback.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Every later write goes through this Messenger; before the first connect callback it
            // is null and a write returns false.
            mMessenger = new Messenger(service);
            if (callback != null) {
                callback.onConnect();
            }
            mConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onDisconnect();
            }
            // Set after onDisconnect runs, so isConnected() still returns true inside that
            // callback.
            mConnected = false;
        }
    };

    public LanterenApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
        this.mContext = context;
        this.callback = connectionCallbacks;
    }

    /**
     * Returns false when no Messenger is set or on RemoteException; a true result means the message was handed to the
     * Messenger, not that the service has stored it.
     */
    private boolean sendMessage(Bundle bundle, int code) {
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = code;
        if (mMessenger == null) {
            return false;
        }
        try {
            mMessenger.send(message);
        } catch (RemoteException e) {
            return false;
        }
        return true;
    }

    /**
     * Connects the Client to a lanteren Service
     *
     * @param packageName the name of the package hosting the data service
     * @throws LanterenSecurityException if the api client can't access a lanteren app
     * @throws LanterenServiceNotFoundException if the data service could not be bound
     * @see LanterenApiClient#connect()
     */
    public void connect(String packageName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, CLASS_NAME);
            // bindService returning false means no matching service could be bound, and that is
            // reported as LanterenServiceNotFoundException.
            if (!mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                throw new LanterenServiceNotFoundException();
            }
        } catch (SecurityException e) {
            throw new LanterenSecurityException(e);
        }
    }

    /**
     * Disconnects the Client from a lanteren Service
     */
    public void disconnect() {
        // Unbinding does not call onServiceDisconnected, so the state is cleared here.
        mContext.unbindService(serviceConnection);
        mConnected = false;
        mMessenger = null;
    }

    /**
     * Testing if the Client is connected to a lanteren Service
     *
     * @return true if it is connected
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Used to save a {@link LanterenDataPoint}.
     */
    public boolean writeDataPoint(LanterenDataPoint dataPoint) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA_POINT, dataPoint);
        return sendMessage(bundle, MESSAGE_CODE_DATA_POINT);
    }

    /**
     * Used to store a {@link LanterenDataSet}.
     */
    public boolean writeDataPoints(LanterenDataSet dataSet) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA_SET, dataSet);
        return sendMessage(bundle, MESSAGE_CODE_DATA_SET);
    }

    /**
     * Connects to the data service of the default lanteren package
     *
     * @throws LanterenSecurityException        if the api client can't access a lanteren app
     * @throws LanterenServiceNotFoundException if the data service could not be bound
     * @see LanterenApiClient#connect(String)
     */
    public void connect() {
        try {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE_NAME, CLASS_NAME);
            if (!mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                throw new LanterenServiceNotFoundException();
            }
        } catch (SecurityException e) {
            throw new LanterenSecurityException(e);
        }
    }

    /**
     * Used to create the {@link LanterenApiClient}.
     */
    public static class Builder {

        private ConnectionCallbacks connectionCallback;
        private Context context;

        /**
         * Sets up the client.
         *
         * @return The configured {@link LanterenApiClient} is returned.
         */
        public LanterenApiClient create() {
            // Only the context is required; the callback may stay null because both connection
            // callbacks check for null.
            if (context == null) {
                throw new IllegalArgumentException("Context must be set for lanteren api client!");
            }
            return new LanterenApiClient(context, connectionCallback);
        }

        /**
         * Sets the connection callbackListener
         */
        public Builder setConnectionCallback(ConnectionCallbacks connectionCallbackListener) {
            this.connectionCallback = connectionCallbackListener;
            return this;
        }

        /**
         * Sets the context for the LanterenApiClient
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
    }

    /**
     * This interface provides callback methods that are invoked when the client
     * is connected or disconnected from the service.
     */
    public interface ConnectionCallbacks {
        /**
         * Called when the client is connected
         */
        void onConnect();

        void onDisconnect();
    }
}
