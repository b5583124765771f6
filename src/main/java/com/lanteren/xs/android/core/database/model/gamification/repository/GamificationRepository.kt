/*
 * Reads and writes gamification score entries, levels and streaks through three ORMLite DAOs.
 * Score lookups take the latest entry by id or by timestamp, and the level is the stored band that
 * contains that score. The current streak is found by testing stored thresholds, largest first,
 * against the newest form events. Each method logs SQL errors and returns a fallback instead of
 * throwing.
 */
package com.lanteren.xs.android.core.database.model.gamification.repository

import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel
import com.lanteren.xs.android.core.database.model.gamification.GamificationScoreEntry
import com.lanteren.xs.android.core.database.model.gamification.GamificationStreak
import com.lanteren.xs.android.core.gamification.GamificationController
import timber.log.Timber
import java.sql.SQLException

class GamificationRepository @Throws(SQLException::class)
/**
 * The DAOs default to those of the application's database helper, and other DAOs can be passed in.
 */
constructor(private val scoreEntryDao: Dao<GamificationScoreEntry, Int> = lanterenXS.getInstance().dbHelper.scoreEntryDao,
            private var levelDao: Dao<GamificationLevel, Int> = lanterenXS.getInstance().dbHelper.levelDao,
            private val streakDao: Dao<GamificationStreak, Int> = lanterenXS.getInstance().dbHelper.streakDao) {

    /**
     * Checks if consecutiveFormCompleteCount forms are FormCompleted-Actions
     */
    private fun queryConsecutiveCount(consecutiveFormCompleteCount: Int): Boolean {
        // Fetches at most consecutiveFormCompleteCount of the newest FORM_COMPLETED or
        // ALARM_OR_FORM_NOT_COMPLETED entries, ignoring other events, then sorts them by event
        // ordinal.
        try {
            val next = scoreEntryDao.queryBuilder()
                    .orderBy("id", false)
                    .limit(consecutiveFormCompleteCount.toLong())
                    .where()
                    .eq("event", GamificationController.GamificationEvent.FORM_COMPLETED).or()
                    .eq("event", GamificationController.GamificationEvent.ALARM_OR_FORM_NOT_COMPLETED)
                    .query()
            // highest event ordinal first
            next.sortWith { o1, o2 -> o2.event!!.ordinal.compareTo(o1.event!!.ordinal) }
            // Passes only when exactly the requested number came back and the first entry after
            // the sort is FORM_COMPLETED; with 4 requested and 3 stored, it fails.
            return if (next.isEmpty()) {
                false
            } else next.size == consecutiveFormCompleteCount && next[0].event == GamificationController.GamificationEvent.FORM_COMPLETED
        } catch (sqlException: SQLException) {
            Timber.e(sqlException)
        }

        return false
    }

    /**
     * Returns true only when a new row was inserted; an update to an existing id, or an SQL error,
     * gives false.
     */
    fun createGamificationScoreEvent(entry: GamificationScoreEntry): Boolean {
        try {
            val createOrUpdateStatus = scoreEntryDao.createOrUpdate(entry)
            return createOrUpdateStatus.isCreated
        } catch (e: SQLException) {
            Timber.e(e)
        }

        return false
    }

    /**
     * Returns score of the LAST entry (or 0 if no entry is available)
     */
    fun getActualScore(): Int {
        try {
            // The highest id is the most recent insert, so this reads the running total after the
            // latest event; no entry or a null score gives 0.
            val entry = scoreEntryDao.queryBuilder()
                    .orderBy("id", false)
                    .queryForFirst()
            if (entry != null && entry.currentScore != null) {
                return entry.currentScore!!
            }
        } catch (sqlException: SQLException) {
            Timber.e(sqlException)
        }

        return 0
    }

    fun getCurrentLevel(): GamificationLevel {
        return getLevel(getActualScore())
    }

    /**
     * Returns the highest streak achieved
     */
    fun getCurrentStreak(): GamificationStreak? {
        try {
            // Loads, in ascending order, only the streaks whose threshold is at most the total
            // number of score entries.
            val next = streakDao
                    .queryBuilder()
                    .orderBy("consecutiveFormCompleteCount", true)
                    .where()
                    .le("consecutiveFormCompleteCount", scoreEntryDao.countOf())
                    .query()
            // Walks from the end so the largest threshold is tried first; with thresholds 3, 5 and
            // 10 and 7 entries, 5 is tried before 3, and 10 is never loaded.
            val listIterator = next.listIterator(next.size)
            while (listIterator.hasPrevious()) {
                val streak = listIterator.previous()
                if (queryConsecutiveCount(streak.consecutiveFormCompleteCount!!)) {
                    return streak
                }
            }
        } catch (sqlException: SQLException) {
            Timber.e(sqlException)
        }

        return null
    }

    /**
     * Returns level according to score. If no level for score is available the only level (set default) will be used.
     *
     * @param score
     * @return Level
     */
    fun getLevel(score: Int): GamificationLevel {
        try {
            // Both limits are inclusive; if bands overlap, whichever matching row the query
            // returns first wins.
            val next = levelDao
                    .queryBuilder()
                    .where()
                    .le("lowerLevelLimit", score)
                    .and()
                    .ge("upperLevelLimit", score)
                    .queryForFirst()
            next?.let { return it }
        } catch (sqlException: SQLException) {
            Timber.e(sqlException)
        }

        // Fallback band from 0 to Int.MAX_VALUE; it is not saved, so its id stays null.
        return GamificationLevel("Only Level", 0, Integer.MAX_VALUE)
    }

    /**
     * get old score
     *
     * @return score
     */
    fun getOldScoreFrom(timeInMs: Long): Int {
        try {
            // Takes the newest entry at or before timeInMs by timestamp, which gives the score as
            // it stood then, or 0 if there is none.
            val entry = scoreEntryDao.queryBuilder()
                    .orderBy("timestamp", false)
                    .where()
                    .le("timestamp", timeInMs)
                    .queryForFirst()
            if (entry != null && entry.currentScore != null) {
                return entry.currentScore!!
            }
        } catch (sqlException: SQLException) {
            Timber.e(sqlException)
        }

        return 0
    }

    fun getStreakMultiplier(): Float {
        val currentStreak = getCurrentStreak()
        // Falls back to 1f when no streak is reached or its multiplier is null.
        return if (currentStreak != null && currentStreak.multiplier != null) {
            currentStreak.multiplier!!
        } else {
            1f
        }
    }

    fun saveLevelList(levelCollection: Collection<GamificationLevel>): Boolean {
        try {
            // Deletes all stored levels first so the table then holds only the given collection;
            // an empty collection leaves it empty and returns true.
            levelDao.delete(levelDao.queryForAll())
            for (bean in levelCollection) {
                levelDao.createOrUpdate(bean)
            }
            return true
        } catch (e: SQLException) {
            Timber.e(e)
        }

        return false
    }

    fun saveStreakList(streakCollection: Collection<GamificationStreak>): Boolean {
        try {
            // Same replace-all pattern as saveLevelList, applied to streaks.
            streakDao.delete(streakDao.queryForAll())
            for (streak in streakCollection) {
                streakDao.createOrUpdate(streak)
            }
            return true
        } catch (e: SQLException) {
            Timber.e(e)
        }

        return false
    }


}
