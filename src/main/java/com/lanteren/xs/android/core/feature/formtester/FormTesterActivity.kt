/*
 * Shows the form tester screen and opens a chosen form by its URI. The ViewModel factory reads the
 * forms from the database helper when the ViewModel is first created, turning each form into a
 * FormData. The Compose screen gets the ViewModel and two callbacks: one passes back presses to
 * the dispatcher, the other starts an ACTION_EDIT intent for the selected form.
 */
package com.lanteren.xs.android.core.feature.formtester

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import org.koin.core.component.KoinComponent

open class FormTesterActivity : ComponentActivity(), KoinComponent {

    private val viewModel: FormTesterViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * The factory ignores modelClass and always builds a FormTesterViewModel, so the cast
             * is unchecked.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val databaseHelper = getFromDatabaseScope(StudyDatabaseHelper::class.java)

                with(databaseHelper) {
                    val properties = formPropertyDao
                    // forms with id -1 are skipped
                    val forms = formDao.filter { it.id != -1 }.map {
                        // Each form's properties are loaded and passed to getName to get its
                        // display name.
                        val meta = it.getProperties(properties)
                        FormData(it.getName(meta), it.uri)
                    }

                    return FormTesterViewModel(forms) as T
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            LanterenComposeTheme {
                // startFormActivity receives a FormData and opens its URI in a new task, with the
                // "save" extra set to false.
                FormTesterScreen(viewModel, onBackPressed = {
                    onBackPressedDispatcher.onBackPressed()
                }, startFormActivity = {
                    val intent = Intent(Intent.ACTION_EDIT, Uri.parse(it.uri))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("save", false)
                    startActivity(intent)
                })
            }
        }
    }
}
