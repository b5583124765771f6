/*
 * Reads and writes the variables that belong to an algorithm through one ORMLite DAO, selecting
 * rows by the algorithm_id column. Every method logs a SQLException and returns a fallback instead
 * of throwing: false, an empty list or a new AlgorithmVariable. Deleting reuses the lookup method,
 * so the rows removed are exactly those the lookup returns.
 */
package com.lanteren.xs.android.core.database.model.algorithm.repository

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable

import java.sql.SQLException

import timber.log.Timber

class AlgorithmVariableRepository(private val algorithmVariablesDao: Dao<AlgorithmVariable, Int> = lanterenXS.getInstance().dbHelper.algorithmVariablesDao) {

    fun deleteVariablesForAlgorithmId(id: Int): Boolean {
        return try {
            // If this lookup fails, it logs the error itself and returns an empty list, and that
            // empty list is then passed to the delete.
            val algorithmVariablesForAlgorithmId = getAlgorithmVariablesForAlgorithmId(id)
            algorithmVariablesDao.delete(algorithmVariablesForAlgorithmId)
            true
        } catch (e: SQLException) {
            Timber.e(e)
            false
        }

    }

    fun getAlgorithmVariablesForAlgorithmId(id: Int): MutableList<AlgorithmVariable> {
        return try {
            this.algorithmVariablesDao
                    .queryBuilder()
                    .where()
                    .eq("algorithm_id", id)
                    .query()
        } catch (e: SQLException) {
            Timber.e(e)
            mutableListOf()
        }
    }

    /**
     * Applies the same algorithm_id filter as the lookup above, and also keeps only rows whose
     * charUUID column is not null.
     */
    fun getAlgorithmVariablesWithUUIDForAlgorithmId(id: Int): MutableList<AlgorithmVariable> {
        return try {
            this.algorithmVariablesDao
                    .queryBuilder()
                    .where()
                    .eq("algorithm_id", id)
                    .and()
                    .isNotNull("charUUID")
                    .query()
        } catch (e: SQLException) {
            Timber.e(e)
            mutableListOf()
        }
    }

    fun queryForAll(): List<AlgorithmVariable> {
        return try {
            this.algorithmVariablesDao.queryForAll()
        } catch (e: SQLException) {
            Timber.e(e)
            ArrayList()
        }
    }

    /**
     * An id with no row returns null, but a database error returns a new AlgorithmVariable, so
     * callers must check for both.
     */
    fun queryForId(id: Int): AlgorithmVariable? {
        return try {
            this.algorithmVariablesDao.queryForId(id)
        } catch (e: SQLException) {
            Timber.e(e)
            AlgorithmVariable()
        }
    }

    fun saveVariables(values : Collection<AlgorithmVariable>): Boolean {
        return try {
            // Each variable is inserted or updated on its own, with no transaction, so an
            // exception partway leaves the earlier ones saved and returns false.
            values.forEach{algorithmVariablesDao.createOrUpdate(it)}
            true
        } catch (e: SQLException) {
            Timber.e(e)
            false
        }
    }

}
