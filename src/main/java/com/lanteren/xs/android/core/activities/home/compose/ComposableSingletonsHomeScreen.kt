/*
 * Holds ready-made composable lambdas that each render one home screen element with fixed sample
 * data. The elements are an alarm card, a form card, a warning card, two button groups and a
 * sensor list. Every lambda is a separate val on a singleton object, so each is created once. None
 * of them reads or shares state with the others, and every callback passed in is an empty lambda.
 */
package com.lanteren.xs.android.core.activities.home.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.lanteren.xs.android.core.activities.home.viewmodel.SensorData
import com.lanteren.xs.android.core.activities.home.viewmodel.SensorDataMap
import com.lanteren.xs.android.core.activities.home.viewmodel.StudyWarningData
import com.lanteren.xs.android.core.activities.home.viewmodel.SubjectTriggerButtonData
import com.lanteren.xs.android.core.ui.expandableview.adapter.SensorValueAdapter

// Sample content for the home screen composables.
object `ComposableSingletons$HomeScreenKt` {
    /**
     * The three empty lambdas make every card action a no-op, while "TEST", 15 and false are
     * passed positionally as fixed sample values.
     */
    internal val `lambda$_188716370`: @Composable () -> Unit = {
        AlarmCard(
            {},
            {},
            {},
            "TEST",
            15,
            false
        )
    }

    internal val `lambda$_1164982233`: @Composable () -> Unit = {
        FormCard({}, "New Form")
    }

    /**
     * A one-element list, so exactly one warning is supplied, and its action lambda is empty.
     */
    internal val `lambda$_402919693`: @Composable () -> Unit = {
        ExpandableWarningCard(
            listOf(
                StudyWarningData(
                    "Permissions revoken!",
                    "You have revoked permissions for the app. Please grant them again.",
                    {})
            ), true
        )
    }

    /**
     * Groups both buttons under an empty-string key and omits the second argument, unlike the next
     * sample, which uses "TEST" and passes true.
     */
    internal val `lambda$_1095397847`: @Composable () -> Unit = {
        Buttons(
            mapOf(
                "" to listOf(
                    SubjectTriggerButtonData("TEST", {}),
                    SubjectTriggerButtonData("TEST2", {}))
            )
        )
    }

    internal val `lambda$_746489790`: @Composable () -> Unit = {
        Column {
            Buttons(
                mapOf(
                    "TEST" to listOf(
                        SubjectTriggerButtonData("TEST", {}),
                        SubjectTriggerButtonData("TEST2", {}))
                ),
                true
            )
        }
    }

    internal val `lambda$_146696906`: @Composable () -> Unit = {
        Column {
            // Both SensorValue entries carry the same id 1 and differ only in label and value
            // text.
            val items = listOf(
                SensorValueAdapter.SensorValue(1, "Battery", "50 %"),
                SensorValueAdapter.SensorValue(1, "Movement Acc", "0.5")
            )
            // The map key repeats the SensorData name string, so the single entry is keyed by its
            // own sensor name.
            Sensors(
                SensorDataMap(
                    hashMapOf(
                        "Example Sensor 0815" to SensorData("Example Sensor 0815", true, true, 100, items)
                    )
                ),
                true
            )
        }
    }
}
