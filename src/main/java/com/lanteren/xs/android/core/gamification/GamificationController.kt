package com.lanteren.xs.android.core.gamification

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel
import com.lanteren.xs.android.core.database.model.gamification.GamificationScoreEntry
import com.lanteren.xs.android.core.database.model.gamification.GamificationStreak
import com.lanteren.xs.android.core.database.model.gamification.repository.GamificationRepository

import java.lang.reflect.Type

import kotlin.math.roundToInt

import org.joda.time.DateTime

class GamificationController {

        private val repository: GamificationRepository
        private val gson: Gson
        private val streakType: Type
        private val levelType: Type

    enum class GamificationEvent {
        FORM_COMPLETED, ALARM_OR_FORM_NOT_COMPLETED, CUSTOM_SCORE_MODIFICATION
    }

    /**
     * Records a change of the `score`; a positive change is multiplied by the streak multiplier
     *
     * @param scoreToAddOrRemove The score amount to be added or subtracted
     */
    private fun alterScore(event: GamificationEvent, scoreToAddOrRemove: Int) {
        // Only gains are scaled. For example, 10 points with a multiplier of 1.5 become 15 and
        // losses stay unscaled. roundToInt rounds a half away from zero, so 2.5 becomes 3.
        var scoreToAddOrRemove: Int = scoreToAddOrRemove
        if (scoreToAddOrRemove > 0) { //If the score increases
            //apply the multiplier
            scoreToAddOrRemove = (scoreToAddOrRemove * streakMultiplier).roundToInt()
        }
        // The entry stores both the applied delta and the resulting total. score is read from the
        // repository before this entry is written.
        val newScore: Int = score + scoreToAddOrRemove
        repository.createGamificationScoreEvent(
            GamificationScoreEntry(
                DateTime.now().millis,
                event,
                scoreToAddOrRemove,
                newScore
            )
        )
    }

    /**
     * Returns the score multiplier depending on the `streak`
     *
     * @return Multiplier for the score on positive events
     */
    private val streakMultiplier: Float
        get() = repository.getStreakMultiplier()


    /**
     * Alters the `score` and checks whether a new level was reached
     *
     * @param scoreDelta The amount to the `score` can be added or subtracted.
     * @return true if the new score lies in a higher level than before
     */
    fun alterScoreAndCheckLevelUp(gamificationEvent: GamificationEvent, scoreDelta: Int): Boolean {
        // The level is looked up before and after the change, so the result reflects only this
        // event's effect.
        val currentLevel: GamificationLevel = getLevel(score)
        alterScore(gamificationEvent, scoreDelta)
        val nextLevel: GamificationLevel = getLevel(score)

        // A level-up means the new level starts at or above the old level's upper limit. For
        // example, old level 0–100 and new level 100–200 gives true. A drop, or staying in the
        // same level, gives false. Both limits must be non-null or this throws.
        return currentLevel.upperLevelLimit!! <= nextLevel.lowerLevelLimit!!
    }

    /**
     * Returns the actual `streak`
     *
     * @return The actual `streak`
     */
    fun getCurrentStreak(): GamificationStreak? {
        return repository.getCurrentStreak()
    }

    /**
     * Returns the actual `score`
     *
     * @return The actual `score`
     */
    val score: Int
        get() = repository.getActualScore()

    /**
     * Return the current level based on the `score` value.
     *
     * @return the current level based on the `score` value.
     */
    fun getCurrentLevel(): GamificationLevel {
        return repository.getCurrentLevel()
    }

    /**
     * Returns the level that the user is located at the parameter given score
     *
     * @param score The score to be checked
     * @return Level that correspond to the given score
     */
    fun getLevel(score: Int): GamificationLevel {
        return repository.getLevel(score)
    }

    /**
     * Get the total score as it stood at the given time.
     *
     * @param time Time in milliseconds
     * @return : The score of the last entry at or before that time, 0 if none precedes it.
     */
    fun getScoreAt(time: Long): Int {
        return repository.getOldScoreFrom(time)
    }

    /**
     * Deserializes the given information into a list of GamificationStreak and creates the associated entity
     *
     * @param streaks : Serialized string of the list of GamificationStreak
     */
    fun setStreaks(streaks: String) {
        // Gson returns null for empty or "null" JSON. Null and empty lists leave the stored
        // streaks unchanged.
        val gamificationStreaks: Collection<GamificationStreak>? =
            gson.fromJson(streaks, streakType)

        if (gamificationStreaks != null && !gamificationStreaks.isEmpty()) {
            repository.saveStreakList(gamificationStreaks)
        }
    }

    /**
     * Deserializes the given information into a list of GamificationLevel and creates the associated entity
     *
     * @param level : Serialized string of the list of GamificationLevels
     */
    fun setLevel(level: String) {
        val gamificationLevels: Collection<GamificationLevel>? =
            gson.fromJson(level, levelType)

        if (gamificationLevels != null && !gamificationLevels.isEmpty()) {
            // Parses the JSON a second time. The list saved is a fresh copy of the one checked
            // above.
            repository.saveLevelList(gson.fromJson<Collection<GamificationLevel>>(level, levelType))
        }
    }

    init {
        repository = GamificationRepository()
        gson = Gson()
        // Anonymous TypeToken subclasses keep the generic element type, so Gson builds
        // GamificationStreak and GamificationLevel objects instead of maps.
        streakType = object : TypeToken<Collection<GamificationStreak>>() {}.getType()
        levelType = object : TypeToken<Collection<GamificationLevel>>() {}.getType()
    }
}
