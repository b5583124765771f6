/*
 * Reads and writes the accepted flag on the first informed-consent row the DAO returns. Both
 * methods use only that first row: with an empty table the flag reads as false, and setting it
 * does nothing because no row is created. SQL errors are logged rather than thrown.
 */
package com.lanteren.xs.android.core.database.model.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.InformedConsent
import java.sql.SQLException
import timber.log.Timber

class InformedConsentRepository(
    private val informedConsentDao: Dao<InformedConsent, Int> =
        lanterenXS.getInstance().dbHelper.informedConsentDao
) {
    fun isInformedConsentAccepted(): Boolean {
        try {
            return informedConsentDao.queryForAll().firstOrNull()?.accepted ?: false
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
        return false
    }

    fun setInformedConsent(accepted: Boolean) {
        try {
            val model = informedConsentDao.queryForAll().firstOrNull()
            model?.let {
                it.accepted = accepted
                informedConsentDao.update(it)
            }
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }
}
