/*
 * Manages sensors and their links to algorithms through two ORMLite DAOs, one for the sensor table
 * and one for the link table, both defaulting to the application's database helper. Link rows name
 * a sensor in sensor_id by its MAC address. Removing a link also deletes the sensor once no link
 * row refers to that MAC, and deleteUnusedSensors applies the same rule to every stored sensor.
 * SQLException is caught and turned into false, an empty list or a new LanterenSensor.
 */
package com.lanteren.xs.android.core.database.model.algorithm.repository

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmSensor
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor

import java.sql.SQLException

import timber.log.Timber

class LanterenSensorRepository(private val lanterenSensorDao: Dao<LanterenSensor, Int> = lanterenXS.getInstance().dbHelper.lanterenSensorDao, private val algorithmSensorDao: Dao<AlgorithmSensor, Int> = lanterenXS.getInstance().dbHelper.algorithmSensorDao) {


    fun deleteSensorAndAlgorithmConnection(algId: Int, sensor: LanterenSensor): Boolean {
        Timber.e("Deleted algorithm connection from $sensor and algID: $algId")
        try {
            // Fetches the first link row matching both the algorithm id and the sensor's MAC. If
            // none exists, nothing is deleted at this step.
            val algSensor: AlgorithmSensor? = this.algorithmSensorDao
                    .queryBuilder()
                    .where()
                    .eq("algorithm_id", algId)
                    .and()
                    .eq("sensor_id", sensor.getSensorMac())
                    .queryForFirst()
            algSensor?.let {
                algorithmSensorDao.delete(it)
            }
            // After the link is removed, the links still left for this MAC are read again. If none
            // remain, the sensor row is deleted. For example, a sensor linked to algorithms 3 and
            // 5 survives being unlinked from 3 and is deleted when it is unlinked from 5.
            val queryBuilderUnused: MutableList<AlgorithmSensor> = this.algorithmSensorDao.queryBuilder().where().eq("sensor_id", sensor.getSensorMac()).query()
            if (queryBuilderUnused.size == 0) {
                lanterenSensorDao.delete(sensor)
            }
            return true
        } catch (e: SQLException) {
            Timber.e(e)
            return false
        }

    }

    fun deleteUnusedSensors(): Boolean {
        return try {
            // Runs one link query per stored sensor and deletes each sensor that has zero link
            // rows for its MAC. An exception stops the sweep and returns false, and deletions
            // already made stay in place.
            for (lanterenSensor in this.lanterenSensorDao.queryForAll()) {
                if (algorithmSensorDao.queryForEq("sensor_id", lanterenSensor.getSensorMac()).size == 0) {
                    Timber.e("Deleted unused sensor $lanterenSensor")
                    this.lanterenSensorDao.delete(lanterenSensor)
                }
            }
            true
        } catch (e: SQLException) {
            false
        }

    }

    fun getFirstSensorForAlgorithmId(algId: Int): LanterenSensor? {
        return try {
            val sensorQueryBuilder = this.lanterenSensorDao.queryBuilder()
            val algorithmSensorQueryBuilder = this.algorithmSensorDao.queryBuilder()
            // The link query selects only sensor_id and filters on the algorithm id. The join then
            // returns one sensor that has such a link, or null if there is none.
            algorithmSensorQueryBuilder.selectColumns("sensor_id").where().eq("algorithm_id", algId)
            sensorQueryBuilder.join(algorithmSensorQueryBuilder).queryForFirst()
        } catch (e: SQLException) {
            // A database error returns a new empty LanterenSensor; no matching link returns null.
            LanterenSensor()
        }

    }

    fun getSensorByMacAddress(macAddress: String): LanterenSensor? {
        return try {
            // No sensor with this MAC gives null.
            this.lanterenSensorDao.queryForEq("sensorMac", macAddress).firstOrNull()
        } catch (e: SQLException) {
            LanterenSensor()
        }
    }

    /**
     * @return [LanterenSensor] entries in the [SQLiteDatabase] with the attribute [LanterenSensor.shouldConnect] set to `true`
     */
    @Suppress("unused")
    fun queryForAllConnectable(): List<LanterenSensor> {
        return try {
            this.lanterenSensorDao
                    .queryBuilder()
                    .where()
                    .eq("shouldConnect", true)
                    .query()
        } catch (e: SQLException) {
            ArrayList()
        }
    }

    /**
     * @return list of all sensors from database
     */
    fun queryForAll(): MutableList<LanterenSensor> {
        return try {
            this.lanterenSensorDao.queryForAll()
        } catch (e: SQLException) {
            mutableListOf()
        }
    }

    fun saveSensor(lanterenSensor: LanterenSensor, algorithm: Algorithm?): Boolean {
        return try {
            lanterenSensorDao.createOrUpdate(lanterenSensor)
            // The sensor is saved before the link built from it and the given algorithm. If saving
            // the link fails, the sensor stays saved and false is returned. A null algorithm is
            // passed to the link unchanged.
            val algorithmSensor = AlgorithmSensor(algorithm, lanterenSensor)
            algorithmSensorDao.createOrUpdate(algorithmSensor)
            true
        } catch (e: SQLException) {
            false
        }
    }

    fun updateSensor(lanterenSensor: LanterenSensor): Boolean {
        return try {
            // Only the sensor row is written; its link rows are left as they are.
            lanterenSensorDao.createOrUpdate(lanterenSensor)
            true
        } catch (e: SQLException) {
            false
        }
    }

}
