/*
 * Shows a long toast when a form widget lacks Android permissions declared on its class's
 * ItemFormatAnnotation. init calls hasPermissions, which gets the list from
 * getPermissionsOfItemFormat and checks it with the injected permissionUtil.
 */
package com.lanteren.xs.android.core.forms

import android.content.Context
import android.widget.Toast
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.PermissionUtil
import org.javarosa.form.api.FormEntryPrompt
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.raltalor.collect.android.logic.IFormController

abstract class ItemFormat(
        context: Context?,
        p: FormEntryPrompt?,
        formController: IFormController?
) : QuestionWidget(context, p, formController), KoinComponent {
    protected val TAG: String = javaClass.simpleName

    // resolved from the component's own scope if it has one, otherwise from the root scope
    val permissionUtil: PermissionUtil by inject()

    open fun getPermissionsOfItemFormat(): List<String> {
        // The annotation is read from the runtime subclass, so a subclass without it yields an
        // empty list and hasPermissions returns true.
        val ama: ItemFormatAnnotation? = javaClass.getAnnotation(ItemFormatAnnotation::class.java)
        return if (ama?.androidPermissions.isNullOrEmpty()) {
            ArrayList()
        } else {
            // The !! holds because a non-empty permission array implies ama is non-null.
            ama!!.androidPermissions.toList()
        }
    }

    open fun hasPermissions(): Boolean {
        val permissions: List<String> = getPermissionsOfItemFormat()
        if (permissions.isNotEmpty()) {
            if (!permissionUtil.hasPermissions(permissions, context))
                return false
        }
        return true
    }

    override fun init() {
        super.init();
        // The check runs only after super.init has completed.
        if (!hasPermissions())
            lanterenXS.getInstance().showToast("You invoked a used Permission! We need that Permission to guarantee the Function of the study.", Toast.LENGTH_LONG)
        //show Toast.
    }
}
