// Stand-in for kotlinx.ast (served by no reachable registry): the summary of Kotlin declarations.
package kotlinx.ast.common.klass

import kotlinx.ast.common.ast.Ast
import kotlinx.ast.common.ast.DefaultAstNode

class KlassIdentifier(val identifier: String)

/** The identifier's parts joined with dots, e.g. a package name. */
fun List<KlassIdentifier>.identifierName(): String = joinToString(".") { it.identifier }

class KlassInheritance(val type: KlassIdentifier)

class KlassAnnotation(val identifier: List<KlassIdentifier>, val arguments: List<KlassDeclaration>)

/**
 * A class, object, function, property or annotation argument; [expressions] hold a class's "classBody", a
 * property's initializer or an argument's value.
 */
class KlassDeclaration(
    val keyword: String,
    val identifier: KlassIdentifier?,
    val type: List<KlassIdentifier>,
    val annotations: List<KlassAnnotation>,
    val inheritance: List<KlassInheritance>,
    val expressions: List<Ast>,
) : DefaultAstNode("KlassDeclaration", expressions)

/** A string literal, as its parts are written. */
class KlassString(val children: List<StringComponent>) : Ast {
    override val description = "KlassString"
}

sealed class StringComponent

class StringComponentRaw(val string: String) : StringComponent()

class StringComponentEscape(val escape: String) : StringComponent()

class StringComponentAstExpression(val expression: Ast) : StringComponent()

class StringComponentAstNodeExpression(val expression: Ast) : StringComponent()
