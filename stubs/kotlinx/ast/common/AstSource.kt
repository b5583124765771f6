// Stand-in for kotlinx.ast (served by no reachable registry): the source text handed to the parser.
package kotlinx.ast.common

/**
 * Only String exists here.
 */
sealed class AstSource {
    abstract val content: kotlin.String

    class String(val description: kotlin.String, override val content: kotlin.String) : AstSource()
}
