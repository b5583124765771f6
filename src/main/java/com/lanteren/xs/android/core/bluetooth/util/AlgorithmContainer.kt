/*
 * Keeps a list of algorithms for each sensor in a HashMap. A list is created on the first add for
 * its sensor and stays in the map, even when empty, until clearAlgorithms drops every entry.
 */
package com.lanteren.xs.android.core.bluetooth.util

import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm

class AlgorithmContainer {
    private val algorithmList: MutableMap<LanterenSensor, MutableList<AbstractAlgorithm>> = HashMap()

    fun addAlgorithm(sensor : LanterenSensor, abstractAlgorithm: AbstractAlgorithm): Boolean {

        // Reuses the sensor's existing list or starts a new one; the put only changes the map in
        // the new-list case.
        val tempList = algorithmList[sensor] ?: mutableListOf()

        tempList.add(abstractAlgorithm)

        algorithmList.put(sensor, tempList)
        return true
    }

    fun clearAlgorithms() {
        algorithmList.clear()
    }

    /**
     * Returns the stored list itself, not a copy, so later adds for this sensor show up in it; an
     * unknown sensor gets an empty list.
     */
    fun getAlgorithms(sensor : LanterenSensor) : List<AbstractAlgorithm> {
        return algorithmList[sensor] ?: listOf()
    }

    fun removeAlgorithm(sensor : LanterenSensor, abstractAlgorithm: AbstractAlgorithm): Boolean {
        // True when the sensor has no list at all, otherwise whether the algorithm was present and
        // was removed.
        return algorithmList[sensor]?.remove(abstractAlgorithm) ?: true
    }
}
