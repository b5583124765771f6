/*
 * Reads the retry behaviour from rows named autoUpload through an ORMLite DAO, which defaults to
 * the application's shared database helper when none is passed in. When several rows exist, the
 * most permissive value wins: Any ranks above Wlan, Wlan above None, and any other value lowest.
 * Errors of any kind are logged and give Any.
 */
package com.lanteren.xs.android.core.database.model.repository

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.FlowNodePropertyModel
import java.util.Collections
import timber.log.Timber

/**
 * Provides acces to the SQLLite Database
 */
class FlowNodePropertyRepository(
    private val flowNodePropertyDao: Dao<FlowNodePropertyModel, Int> =
        lanterenXS.getInstance().dbHelper.flowNodePropertyDao
) {

    /******** Flow Node Property  ********/

    /**
     * Returns the retry behaviour for potentially retry-able activities.
     * Values can be Any, Wlan or None
     */
    fun getRetryBehaviour(): String {
        try {
            val query = flowNodePropertyDao.queryBuilder().where().eq("name", "autoUpload").prepare()
            val list = flowNodePropertyDao.query(query)
            //sort values, sort list so that any is first, then Wlan last None
            Collections.sort(list, object : Comparator<FlowNodePropertyModel> {
                private fun getIntegerFromValue(value: String?): Int {
                    return when (value) {
                        "Any" -> 2
                        "Wlan" -> 1
                        "None" -> 0
                        else -> -1
                    }
                }

                override fun compare(
                    flowNodePropertyModel: FlowNodePropertyModel?,
                    t1: FlowNodePropertyModel?
                ): Int {
                    val integer1 = getIntegerFromValue(flowNodePropertyModel?.value)
                    val integer2 = getIntegerFromValue(t1?.value)
                    // Comparing integer2 to integer1 sorts in descending rank, so a list of None,
                    // Any, Wlan becomes Any, Wlan, None.
                    return integer2.compareTo(integer1)
                }
            })
            // An empty result or a null value on the first row gives Any; if every row holds an
            // unrecognised value, the first row's raw value is returned.
            return list.getOrNull(0)?.value ?: "Any"
        } catch (e: Exception) {
            Timber.e(e)
        }
        return "Any"
    }
}
