// Stand-in for kotlinx.ast (served by no reachable registry): a file's package line.
package kotlinx.ast.grammar.kotlin.common.summary

import kotlinx.ast.common.ast.Ast
import kotlinx.ast.common.klass.KlassIdentifier

class PackageHeader(val identifier: List<KlassIdentifier>) : Ast {
    override val description = "PackageHeader"
}
