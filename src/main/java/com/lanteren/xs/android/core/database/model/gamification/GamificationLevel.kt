/*
 * Persisted ORMLite entity for one named score band between a lower and an upper limit, with value
 * equality over its id, name and both limits.
 */
package com.lanteren.xs.android.core.database.model.gamification

import com.j256.ormlite.field.DatabaseField

class GamificationLevel(@DatabaseField var name: String? = null,
                        @DatabaseField var lowerLevelLimit: Int? = null,
                        @DatabaseField var upperLevelLimit: Int? = null) {
    @DatabaseField(generatedId = true)
    var id: Int? = null

    /**
     * Levels are equal only when class, id, name and both limits all match, with null matching
     * null, so an unsaved level (id null) never equals its saved row.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val level = other as GamificationLevel?
        if (id != level!!.id) return false
        if (name != level.name) return false
        if (lowerLevelLimit != level.lowerLevelLimit) return false
        return if (upperLevelLimit != null) upperLevelLimit == level.upperLevelLimit else level.upperLevelLimit == null

    }

    /**
     * Combines the same four fields as equals, counting null as 0, so equal levels hash alike.
     */
    override fun hashCode(): Int {
        var result = if (id != null) id!!.hashCode() else 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + if (lowerLevelLimit != null) lowerLevelLimit!!.hashCode() else 0
        result = 31 * result + if (upperLevelLimit != null) upperLevelLimit!!.hashCode() else 0
        return result
    }
}
