// Stand-in for kotlinx.ast (served by no reachable registry): the nodes of a parsed Kotlin file.
package kotlinx.ast.common.ast

interface Ast {
    val description: String
}

open class DefaultAstNode(override val description: String, val children: List<Ast>) : Ast

class DefaultAstTerminal(override val description: String, val text: String) : Ast
