/*
 * Persists a fixed location record through ORMLite, with id as the primary key and radius,
 * longitude and latitude declared as non-null columns. Equality and hashing are written by hand
 * over the same six fields, so equal objects always produce the same hash.
 */
package com.lanteren.xs.android.core.database.model

import com.j256.ormlite.field.DatabaseField

class StaticLocation {
    @DatabaseField(id = true)
    var id: Int? = null
    @DatabaseField
    var name: String? = null
    @DatabaseField
    var timeStamp: Long? = null
    @DatabaseField(canBeNull = false)
    var radius: Int? = null
    @DatabaseField(canBeNull = false)
    var longitude: Double? = null
    @DatabaseField(canBeNull = false)
    var latitude: Double? = null
    @DatabaseField
    var accuracy: Float? = null

    /**
     * Compares field by field with null-aware !=, so two null values count as equal. timeStamp is
     * not compared, so records that differ only in timestamp are equal. The exact runtime class
     * must match, so a subclass instance never equals a base one.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null || javaClass != obj.javaClass) {
            return false
        }
        val other = obj as StaticLocation
        if (id != other.id) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (radius != other.radius) {
            return false
        }
        if (longitude != other.longitude) {
            return false
        }
        if (latitude != other.latitude) {
            return false
        }
        if (accuracy != other.accuracy) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val prime = 31
        // Folds in the same fields as equals, in the same order, and a null field adds 0. For
        // example, all fields null gives 0.
        var result = id?.hashCode() ?: 0
        result = prime * result + (name?.hashCode() ?: 0)
        result = prime * result + (radius?.hashCode() ?: 0)
        result = prime * result + (longitude?.hashCode() ?: 0)
        result = prime * result + (latitude?.hashCode() ?: 0)
        result = prime * result + (accuracy?.hashCode() ?: 0)
        return result
    }
}
