// Stand-in for kotlinx.ast (served by no reachable registry): walking a tree of Ast nodes.
package kotlinx.ast.common

import kotlinx.ast.common.ast.Ast
import kotlinx.ast.common.ast.DefaultAstNode
import kotlinx.ast.common.ast.DefaultAstTerminal

/** The nodes of this list with the given description. */
fun List<Ast>.filter(description: String): List<Ast> = filter { it.description == description }

/** Every terminal (token) below this node, in source order; strings are nodes of their own, not terminals. */
fun Ast.flattenTerminal(): List<DefaultAstTerminal> = when (this) {
    is DefaultAstTerminal -> listOf(this)
    is DefaultAstNode -> children.flatMap { it.flattenTerminal() }
    else -> emptyList()
}

/** The outcome of a summary. */
class AstResult<T>(private val value: T) {
    /**
     * Always succeeds here; a kotlinx.ast result can also hold parse failures.
     */
    fun get(): T = value
}
