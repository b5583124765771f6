/*
 * ORMLite entity recording one gamification event with its timestamp, the score change it caused
 * and the running total afterwards.
 */
package com.lanteren.xs.android.core.database.model.gamification

import com.j256.ormlite.field.DatabaseField
import com.lanteren.xs.android.core.gamification.GamificationController

/**
 * Object to save each gamification action together with the resulting score
 */
class GamificationScoreEntry(@DatabaseField var timestamp: Long? = null,
                             @DatabaseField var event: GamificationController.GamificationEvent? = null,
                             @DatabaseField var deltaScore: Int? = null,
                             @DatabaseField var currentScore: Int? = null) {
    /**
     * Assigned by the database on insert; the repository treats the highest id as the latest
     * entry.
     */
    @DatabaseField(generatedId = true)
    var id: Int? = null
}
