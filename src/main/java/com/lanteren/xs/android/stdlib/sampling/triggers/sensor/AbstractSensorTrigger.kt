/*
 * Creates an algorithm object of the subclass's generic type argument and connects it to this flow
 * node. The constructor finds the algorithm class and builds a MutableValueInterface on top of the
 * global Variables store. init() then creates the algorithm and copies two sets of values into its
 * declared fields: this node's annotated properties and the stored algorithm variables. After that
 * it calls the algorithm's own init and registers the algorithm with the injected
 * AlgorithmContainer under the first sensor found for this node's id. destroy() removes that
 * registration.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import android.annotation.SuppressLint
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParameterValueType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.lang.reflect.ParameterizedType

abstract class AbstractSensorTrigger<T : AbstractAlgorithm> : FlowNode, KoinComponent {

    @JvmField
    protected var algorithm: T? = null
    /**
     * Reads return null for an unknown name; writes create a "String" variable with initial value
     * "0" if none exists, then overwrite its value.
     */
    protected var mutableValueInterface: MutableValueInterface
    val algorithmClass: Class<T>
    protected var lastTriggerName: String? = null
    protected var lastTriggerValue: String? = null
    private val algorithmContainer: AlgorithmContainer by inject()


    /**
     * The cast of genericSuperclass only works when the direct superclass is written with a
     * concrete class as its type argument; otherwise it throws ClassCastException during
     * construction.
     */
    @Suppress("UNCHECKED_CAST")
    constructor() : super() {
        mutableValueInterface = object : MutableValueInterface {
            override fun getMutableValue(name: String): String? {
                return Variables.getInstance().get(name)?.value
            }

            override fun setMutableValue(name: String, value: String?) {
                val variable = Variable.getOrCreateVariable(name, "String", "0")
                variable.value = value
            }
        }
        // The concrete algorithm type is taken from the subclass's generic argument
        algorithmClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }

    /**
     * Requires id and algorithm to be set. Variables with a charUUID are skipped, so only plain
     * parameters are copied into the algorithm here.
     */
    private fun setParameters() {
        for (algorithmVariable in algVarRepo
            .getAlgorithmVariablesForAlgorithmId(id!!)) {
            if (algorithmVariable.charUUID == null) {
                setField(algorithmVariable)
            }
        }
    }

    /**
     * Nothing is removed when no sensor is found for this id; algorithm!! throws if init never
     * created the algorithm.
     */
    override fun destroy() {
        sensorRepo.getFirstSensorForAlgorithmId(id!!)?.let {
            algorithmContainer.removeAlgorithm(
                it,
                algorithm!!
            )
        }
    }


    /**
     * Each access fetches the repository again from the database scope; it is not cached on the
     * node.
     */
    protected val algRepo: AlgorithmRepository
        get() = getFromDatabaseScope(AlgorithmRepository::class.java)

    protected val algVarRepo: AlgorithmVariableRepository
        get() = getFromDatabaseScope(AlgorithmVariableRepository::class.java)

    protected val sensorRepo: LanterenSensorRepository
        get() = getFromDatabaseScope(LanterenSensorRepository::class.java)


    /**
     * The order matters: a stored algorithm variable with the same name as an annotated property
     * overwrites it, algorithm.init() sees the final values, and registration comes last. Any
     * exception is rethrown wrapped in RuntimeException.
     */
    @SuppressLint("StringFormatMatches")
    override fun init() {
        try {
            algorithm = AbstractAlgorithm.instantiateAlgorithm(algorithmClass, mutableValueInterface)
            setStudyParameters()
            setParameters()
            algorithm!!.init()
            val algo = sensorRepo.getFirstSensorForAlgorithmId(id!!)
            algo?.let { algorithm!!.apply { algorithmContainer.addAlgorithm(algo, this) } }
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * getDeclaredField only looks at the algorithm's runtime class, not its superclasses. The text
     * is converted by type, e.g. INTEGER "42" becomes setInt(42) and DOUBLE "1.5" becomes
     * setDouble(1.5); unparsable text or a missing field is logged and skipped.
     */
    protected fun setField(
        variable: AlgorithmVariable
    ) {
        try {
            val field = algorithm!!::class.java.getDeclaredField(variable.variableName)
            field.isAccessible = true
            when (variable.type) {
                ParameterValueType.INTEGER -> field.setInt(
                    algorithm,
                    variable.variableValue.toInt()
                )
                ParameterValueType.STRING,
                ParameterValueType.TIME,
                -> field[algorithm] = variable.variableValue
                ParameterValueType.DOUBLE -> field.setDouble(
                    algorithm,
                    variable.variableValue.toDouble()
                )
                ParameterValueType.LIST -> TODO()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Only fields declared directly on this runtime class are scanned. Each annotated one is
     * passed by name to the algorithm field with the same name.
     */
    @Throws(IllegalAccessException::class)
    open fun setStudyParameters() {
        for (field in this.javaClass.declaredFields) {
            if (field.getAnnotation(FlowNodePropertyAnnotation::class.java) != null) {
                field.isAccessible = true
                val variableName = field.name

                setField(variableName, field[this])
            }
        }
    }

    /**
     * The value is assigned as is with no conversion, so a type mismatch or a missing field is
     * only logged.
     */
    protected fun setField(
        name: String,
        value: Any?
    ) {
        try {
            val field = algorithm!!::class.java.getDeclaredField(name)
            field.isAccessible = true
            field[algorithm] = value
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
