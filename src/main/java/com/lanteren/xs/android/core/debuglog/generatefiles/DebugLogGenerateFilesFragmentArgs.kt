/*
 * Holds the single required navigation argument, issueDescription, and converts it to and from a
 * Bundle or a SavedStateHandle under the key "issueDescription". Both factory functions throw
 * IllegalArgumentException when the key is missing or its value is null. Any instance they return
 * therefore always carries a non-null description. The fragment reads it with fromBundle in
 * onResume.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DebugLogGenerateFilesFragmentArgs(
    val issueDescription: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("issueDescription", this.issueDescription)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["issueDescription"] = this.issueDescription
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DebugLogGenerateFilesFragmentArgs {
            // Sets the class loader before reading, so any parcelled values in the bundle are read
            // with this class's loader.
            bundle.classLoader = DebugLogGenerateFilesFragmentArgs::class.java.classLoader
            val __issueDescription : String?
            if (bundle.containsKey("issueDescription")) {
                __issueDescription = bundle.getString("issueDescription")
                if (__issueDescription == null) {
                    throw IllegalArgumentException("Argument \"issueDescription\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"issueDescription\" is missing and does not have an android:defaultValue")
            }
            return DebugLogGenerateFilesFragmentArgs(__issueDescription)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                DebugLogGenerateFilesFragmentArgs {
            val __issueDescription : String?
            if (savedStateHandle.contains("issueDescription")) {
                // The declared type String? makes this read a nullable String, so a null stored
                // under the key reaches the check below.
                __issueDescription = savedStateHandle["issueDescription"]
                if (__issueDescription == null) {
                    throw IllegalArgumentException("Argument \"issueDescription\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"issueDescription\" is missing and does not have an android:defaultValue")
            }
            return DebugLogGenerateFilesFragmentArgs(__issueDescription)
        }
    }
}
