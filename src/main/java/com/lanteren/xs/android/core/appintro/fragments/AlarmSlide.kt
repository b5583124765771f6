/*
 * Supplies the intro slide that inflates the appintro_slide_alarms layout; LanterenAppIntro adds
 * it second.
 */
package com.lanteren.xs.android.core.appintro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lanteren.xs.android.core.R

class AlarmSlide : Fragment() {

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.appintro_slide_alarms, container, false)
}
