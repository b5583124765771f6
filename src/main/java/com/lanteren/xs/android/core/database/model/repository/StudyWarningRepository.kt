/*
 * Stores, deletes and looks up study warnings through an ORMLite DAO keyed by warning type, so
 * each type has at most one stored warning. Create-or-update logs SQL errors and swallows them,
 * while delete and lookup pass them to the caller.
 */
package com.lanteren.xs.android.core.database.model.repository

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StudyWarning
import java.sql.SQLException
import timber.log.Timber

class StudyWarningRepository(
    private val studyWarningDao: Dao<StudyWarning, StudyWarning.WarningType> =
        lanterenXS.getInstance().dbHelper.warningDao
) {
    fun createOrUpdate(studyWarning: StudyWarning) {
        try {
            studyWarningDao.createOrUpdate(studyWarning)
        } catch (e: SQLException) {
            Timber.e("Can't parse warnings!")
        }
    }

    @Throws(SQLException::class)
    fun deleteWarning(studyWarning: StudyWarning) {
        studyWarningDao.delete(studyWarning)
    }

    fun getStudyWarningForType(warningType: StudyWarning.WarningType): StudyWarning? {
        // queryForFirst gives null when no warning of this type is stored.
        return studyWarningDao.queryBuilder().where().eq("warningType", warningType).queryForFirst()
    }
}
