// Stand-in for kotlinx.ast (served by no reachable registry): parses Kotlin with the PSI of
// org.jetbrains.kotlin:kotlin-compiler-embeddable and gives the file's package header and declarations.
package kotlinx.ast.grammar.kotlin.target.antlr.kotlin

import kotlinx.ast.common.AstSource
import kotlinx.ast.common.ast.Ast
import kotlinx.ast.common.ast.DefaultAstNode
import kotlinx.ast.common.ast.DefaultAstTerminal
import kotlinx.ast.common.klass.KlassAnnotation
import kotlinx.ast.common.klass.KlassDeclaration
import kotlinx.ast.common.klass.KlassIdentifier
import kotlinx.ast.common.klass.KlassInheritance
import kotlinx.ast.common.klass.KlassString
import kotlinx.ast.common.klass.StringComponentAstExpression
import kotlinx.ast.common.klass.StringComponentAstNodeExpression
import kotlinx.ast.common.klass.StringComponentEscape
import kotlinx.ast.common.klass.StringComponentRaw
import kotlinx.ast.grammar.kotlin.common.summary.PackageHeader
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment
import org.jetbrains.kotlin.com.intellij.lang.ASTNode
import org.jetbrains.kotlin.com.intellij.openapi.util.Disposer
import org.jetbrains.kotlin.com.intellij.psi.PsiComment
import org.jetbrains.kotlin.com.intellij.psi.PsiWhiteSpace
import org.jetbrains.kotlin.config.CommonConfigurationKeys
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtBlockStringTemplateEntry
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtEscapeStringTemplateEntry
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtNullableType
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtStringTemplateEntry
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtTypeReference
import org.jetbrains.kotlin.psi.KtUserType

object KotlinGrammarAntlrKotlinParser {
    private val psi by lazy {
        val configuration = CompilerConfiguration()
        configuration.put(CommonConfigurationKeys.MESSAGE_COLLECTOR_KEY, MessageCollector.NONE)
        val environment = KotlinCoreEnvironment.createForProduction(
            Disposer.newDisposable(), configuration, EnvironmentConfigFiles.JVM_CONFIG_FILES
        )
        KtPsiFactory(environment.project, false)
    }

    /** The file as a node holding its package header and top-level declarations. */
    fun parseKotlinFile(source: AstSource): Ast {
        // Unlike kotlinx.ast, whose parseKotlinFile gives the raw grammar tree that summary() then
        // turns into declarations, this stub builds summary-style nodes straight from the
        // compiler's PSI. The result holds only the package header and the declarations; imports
        // and everything else in the file are left out.
        val file = synchronized(this) { psi.createFile(source.content.replace("\r\n", "\n")) }
        val packageHeader = PackageHeader(file.packageFqName.pathSegments().map { KlassIdentifier(it.asString()) })
        return DefaultAstNode("kotlinFile", listOf(packageHeader) + file.declarations.map(::declaration))
    }

    private fun declaration(d: KtDeclaration): KlassDeclaration = KlassDeclaration(
        keyword = when (d) {
            is KtProperty -> d.valOrVarKeyword.text
            is KtNamedFunction -> "fun"
            is KtClass -> if (d.isInterface()) "interface" else "class"
            is KtObjectDeclaration -> "object"
            else -> d.node.elementType.toString()
        },
        identifier = d.name?.let { KlassIdentifier(it) },
        type = (d as? KtProperty)?.typeReference?.let { listOf(type(it)) } ?: emptyList(),
        annotations = d.annotationEntries.map(::annotation),
        inheritance = (d as? KtClassOrObject)?.superTypeListEntries.orEmpty()
            .mapNotNull { entry -> entry.typeReference?.let { KlassInheritance(type(it)) } },
        expressions = (d as? KtClassOrObject)?.body
            ?.let { listOf(DefaultAstNode("classBody", it.declarations.map(::declaration))) }
            ?: listOfNotNull((d as? KtProperty)?.initializer?.node?.let(::ast)),
    )

    /** The type's name as written, without its package, type arguments or '?'. */
    private fun type(reference: KtTypeReference): KlassIdentifier {
        var element = reference.typeElement
        while (element is KtNullableType) element = element.innerType
        return KlassIdentifier((element as? KtUserType)?.referencedName ?: reference.text)
    }

    private fun annotation(entry: KtAnnotationEntry) = KlassAnnotation(
        listOf(KlassIdentifier(entry.shortName?.asString() ?: entry.typeReference?.text.orEmpty())),
        entry.valueArguments.map {
            KlassDeclaration(
                "argument", it.getArgumentName()?.asName?.asString()?.let(::KlassIdentifier), emptyList(),
                emptyList(), emptyList(), listOfNotNull(it.getArgumentExpression()?.node?.let(::ast))
            )
        },
    )

    /** An expression as nodes and terminals; string literals become [KlassString]s. */
    private fun ast(node: ASTNode): Ast {
        val psi = node.psi
        if (psi is KtStringTemplateExpression) return KlassString(psi.entries.map(::component))
        val children = node.getChildren(null).filter { it.psi !is PsiWhiteSpace && it.psi !is PsiComment }
        if (children.isEmpty()) return DefaultAstTerminal(node.elementType.toString(), node.text)
        return DefaultAstNode(node.elementType.toString(), children.map(::ast))
    }

    private fun component(entry: KtStringTemplateEntry) = when (entry) {
        is KtEscapeStringTemplateEntry -> StringComponentEscape(entry.text)
        is KtBlockStringTemplateEntry -> StringComponentAstNodeExpression(ast(entry.node))
        else -> entry.expression?.let { StringComponentAstExpression(ast(it.node)) } ?: StringComponentRaw(entry.text)
    }
}
