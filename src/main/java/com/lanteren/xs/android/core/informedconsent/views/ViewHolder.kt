package com.lanteren.xs.android.core.informedconsent.views

import androidx.recyclerview.widget.RecyclerView

import com.lanteren.xs.android.core.databinding.CardBleDeviceBinding

/**
 * ViewHolder for BLE devices.
 */
class ViewHolder constructor(val binding: CardBleDeviceBinding) : RecyclerView.ViewHolder(binding.root)
