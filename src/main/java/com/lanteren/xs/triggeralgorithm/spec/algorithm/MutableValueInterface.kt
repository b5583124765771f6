package com.lanteren.xs.triggeralgorithm.spec.algorithm

/**
 * String key-value store an algorithm uses to read and persist named values.
 */
interface MutableValueInterface {

    /**
     * Receives the value of the attribute with the [name]. If the name is not known, the interface should return "".
     */
    fun getMutableValue(name: String): String?

    /**
     * Changes the attribute with [name] to hold the new [value].
     */
    fun setMutableValue(name: String, value: String?)

}
