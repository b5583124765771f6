package com.lanteren.xs.triggeralgorithm.spec.annotation

/**
 * Boundaries for types:
 * - String = No boundaries
 * - Integer = "min,max" where the min and max is a integer value
 * - Double = "min,max" where the min and max is a Double value
 * - List = "elem1,elem2,elem3" where the elem are strings, which are values.
 * - Time = "unit, min, max" where the unit is in the list HOURS, MINUTES and SECONDS (not TimeUnit!); the min is an
 * integer as start value and max is the end value
 */
@Suppress("EnumEntryName")
enum class ParameterValueType {
    /**
     * Each entry sets how the boundary string of a parameter is read, as listed above. TIME takes
     * three comma-separated parts, the others at most two or a list.
     */
    STRING, INTEGER, DOUBLE, LIST, TIME
}
