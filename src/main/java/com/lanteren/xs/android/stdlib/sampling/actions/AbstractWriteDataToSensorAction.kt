/*
 * Writes the subclass's data to a sensor through BluetoothService each time the source node turns
 * on. It binds to the service, creating it if needed. On connection it passes getDataToWrite() to
 * the binder and unbinds at once. One connection object is reused for every activation.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode

abstract class AbstractWriteDataToSensorAction : Action() {

    abstract fun getDataToWrite(): WritableSensorData

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {}
        // The data is read when the connection arrives, not at bind time. A binder of another type
        // writes nothing, but the service is still unbound.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            (binder as? BluetoothService.BluetoothBinder)?.writeLanterenAttributeToSensor(getDataToWrite())
            context.unbindService(this)
        }
    }

    override fun init() {}

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            context.bindService(Intent(context, BluetoothService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

}
