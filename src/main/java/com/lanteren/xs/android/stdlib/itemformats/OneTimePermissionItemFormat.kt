/*
 * Gates a subclass's UI behind its runtime permissions. On API 23 and later, init calls
 * initWithPermissions only when hasPermissions() is true. Otherwise it shows a card that, when
 * tapped, asks the activity to request the missing permissions. Below API 23, permissions are
 * granted at install, so initWithPermissions runs directly.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.Manifest
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.utils.AndroidVersionUtil

import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController

/**
 * This ItemFormat displays a [CardView] prompting the user to grant the permissions of the item format
 * if they are missing. Otherwise [initWithPermissions] is called directly.
 */
abstract class OneTimePermissionItemFormat(context: Context?, prompt: FormEntryPrompt?, fc: IFormController?) : ItemFormat(context, prompt, fc) {
    override fun init() {
        super.init()
        if (AndroidVersionUtil.isEqualOrHigher(23)) {
            if (hasPermissions()) {
                initWithPermissions()
            } else {
                // Requires the context to be a FormEntryActivity; any other context throws
                // ClassCastException during init, before any tap.
                val activity = context as FormEntryActivity
                // Background location is left out of the requested permissions
                val permissions = permissionUtil.removeLanterenPermissions(getPermissionsOfItemFormat().toTypedArray())
                        .filter { s: String -> s != Manifest.permission.ACCESS_BACKGROUND_LOCATION }
                val layout = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val cardviewPermission = layout.inflate(R.layout.button_cardview, null) as CardView
                val title = cardviewPermission.findViewById<TextView>(R.id.cardviewTitle)!!
                title.text = title.context.getString(R.string.request_permission_text)
                cardviewPermission.setOnClickListener { v: View? ->
                    activity.requestPermissions(permissions.toTypedArray(), 12)
                }
                // Clears earlier children so repeated init calls do not stack cards.
                removeAllViews()
                addView(cardviewPermission)
            }
        } else {
            initWithPermissions()
        }
    }

    /**
     * Subclasses build their real UI here; it is reached from init only.
     */
    abstract fun initWithPermissions()
}
