/*
 * Finds a form's display name by taking the value of the first property named displayName. It
 * returns an empty string when no property matches or when an SQLException is caught and logged.
 */
@file:JvmName("FormTesterViewModelKt")

package com.lanteren.xs.android.core.feature.formtester

import android.util.Log
import com.lanteren.xs.android.core.database.model.Form
import com.lanteren.xs.android.core.database.model.FormProperty
import java.sql.SQLException
import timber.log.Timber

fun Form.getName(properties: List<FormProperty>): String {
    try {
        for (property in properties) {
            if (property.name == "displayName") {
                return property.value
            }
        }
    } catch (e: SQLException) {
        Timber.log(Log.ERROR, e)
    }
    return ""
}
