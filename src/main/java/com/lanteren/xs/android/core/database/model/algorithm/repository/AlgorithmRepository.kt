/*
 * Keeps algorithms and their links to sensors in step, using two ORMLite DAOs that default to the
 * application's database helper but can be passed in. Every method catches SQLException instead of
 * throwing. Reads then return an empty list or a new Algorithm, and the delete returns false.
 */
package com.lanteren.xs.android.core.database.model.algorithm.repository

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmSensor
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor

import java.sql.SQLException

import timber.log.Timber

class AlgorithmRepository(private val algorithmDao: Dao<Algorithm, Int> = lanterenXS.getInstance().dbHelper.algorithmDao, private val algorithmSensorDao: Dao<AlgorithmSensor, Int> = lanterenXS.getInstance().dbHelper.algorithmSensorDao) {

    fun deleteAlgorithmAndSensorConnection(oldAlg: Algorithm): Boolean {
        try {
            // Link rows are matched on algorithm_id against the algorithm's flowNodeId. Each link
            // is deleted before the algorithm itself, with no transaction, so a failure partway
            // leaves the links already removed and returns false.
            for (algorithmSensor in algorithmSensorDao.queryForEq("algorithm_id", oldAlg.flowNodeId)) {
                Timber.e("Deleted algorithm connection from ${algorithmSensor.sensor} and Algorithm ${algorithmSensor.algorithm}")
                algorithmSensorDao.delete(algorithmSensor)
            }
            algorithmDao.delete(oldAlg)
            return true
        } catch (e: SQLException) {
            return false
        }
    }


    fun queryForAll(): MutableList<Algorithm> {
        try {
            return this.algorithmDao.queryForAll()
        } catch (e: SQLException) {
            return mutableListOf()
        }
    }

    fun queryForAllAlgorithmsWithSensor(sensor: LanterenSensor): MutableList<Algorithm> {
        try {
            val sensorQueryBuilder: QueryBuilder<AlgorithmSensor, Int> = algorithmSensorDao.queryBuilder()
            // sensor_id is compared with the sensor's MAC address, not with a numeric id.
            sensorQueryBuilder.where().eq("sensor_id", sensor.getSensorMac())
            val algQueryBuilder = algorithmDao.queryBuilder()
            // The join keeps only algorithms that have a link row for this sensor.
            return algQueryBuilder.join(sensorQueryBuilder).query()
        } catch (e: SQLException) {
            return mutableListOf()
        }
    }

    fun queryForId(id: Int): Algorithm? {
        return try {
            this.algorithmDao.queryForId(id)
        } catch (e: SQLException) {
            // A database error returns a new Algorithm, while an id with no row returns null, so
            // callers must handle both.
            Algorithm()
        }
    }

}
