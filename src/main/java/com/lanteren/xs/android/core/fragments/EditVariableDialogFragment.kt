/*
 * Shows a non-cancelable alert for changing one variable. The message is the
 * dialog_change_variable_title text formatted with the variable name, and an edit field is
 * prefilled with the value. The caller sets the name, value and positiveDialogListener. Setting
 * these before the dialog exists only stores them for onCreateDialog and the show listener.
 * Setting them while it is showing also rewrites the visible message or field. OK hands the dialog
 * to positiveDialogListener and then dismisses it.
 */
package com.lanteren.xs.android.core.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanteren.xs.android.core.R

class EditVariableDialogFragment : RotatableDialogFragment() {
    var positiveDialogListener: ((dialog: DialogInterface) -> Unit)? = null
    private var variableName: String? = null
    private var variableValue: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val message = requireContext().getString(R.string.dialog_change_variable_title).format(variableName)


        val ad = AlertDialog.Builder(requireActivity(), com.lanteren.xs.android.core.R.style.AppCompatAlertDialogStyle).setMessage(message).setView(R.layout.dialog_edit_variables)
                .setPositiveButton(requireContext().getString(R.string.ok), positiveListener)
                .setCancelable(false).create()

        // The field comes from setView's layout, which is only found on the dialog once it is
        // shown, so the stored value is filled in here rather than at build time.
        ad.setOnShowListener { dialog: DialogInterface ->
            val textEditText = (dialog as AlertDialog).findViewById<EditText>(R.id.variable_value_edit_text)

            textEditText!!.setText(variableValue)
        }


        ad.setCanceledOnTouchOutside(true)

        return ad
    }


    /**
     * This is a property initializer, so it is set when the fragment is constructed, before
     * onCreateDialog passes it to the builder.
     */
    private val positiveListener = DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
        if (positiveDialogListener != null) {
            positiveDialogListener!!(dialog)
        }
        dialog.dismiss()
    }

    fun setVariableName(variableName: String?) {
        this.variableName = variableName
        // Before onCreateDialog has run, dialog is null and only the stored name changes.
        val d: Dialog? = dialog
        if (d != null && d.isShowing) {
            val message = requireContext().getString(R.string.dialog_change_variable_title).format(variableName)
            (d.findViewById<View>(android.R.id.message) as TextView).text = message
        }
    }

    fun setVariableValue(variableValue: String?) {
        this.variableValue = variableValue

        val d: Dialog? = dialog
        if (d != null && d.isShowing) {
            (d.findViewById<View>(R.id.variable_value_edit_text) as EditText).setText(variableValue)
        }
    }

}
