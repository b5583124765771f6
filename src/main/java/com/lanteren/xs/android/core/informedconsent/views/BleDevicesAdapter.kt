package com.lanteren.xs.android.core.informedconsent.views

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bc.p0_2
import com.lanteren.xs.android.core.databinding.CardBleDeviceBinding
import lc.f_2

/**
 * Holds one scan result per device, matched by device.b(). A click hands out the device, not the
 * scan result.
 */
internal class BleDevicesAdapter(private val itemClick: (p0_2) -> Unit) :
    RecyclerView.Adapter<BleDevicesAdapter.ViewHolder>() {

    private val scanResults = ArrayList<f_2>()

    /**
     * A repeated device replaces its entry at the same position, so the list order stays stable. A
     * new device is appended at the end.
     */
    fun addNewScanResult(result: f_2) {
        val newScanResultDevice = result.a()
        for (i in scanResults.indices) {
            if (scanResults[i].a().b() == newScanResultDevice.b()) {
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
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    fun getItemAtPosition(childAdapterPosition: Int): f_2 {
        return scanResults[childAdapterPosition]
    }

    override fun getItemCount(): Int {
        return scanResults.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val scanResult: f_2 = scanResults[position]
        val device: p0_2 = scanResult.a()

        holder.binding.apply {
            bleNameText.text = device.name
            macNameText.text = device.b()
            rssiNameText.text = String.format("RSSI: %s", scanResult.b())
        }
        holder.itemView.setOnClickListener { itemClick.invoke(device) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = CardBleDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: CardBleDeviceBinding) : RecyclerView.ViewHolder(binding.root)

}
