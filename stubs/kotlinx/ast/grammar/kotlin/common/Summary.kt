// Stand-in for kotlinx.ast (served by no reachable registry): the summary of parsed files.
package kotlinx.ast.grammar.kotlin.common

import kotlinx.ast.common.AstResult
import kotlinx.ast.common.ast.Ast
import kotlinx.ast.common.ast.DefaultAstNode

/** The package header and top-level declarations of each parsed file; raw trees are never attached here. */
fun List<Ast>.summary(attachRawAst: Boolean): AstResult<List<Ast>> =
    AstResult(flatMap { (it as? DefaultAstNode)?.children ?: listOf(it) })
