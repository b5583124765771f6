/*
 * Lists BLE scan results in a RecyclerView, one row per device MAC address. addNewScanResult
 * replaces a known device's result in place and refreshes just that row, or appends an unknown
 * device and refreshes everything. Rows show name, MAC and RSSI.
 */
package com.lanteren.xs.android.core.informedconsent.views

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanteren.xs.android.core.databinding.CardBleDeviceBinding
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult

/**
 * Holds one scan result per device, matched by device.macAddress. A click hands out the device, not the
 * scan result.
 */
internal class BleDevicesAdapter(private val itemClick: (RxBleDevice) -> Unit) :
    RecyclerView.Adapter<BleDevicesAdapter.ViewHolder>() {

    private val scanResults = ArrayList<ScanResult>()

    fun addNewScanResult(result: ScanResult) {
        val newScanResultDevice = result.bleDevice
        for (i in scanResults.indices) {
            if (scanResults[i].bleDevice.macAddress == newScanResultDevice.macAddress) {
                // Removing and reinserting at i keeps the row position, so only that row redraws;
                // returning at once is enough, as the list never holds two results for one
                // address.
                scanResults.remove(scanResults[i])
                scanResults.add(i, result)
                notifyItemChanged(i)
                return
            }
        }
        scanResults.add(result)
        notifyDataSetChanged()
    }


    /**
     * Positions follow insertion order; an index outside the list throws.
     */
    fun getItemAtPosition(childAdapterPosition: Int): ScanResult {
        return scanResults[childAdapterPosition]
    }

    override fun getItemCount(): Int {
        return scanResults.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val scanResult: ScanResult = scanResults[position]
        val device: RxBleDevice = scanResult.bleDevice

        holder.binding.apply {
            bleNameText.text = device.name
            macNameText.text = device.macAddress
            rssiNameText.text = String.format("RSSI: %s", scanResult.rssi)
        }
        holder.itemView.setOnClickListener { itemClick.invoke(device) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = CardBleDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: CardBleDeviceBinding) : RecyclerView.ViewHolder(binding.root)

}
