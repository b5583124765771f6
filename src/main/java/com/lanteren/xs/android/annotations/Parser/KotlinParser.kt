/*
 * Turns the text of one Kotlin source file into a JavaParser CompilationUnit so it can be handled
 * like Java code. parseKotlinFile builds an AST summary with kotlinx.ast, reads the package name
 * and hands the summary to getClassDeclaration. That method then calls parseAnnotations,
 * parseInheritance and parseMembers to fill in the Java class. Only the flow-node and item-format
 * annotations, and the properties that carry their property annotations, are carried over. Parent
 * types are found by searching the folder held by Code2Spec for a file with the same base name.
 */
package com.lanteren.xs.android.annotations.Parser

import com.github.javaparser.JavaParser
import com.github.javaparser.ast.CompilationUnit
import com.github.javaparser.ast.PackageDeclaration
import com.github.javaparser.ast.body.BodyDeclaration
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration
import com.github.javaparser.ast.body.FieldDeclaration
import com.github.javaparser.ast.body.VariableDeclarator
import com.github.javaparser.ast.body.VariableDeclaratorId
import com.github.javaparser.ast.expr.MemberValuePair
import com.github.javaparser.ast.expr.NameExpr
import com.github.javaparser.ast.expr.NormalAnnotationExpr
import com.github.javaparser.ast.expr.StringLiteralExpr
import com.github.javaparser.ast.type.ClassOrInterfaceType
import com.github.javaparser.ast.type.ReferenceType
import com.github.javaparser.ast.type.Type
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Modifier
import java.util.regex.Pattern
import kotlinx.ast.common.AstSource
import kotlinx.ast.common.ast.Ast
import kotlinx.ast.common.ast.DefaultAstNode
import kotlinx.ast.common.filter
import kotlinx.ast.common.flattenTerminal
import kotlinx.ast.common.klass.KlassAnnotation
import kotlinx.ast.common.klass.KlassDeclaration
import kotlinx.ast.common.klass.KlassString
import kotlinx.ast.common.klass.identifierName
import kotlinx.ast.grammar.kotlin.common.summary.PackageHeader
import kotlinx.ast.grammar.kotlin.common.summary
import kotlinx.ast.grammar.kotlin.target.antlr.kotlin.KotlinGrammarAntlrKotlinParser

class KotlinParser {
    companion object {
        @JvmStatic
        fun parseKotlinFile(kotlinFile: String): CompilationUnit {
            val result = KotlinGrammarAntlrKotlinParser.parseKotlinFile(AstSource.String("", kotlinFile))
            val summary = listOf(result).summary(false).get()
            // first() throws NoSuchElementException when the source has no package header, so a
            // file without a package line cannot be converted.
            val packageName = summary.filterIsInstance<PackageHeader>().first().identifier.identifierName()
            val classDeclaration = getClassDeclaration(summary)

            // When no class is found, the unit has the package but no types, and no imports are
            // ever copied.
            val compilationUnit = CompilationUnit(
                PackageDeclaration(NameExpr(packageName)),
                mutableListOf(),
                listOf(classDeclaration).filterNotNull()
            )
            return compilationUnit
        }


        @Throws(Exception::class)
        private fun findFileInFolder(folder: File, name: String): File? {
            folder.listFiles().forEach { file ->
                if (file.isDirectory) {
                    findFileInFolder(file, name)?.run {
                        return this
                    }
                } else {
                    // compare the file name without its extension
                    if (name == file.absoluteFile.name.split(Pattern.quote(".").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]) {
                        return file
                    }

                }
            }
            return null
        }

        private fun getClassDeclaration(result: List<Ast>): ClassOrInterfaceDeclaration? {
            // Only the first declaration with keyword "class" is used; later classes, objects and
            // interfaces in the file are ignored, and if there is none the result is null.
            val declaration = result.filterIsInstance<KlassDeclaration>().firstOrNull { it.keyword == "class" } ?: return null
            val annotations =
                declaration.annotations.filter { it.identifier.identifierName() == FlowNodeAnnotation::class.simpleName || it.identifier.identifierName() == ItemFormatAnnotation::class.simpleName }
            val parsedAnnotations = parseAnnotations(annotations)
            // The members list from parseInheritance is always empty, so after addAll it holds
            // only the annotated fields.
            val (parent, members) = parseInheritance(declaration)
            val fields = parseMembers(declaration)
            members.addAll(fields)

            // The result is a public class (false means not an interface) with no type parameters
            // or implemented types, and every parent goes into the extends list; a class without a
            // name makes the !! throw.
            return ClassOrInterfaceDeclaration(
                Modifier.PUBLIC,
                parsedAnnotations,
                false,
                declaration.identifier!!.identifier,
                emptyList(),
                parent,
                emptyList(),
                members
            )
        }

        @Throws(Exception::class)
        private fun getFileFromParent(name: String): File? {
            // The source folder given to Code2Spec holds every source set.
            return findFileInFolder(Code2Spec.folder, name)
        }

        /**
         * Only Int is mapped, to Integer; every other name is kept as written, so "Long" stays
         * "Long".
         */
        private fun getJavaTypeFromKotlinString(name :String) : Type {
            if(name == "Int") return ReferenceType(ClassOrInterfaceType("Integer"))
            return ReferenceType(ClassOrInterfaceType(name))

        }

        private fun parseAnnotationArguments(arguments: List<KlassDeclaration>): List<MemberValuePair> =
            arguments.map {
                // For visibility only the last token counts: an argument whose last token is HIGH
                // becomes the string "Level.HIGH".
                if (it.identifier?.identifier == "visibility") {
                    MemberValuePair(
                        it.identifier!!.identifier,
                        StringLiteralExpr("Level." + it.flattenTerminal().last().text)
                    )
                } else if (it.flattenTerminal().any { it.text != "+" }) {
                    // Joins the text of every terminal token of the argument with nothing between
                    // them.
                    val value = it.flattenTerminal().joinToString("", "", "") { it.text }
                    MemberValuePair(
                        it.identifier!!.identifier,
                        StringLiteralExpr(value)

                    )
                } else {
                    // Concatenates the rawString of each string literal found by strings, in
                    // source order.
                    MemberValuePair(
                        it.identifier!!.identifier,
                        StringLiteralExpr(strings(it).joinToString("") { it.rawString })
                    )
                }
            }

        // The string literals below a value, in order: one literal, or the literals added up with "+".
        private fun strings(ast: Ast): List<KlassString> =
            if (ast is KlassString) listOf(ast) else (ast as? DefaultAstNode)?.children.orEmpty().flatMap { strings(it) }

        /**
         * Builds one annotation expression per input annotation, keeping their order; an empty
         * list gives an empty result.
         */
        private fun parseAnnotations(annotations: List<KlassAnnotation>): List<NormalAnnotationExpr> {
            val result: MutableList<NormalAnnotationExpr> = mutableListOf()
            annotations
                .forEach {
                    result += NormalAnnotationExpr(
                        NameExpr(it.identifier.identifierName()),
                        parseAnnotationArguments(it.arguments)
                    )
                }
            return result
        }

        private fun parseInheritance(classDeclaration: KlassDeclaration): Pair<MutableList<ClassOrInterfaceType>, MutableList<BodyDeclaration>> {
            val bodyDeclarations = mutableListOf<BodyDeclaration>()
            val parentClasses = mutableListOf<ClassOrInterfaceType>()

            // Each supertype name is looked up as a file under the source folder, and supertypes
            // with no matching file are dropped without notice.
            val parents =  classDeclaration.inheritance.mapNotNull {
                //try to find parents in stdlib
                val result = getFileFromParent(it.type.identifier)
                result
            }
            parents.forEach {
                val fileName = it.name
                if(fileName.contains(".java")){
                    // A Java parent file is parsed and then closed by use, and each of its
                    // top-level types gets the new type node as its parentNode.
                    val cu = FileInputStream(it).use { JavaParser.parse(it) }
                    // The type name is the file name up to the first dot, so "Base.java" gives
                    // Base.
                    val javaClass = fileName.split(".").first()
                    val classOrInterfaceType = ClassOrInterfaceType(javaClass)
                    cu.types.forEach { it.parentNode = classOrInterfaceType }
                    parentClasses += classOrInterfaceType
                }else{
                    // Non-Java files get the same name-before-first-dot type but are not parsed.
                    val javaClass = fileName.split(".").first()
                    parentClasses += ClassOrInterfaceType(javaClass)
                }
            }


            // bodyDeclarations is never filled here; getClassDeclaration adds the fields to it.
            return Pair(parentClasses, bodyDeclarations)
        }

        private fun parseMembers(classDeclaration: KlassDeclaration): Collection<BodyDeclaration> {
            // Only direct children of the first classBody node are scanned, so properties of
            // nested classes or companion objects are skipped, and a class with no body gives an
            // empty list.
            return classDeclaration.expressions.filter("classBody").filterIsInstance<DefaultAstNode>().firstOrNull()
                ?.children?.filterIsInstance<KlassDeclaration>()?.filter { it.keyword == "val" || it.keyword == "var" }
                ?.filter { it.annotations.map { it.identifier.identifierName() }.any { it == FlowNodePropertyAnnotation::class.simpleName || it == ItemFormatPropertyAnnotation::class.simpleName} }
                ?.map {
                    val annotations =
                        parseAnnotations(it.annotations.filter { it.identifier.identifierName() == FlowNodePropertyAnnotation::class.simpleName ||  it.identifier.identifierName() == ItemFormatPropertyAnnotation::class.simpleName})
                    // The field type is the declared type, otherwise String when the first
                    // expression is a string literal, otherwise Any: `val n: Int` gives Integer
                    // and `val t = "a"` gives String; a property without a name makes the !!
                    // throw.
                    FieldDeclaration(
                        Modifier.PUBLIC,
                        annotations,
                        ReferenceType(getJavaTypeFromKotlinString(it.type.firstOrNull()?.identifier ?: if (it.expressions.firstOrNull() is KlassString) "String" else "Any")),
                        listOf(VariableDeclarator(VariableDeclaratorId(it.identifier!!.identifier)))
                    )
                } ?: emptyList()

        }
    }
}
