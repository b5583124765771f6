/*
 * Builds one input per algorithm variable inside this LinearLayout, lets the user edit them, and
 * reads them back as new AlgorithmVariable objects. buildAlgorithmUI must run first: it stores the
 * variables, inflates a text field or a spinner for each, and fills validationObservables with one
 * Boolean stream per variable. Each input carries its variable name as tag, which
 * collectAlgorithmValues later uses to find it again. enableInput toggles the built inputs, and
 * TIME fields take their value from a time picker dialog instead of typing.
 */
package com.lanteren.xs.android.core.informedconsent.views

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanteren.movisensgattlib.attributes.EnumSensorLocation
import com.lanteren.movisensgattlib.attributes.SensorLocation
import com.lanteren.smartgattlib.attributes.EnumGender
import com.lanteren.smartgattlib.attributes.Gender
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParameterValueType
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import com.jakewharton.rxbinding4.widget.itemSelections
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

internal class AlgorithmParameterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set by buildAlgorithmUI and read by collectAlgorithmValues, which throws on the null check
     * if no build has happened yet.
     */
    private var variables: List<AlgorithmVariable>? = null
    /**
     * Holds exactly one stream per built variable, in the order of the variables; each emits
     * whether that input currently holds an acceptable value.
     */
    val validationObservables = ArrayList<Observable<Boolean>>()
    /**
     * Parses and formats TIME values as 24-hour hour and minute, for example "07:05".
     */
    private val simpleDateFormat = SimpleDateFormat("HH:mm")

    /**
     * Participant-defined parameters get a text field with id i and only a non-empty check; the
     * stored value becomes the start text.
     */
    private fun buildUiForParticipantDefinedParameter (inflater: LayoutInflater, i: Int, variable: AlgorithmVariable) {
        val textInputEditLayout = getTextInputLayout(inflater, i, variable)
        textInputEditLayout.editText!!.setText(variable.variableValue)
        // RxBinding's textChanges emits the current text on subscription, so a subscriber gets a
        // validation result before any edit.
        validationObservables.add(
            textInputEditLayout.editText!!.textChanges().map {
                validateParticipantDefinedValue(variable, textInputEditLayout, it)
            }
        )
        addView(textInputEditLayout)
    }

    private fun buildUiForSensorValue(
        inflater: LayoutInflater,
        i: Int,
        variable: AlgorithmVariable
    ) {
        // Gender and sensor location are chosen from a fixed enum list in a spinner; any other
        // characteristic falls back to a typed field checked by
        // SensorValueInstantiationValidateRule.
        if (variable.charUUID == Gender.CHARACTERISTIC.uuid || variable.charUUID == SensorLocation.CHARACTERISTIC.uuid) {
            val coupleSensorSpinner =
                inflater.inflate(R.layout.couple_sensor_spinner, null) as ConstraintLayout
            val coupleSpinner = coupleSensorSpinner.findViewById<Spinner>(R.id.couple_sensor_spinner)!!
            coupleSensorSpinner.findViewById<TextView>(R.id.couple_sensor_spinner_descr)!!.text =
                variable.description

            setUpSpinner(i, coupleSpinner, variable)

            // Spinner choices are never rejected: each selection maps to true.
            validationObservables.add(
                coupleSpinner.itemSelections().map { true }.subscribeOn(AndroidSchedulers.mainThread())
            )

            addView(coupleSensorSpinner)
        } else {
            // Offsetting ids by 100 keeps sensor inputs apart from participant ones: the variable
            // at index 2 gets id 102 here but 2 as a participant field, and ids stay distinct
            // while there are fewer than 100 variables.
            val textInputEditLayout = getTextInputLayout(inflater, i + 100, variable)
            val textInput = textInputEditLayout.editText

            validationObservables.add(
                textInput!!.textChanges().map {
                    validateSensorValue(variable, textInputEditLayout, it)
                }
            )

            textInput.setText(variable.variableValue ?: "")

            addView(textInputEditLayout)
        }
    }

    fun buildAlgorithmUI(variables: List<AlgorithmVariable>) {

        this.variables = variables
        // Inputs and streams from an earlier build are dropped, so only the inputs built now are
        // shown, read and validated.
        removeAllViews()
        validationObservables.clear()

        val inflater = LayoutInflater.from(context)
        for (i in variables.indices) {
            val variable = variables[i]

            if (variable.charUUID == null) {
                buildUiForParticipantDefinedParameter(inflater, i, variable)
            } else {
                buildUiForSensorValue(inflater, i, variable)
            }
        }
        // An empty variable list leaves no children, so the whole view is hidden instead of
        // showing an empty block.
        if (childCount == 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }


    /**
     * The tag lets collectAlgorithmValues find the spinner by variable name. Both adapters drop
     * the last enum entry, so that entry can never be chosen.
     */
    private fun setUpSpinner(i: Int, coupleSpinner: Spinner, algVar: AlgorithmVariable) {
        coupleSpinner.tag = algVar.variableName
        if (algVar.charUUID == Gender.CHARACTERISTIC.uuid) {
            val gender = EnumGender.values().toList()

            coupleSpinner.adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                gender.subList(0, gender.size - 1)
            )

            if (algVar.variableValue != null) {
                // The stored number is used directly as the gender position; a non-numeric stored
                // value makes toInt throw NumberFormatException.
                coupleSpinner.setSelection(algVar.variableValue!!.toInt())
            }

        } else {
            val location = EnumSensorLocation.values().toList()

            coupleSpinner.adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                location.subList(0, location.size - 1)
            )
            if (algVar.variableValue != null) {
                // For sensor location the stored number is shifted by one: a stored "3" selects
                // position 2.
                coupleSpinner.setSelection(algVar.variableValue!!.toInt() - 1)
            }
        }
        // Same id scheme as the typed sensor fields, index plus 100.
        coupleSpinner.id = i + 100
    }


    /**
     * Only emptiness is checked; the error text names the variable and is cleared as soon as any
     * text is present.
     */
    private fun validateParticipantDefinedValue(
        variable: AlgorithmVariable,
        layout: TextInputLayout,
        charSequence: CharSequence?
    ): Boolean {
        return if (charSequence.isNullOrEmpty()) {
            layout.error = String.format(context.getString(R.string.sensor_value_null), variable.variableName)
            false
        } else {
            layout.error = null
            true
        }
    }

    private fun validateSensorValue(
        variable: AlgorithmVariable,
        textInputLayout: TextInputLayout,
        charSequence: CharSequence?,
    ): Boolean {
        // A fresh rule is built on every text change; its errorMessage is read only after validate
        // has rejected the value.
        val validate = SensorValueInstantiationValidateRule(variable)

        return if (charSequence.isNullOrEmpty()) {
            textInputLayout.error = String.format(context.getString(R.string.sensor_value_null), variable.variableName)
            false
        } else if (!validate.validate(charSequence.toString())) {
                textInputLayout.error = validate.errorMessage
                false
            } else {
                textInputLayout.error = null
                true
            }
    }

    /**
     * Reads back every stored variable in the same order and returns new AlgorithmVariable objects
     * bound to algorithm, copying name, description, type and characteristic but taking the value
     * from the input.
     */
    fun collectAlgorithmValues(algorithm: Algorithm): List<AlgorithmVariable> {
        val algorithmVariableList = ArrayList<AlgorithmVariable>()
        for (variable in variables!!) {
            // findViewWithTag returns the first match, so two variables with the same name would
            // both read the first input.
            val view = findViewWithTag<View>(variable.variableName)
            val s = when {
                view is TextInputEditText -> {
                    view.text!!.toString()
                }
                // The stored string is the selected enum's value field, not its spinner position;
                // a missing view or one of another kind yields an empty string.
                variable.charUUID != null && view is Spinner -> {
                    if (variable.charUUID == SensorLocation.CHARACTERISTIC.uuid) {
                        (view.selectedItem as EnumSensorLocation).value.toString()
                    } else if (variable.charUUID == Gender.CHARACTERISTIC.uuid) {
                        (view.selectedItem as EnumGender).value.toString()
                    } else {
                        ""
                    }
                }
                else -> {
                    ""
                }
            }
            algorithmVariableList.add(
                AlgorithmVariable(
                    variable.variableName,
                    variable.description,
                    s,
                    variable.type,
                    variable.charUUID,
                    algorithm
                )
            )
        }
        return algorithmVariableList
    }

    /**
     * Only the direct children and their own children are toggled; views nested deeper are not
     * touched by this method.
     */
    fun enableInput (enabled: Boolean) {
        for (i in 0 until  this.childCount) {
            this.getChildAt(i).isEnabled = enabled
            val child = getChildAt(i)
            if (child is ViewGroup) {
                for (j in 0 until child.childCount) {
                    val subChild = child.getChildAt(j)
                    subChild.isEnabled = enabled
                }
            }

        }
    }

    /**
     * Inflated without a parent. The edit text gets the variable name as tag and i as id; the
     * input type follows the parameter type, and other types keep the layout's default.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun getTextInputLayout(inflater: LayoutInflater, i: Int, variable: AlgorithmVariable): TextInputLayout {
        val textInputEditLayout =
            inflater.inflate(R.layout.couple_sensor_edit_text, null) as TextInputLayout

        textInputEditLayout.hint = variable.description
        textInputEditLayout.editText?.apply {
            tag = variable.variableName
            id = i
            when (variable.type) {
                ParameterValueType.INTEGER ->
                    this.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED or
                            InputType.TYPE_NUMBER_VARIATION_NORMAL// Integer & Long
                ParameterValueType.DOUBLE ->
                    this.inputType = InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_DECIMAL or
                            InputType.TYPE_NUMBER_VARIATION_NORMAL //Double or Float
                // TIME fields open a 24-hour TimePickerDialog on touch down. Returning true
                // consumes every touch, so the field's own touch handling never runs.
                ParameterValueType.TIME ->
                    this.setOnTouchListener { v, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                var timeToShow = Calendar.getInstance()
                                try {
                                    // The dialog starts from variable.variableValue as captured
                                    // when the field was built, not from the text now shown in the
                                    // field.
                                    timeToShow.time = simpleDateFormat.parse(variable.variableValue ?: "")
                                } catch (e: ParseException) {
                                    // a missing or unparsable value keeps the current time
                                }
                                TimePickerDialog(
                                    v.context,
                                    { _, hourOfDay, minute ->
                                        timeToShow = Calendar.getInstance().also {
                                            it.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                            it.set(Calendar.MINUTE, minute)
                                        }
                                        this.setText(simpleDateFormat.format(timeToShow.time))
                                    }, timeToShow[Calendar.HOUR_OF_DAY],
                                    timeToShow[Calendar.MINUTE], true
                                ).show()
                            }
                        }
                        true
                    }
                else -> Unit
            }
        }

        return textInputEditLayout
    }
}
