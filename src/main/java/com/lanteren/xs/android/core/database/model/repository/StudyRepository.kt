package com.lanteren.xs.android.core.database.model.repository

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.Study
import java.sql.SQLException
import timber.log.Timber

class StudyRepository(
    private val studyDao: Dao<Study, Int> =
        lanterenXS.getInstance().dbHelper.studyDao
) {

    fun getAmountOfUnreadMessages(): Int {
        return try {
            studyDao.firstOrNull()?.unreadMessages ?: 0
        } catch (e: SQLException) {
            0
        }
    }

    fun getCurrentStudy(): Study? {
        return try {
            val allStudies = studyDao.queryForAll()
            allStudies.firstOrNull()
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
            null
        }
    }

    fun increaseUnisensFileId() {
        val study = getCurrentStudy()
        study?.unisensFileId = study?.unisensFileId?.inc() ?: return
        try {
            studyDao.update(study)
        } catch (e: SQLException) {
            Timber.log(Log.ERROR, e)
        }
    }

    fun setAmountOfUnreadMessages(amount: Int) {
        try {
            val currentStudy: Study? = studyDao.queryForAll().firstOrNull()
            currentStudy?.unreadMessages = amount
            studyDao.update(currentStudy)
        } catch (e: SQLException) {

        }
    }
}
