/*
 * Rebuilds a string literal's text by joining its raw and escape components in order, with nothing
 * between them.
 */
package com.lanteren.xs.android.annotations.Parser

import kotlinx.ast.common.klass.KlassString
import kotlinx.ast.common.klass.StringComponentAstExpression
import kotlinx.ast.common.klass.StringComponentAstNodeExpression
import kotlinx.ast.common.klass.StringComponentEscape
import kotlinx.ast.common.klass.StringComponentRaw

val KlassString.rawString : String
    get() {
        return children.joinToString ("") {
            // Expression components cannot be turned into plain text, so a literal that contains
            // one throws IllegalArgumentException.
            when(it){
                is StringComponentRaw -> it.string
                is StringComponentEscape -> it.escape
                is StringComponentAstExpression -> throw  IllegalArgumentException()
                is StringComponentAstNodeExpression -> throw  IllegalArgumentException()
            }
        }
    }
