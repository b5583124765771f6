/*
 * Adds an extension that rebuilds the text of a Kotlin string literal node by joining its pieces
 * in order.
 */
@file:JvmName("KotlinParserKt")

package com.lanteren.xs.android.annotations.Parser.Sampling

import kotlinx.ast.common.klass.KlassString
import kotlinx.ast.common.klass.StringComponent
import kotlinx.ast.common.klass.StringComponentAstExpression
import kotlinx.ast.common.klass.StringComponentAstNodeExpression
import kotlinx.ast.common.klass.StringComponentEscape
import kotlinx.ast.common.klass.StringComponentRaw

fun KlassString.getRawString(): String {
    fun rawStringComponentText(it: StringComponent): CharSequence {
        return when (it) {
            is StringComponentRaw -> it.string
            is StringComponentEscape -> it.escape
            is StringComponentAstExpression -> throw IllegalArgumentException()
            is StringComponentAstNodeExpression -> throw IllegalArgumentException()
        }
    }
    // Raw text and escape sequences are appended as stored. An embedded expression component
    // throws IllegalArgumentException, so only strings without template expressions can be
    // converted.
    return children.joinToString("") { rawStringComponentText(it) }
}
