/*
 * Defines a tag whose equality, hash and ordering use only the name lowercased with Locale.ROOT
 * and ignore isChecked, so ("Work", true) equals ("work", false).
 */
package com.lanteren.xs.android.core.ui

import java.util.Locale

data class LanterenTag(val name: String, val isChecked: Boolean) : Comparable<LanterenTag> {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val tag = other as LanterenTag
        if (name.lowercase(Locale.ROOT) != tag.name.lowercase(Locale.ROOT)) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same lowercased name that equals compares, so equal tags always share a hash
        // code.
        return name.lowercase(Locale.ROOT).hashCode()
    }

    override fun compareTo(other: LanterenTag): Int {
        return compareValues(name.lowercase(Locale.ROOT), other.name.lowercase(Locale.ROOT))
    }
}
