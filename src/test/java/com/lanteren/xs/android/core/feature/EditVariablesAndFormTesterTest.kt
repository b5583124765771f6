package com.lanteren.xs.android.core.feature

import android.content.Intent
import android.net.Uri
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.feature.editvariables.EditVariablesActivity
import com.lanteren.xs.android.core.feature.formtester.FormTesterActivity
import com.lanteren.xs.android.core.sampling.variables.Variables
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.raltalor.collect.android.provider.FormsProviderAPI
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditVariablesAndFormTesterTest {

    /** The researcher's tools: a variable is changed in the editor, which shows each new value; the form tester opens a study form. */
    @Test
    fun editsAVariableAndTestsAForm() {
        Screens.track()
        val app = Screens.prepareStudy()
        Robolectric.buildActivity(EditVariablesActivity::class.java).setup()
        Screens.click("SamplingDay")
        Screens.input("3")
        Screens.click(app.getString(R.string.ok))
        assertEquals("3", Variables.getInstance().get("SamplingDay").value)
        // the plan changes it meanwhile: the editor shows the new value
        Variables.getInstance().get("SamplingDay").value = "4"
        val shown = Screens.texts()
        assertEquals("4", shown[shown.indexOf("SamplingDay") + 1])

        // The form's provider URI, as coupling stores it once the form is downloaded
        val formUri = Uri.withAppendedPath(FormsProviderAPI.FormsColumns.CONTENT_URI, "1").toString()
        val form = app.dbHelper.formDao.queryForAll().single()
        form.uri = formUri
        app.dbHelper.formDao.update(form)
        val tester = Robolectric.buildActivity(FormTesterActivity::class.java).setup().get()
        Screens.click("Mood")
        val edit = shadowOf(tester).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, edit.action)
        assertEquals(formUri, edit.dataString)
    }
}
