package com.lanteren.xs.android.core.database.model.gamification

import com.j256.ormlite.field.DatabaseField

/**
 * Class which defines each streak level.
 *
 * "multiplier"                     Defines the reward given to this streak
 * "consecutiveFormCompleteCount"   Defines the minimal number of consecutive "FormCompleted-Actions" to reach this streak level;
 *                                  a streak is interrupted by an "ALARM_OR_FORM_NOT_COMPLETED" action
 */
class GamificationStreak(@DatabaseField var name: String? = null,
                         @DatabaseField var multiplier: Float? = null,
                         @DatabaseField var consecutiveFormCompleteCount: Int? = null) {
    /**
     * Assigned on insert; saveStreakList drops all rows, so ids change whenever the list is saved
     * again.
     */
    @DatabaseField(generatedId = true)
    var id: Int? = null
}
