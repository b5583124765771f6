/*
 * Converts Kotlin source text into a JavaParser CompilationUnit that models one class, so code
 * written for JavaParser trees can read its annotations. parseKotlinFile parses and summarizes the
 * text with kotlinx.ast, takes the package name, and builds the class from the first class-like
 * declaration. Only FlowNodeAnnotation and ItemFormatAnnotation on the class, and val/var
 * properties carrying FlowNodePropertyAnnotation or ItemFormatPropertyAnnotation, are carried
 * over. Supertypes are looked up as source files on disk; fields of Java base classes are parsed
 * with JavaParser and placed ahead of the class's own properties. Every annotation argument
 * becomes a string literal value.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling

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
import java.util.regex.Pattern

import kotlinx.ast.common.AstSource
import kotlinx.ast.common.filter
import kotlinx.ast.common.flattenTerminal
import kotlinx.ast.common.ast.Ast
import kotlinx.ast.common.ast.DefaultAstNode
import kotlinx.ast.common.klass.KlassAnnotation
import kotlinx.ast.common.klass.KlassDeclaration
import kotlinx.ast.common.klass.KlassIdentifier
import kotlinx.ast.common.klass.KlassString
import kotlinx.ast.common.klass.identifierName
import kotlinx.ast.grammar.kotlin.common.summary
import kotlinx.ast.grammar.kotlin.common.summary.PackageHeader
import kotlinx.ast.grammar.kotlin.target.antlr.kotlin.KotlinGrammarAntlrKotlinParser

class KotlinParser {
    companion object {

        @JvmStatic
        fun parseKotlinFile(kotlinFile: String): CompilationUnit {
            // The whole text is parsed into an AST, and summary(false) reduces it to top-level
            // items such as the package header and declarations.
            val ast = KotlinGrammarAntlrKotlinParser.parseKotlinFile(AstSource.String("", kotlinFile))

            val result = listOf(ast).summary(false)
                    .get()

            val packageheader = result.filterIsInstance<PackageHeader>()

            // first() throws NoSuchElementException when the summary holds no PackageHeader.
            val packname = identifierName(packageheader.first().identifier)

            val clazz = getClassDeclaration(result)

            // Imports are left empty, and the type list is empty when getClassDeclaration finds no
            // class.
            return CompilationUnit(
                    PackageDeclaration(NameExpr(packname)),
                    ArrayList(),
                    listOfNotNull(clazz))
        }

        private fun getClassDeclaration(result: List<Ast>): ClassOrInterfaceDeclaration? {
            // Top-level properties and functions are skipped, so the first remaining declaration
            // is taken. Any later classes in the same file are ignored, and null is returned when
            // there is none.
            val classDeclaration = result.filterIsInstance<KlassDeclaration>().firstOrNull { it.keyword != "val" && it.keyword != "var" && it.keyword != "fun" } ?: return null

            // Annotations are matched by simple name only, so an annotation with the same simple
            // name from any package is also kept.
            val annotations = classDeclaration.annotations.filter { identifierName(it.identifier) == FlowNodeAnnotation::class.simpleName || identifierName(it.identifier) == ItemFormatAnnotation::class.simpleName }
            val annotationExpressions = parseAnnotations(annotations)

            // inheritedBaseClassFields holds the fields read from Java base classes, so members
            // holds those followed by this class's own properties.
            val (inheritedClasses, inheritedBaseClassFields) = parseInheritance(classDeclaration)

            val myClassMembers = parseMembers(classDeclaration)

            val members = inheritedBaseClassFields + myClassMembers

            // Modifier value 1 is java.lang.reflect.Modifier.PUBLIC. The resolved supertypes go
            // into the extends list and nothing goes into implements. identifier!! throws when the
            // declaration has no name.
            return ClassOrInterfaceDeclaration(
                    1,
                    annotationExpressions,
                    false,
                    classDeclaration.identifier!!.identifier,
                    emptyList(),
                    inheritedClasses,
                    emptyList(),
                    members)
        }

        /**
         * Returns an empty list when the class has no classBody node, or when no annotated val/var
         * is found in it. Nested declarations are not searched.
         */
        private fun parseMembers(classDeclaration: KlassDeclaration): Collection<BodyDeclaration<*>> {
            return classDeclaration.expressions
                    .filter("classBody")
                    .filterIsInstance<DefaultAstNode>()
                    .firstOrNull()
                    ?.children
                    ?.filterIsInstance<KlassDeclaration>()
                    ?.filter { it.keyword == "val" || it.keyword == "var" }
                    ?.filter { it.annotations.map { identifierName(it.identifier) }.any { it == FlowNodePropertyAnnotation::class.simpleName || it == ItemFormatPropertyAnnotation::class.simpleName } }
                    ?.map { classDeclarationVariable ->


                        val annotations = classDeclarationVariable.annotations.filter { identifierName(it.identifier) == FlowNodePropertyAnnotation::class.simpleName || identifierName(it.identifier) == ItemFormatPropertyAnnotation::class.simpleName }
                        val annotationExpressions = parseAnnotations(annotations)

                        // Uses only the first type element, so for "List<Int>" the generic
                        // arguments are dropped and only "List" is kept. A property without a type
                        // is a String when its initializer is a string literal, else Any.
                        val type = getJavaTypeFromKotlinString((classDeclarationVariable.type.firstOrNull() as KlassIdentifier?)?.identifier
                                ?: if (classDeclarationVariable.expressions.firstOrNull() is KlassString) "String" else "Any")

                        // Modifier 1 again means public, and the Kotlin property name becomes the
                        // single Java variable name.
                        FieldDeclaration(
                                1,
                                annotationExpressions,
                                ReferenceType(type),
                                listOf(VariableDeclarator(VariableDeclaratorId(classDeclarationVariable.identifier!!.identifier))))
                    } ?: return emptyList()
        }

        /**
         * Only Int is mapped to the boxed Java type Integer. Every other name passes through
         * unchanged, so "Boolean" stays "Boolean" and "Long" stays "Long".
         */
        private fun getJavaTypeFromKotlinString(kotlinString: String): Type {
            return when (kotlinString) {
                "Int" -> {
                    ReferenceType(ClassOrInterfaceType("Integer"))
                }
                else -> {
                    ReferenceType(ClassOrInterfaceType(kotlinString))
                }
            }
        }


        /**
         * Supertypes whose file cannot be found are dropped by mapNotNull, so they appear neither
         * in the extends list nor among the fields.
         */
        private fun parseInheritance(classDeclaration: KlassDeclaration): Pair<List<ClassOrInterfaceType>, MutableList<BodyDeclaration<*>>> {
            val bodyDeclarationList = ArrayList<BodyDeclaration<*>>()
            val typeList = ArrayList<ClassOrInterfaceType>()

            classDeclaration.inheritance.map { it.type.identifier }.mapNotNull {
                getFileFromParent(it)
            }.forEach {
                // Only Java base classes give fields, collected from every top-level type in the
                // file. A match with any other extension adds just the type name.
                if (it.name.endsWith(".java")) {
                    val javaFile = FileInputStream(it).use {
                        JavaParser.parse(it)
                    }
                    // The type name is the file name up to its first dot, so "BaseNode.java" gives
                    // "BaseNode".
                    val classOrInterfaceType = ClassOrInterfaceType(it.name.split(".").first())



                    javaFile.types.forEach {
                        bodyDeclarationList.addAll(it.members.filterIsInstance<FieldDeclaration>())
                        it.parentNode = classOrInterfaceType
                    }
                    typeList.add(classOrInterfaceType)
                } else {
                    typeList.add(ClassOrInterfaceType(it.name.split(".").first()))
                }
            }
            return Pair(typeList, bodyDeclarationList)
        }

        /**
         * Both paths are relative to the working directory, so lookup only succeeds when the
         * process starts in a sibling folder of lanterenXSAndroidAppCore. The main source set is
         * searched before fullfeature.
         */
        private fun getFileFromParent(inheritedClass: String): File? {
            val lib = File("../lanterenXSAndroidAppCore/src/main/java/com/lanteren/xs/android/stdlib")
            val libFull = File("../lanterenXSAndroidAppCore/src/fullfeature/java/com/lanteren/xs/android/stdlib")

            listOf(lib, libFull).forEach {
                findFileInFolder(it, inheritedClass)?.let { file ->
                    return file
                }
            }
            return null
        }

        /**
         * Searches depth-first in the order listFiles returns, which is not sorted, so if two
         * files share a base name the one reached first wins.
         */
        private fun findFileInFolder(folder: File, name: String): File? {
            // listFiles() returns null for a missing folder, which then holds no match.
            folder.listFiles()?.forEach {
                if (it.isDirectory) {

                    // A match found in a subfolder ends the whole search at once.
                    findFileInFolder(it, name)?.let {
                        return it
                    }
                } else {
                    // compare the part of the file name before the first dot
                    if (name == (it.absoluteFile.name.split(Pattern.quote(".").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())[0]) {
                        return it
                    }
                }
            }
            return null
        }


        /**
         * Builds one NormalAnnotationExpr per annotation, named by its simple identifier and
         * keeping the input order.
         */
        private fun parseAnnotations(annotations: List<KlassAnnotation>): MutableList<NormalAnnotationExpr> {
            val annotationExpressions = ArrayList<NormalAnnotationExpr>()
            annotations.forEach {
                annotationExpressions.add(NormalAnnotationExpr(NameExpr(identifierName(it.identifier)), parseAnnotationArguments(it.arguments)))
            }
            return annotationExpressions
        }

        /**
         * Each argument must be named, because identifier!! throws otherwise. A visibility
         * argument keeps only its last token, prefixed with "Level.". Other arguments that have
         * tokens keep all token texts joined without spaces. The rest must be a plain string
         * literal.
         */
        private fun parseAnnotationArguments(arguments: List<KlassDeclaration>): List<MemberValuePair> {
            return arguments.map {

                if (it.identifier?.identifier == "visibility") {

                    // For visibility = Visibility.HIDDEN the last terminal is "HIDDEN", so the
                    // value becomes the string "Level.HIDDEN".
                    MemberValuePair(it.identifier!!.identifier, StringLiteralExpr("Level." + it.flattenTerminal().last().text))
                } else if (it.flattenTerminal().isNotEmpty()) {
                    MemberValuePair(it.identifier!!.identifier, StringLiteralExpr(it.flattenTerminal().joinToString("") { it.text }))
                } else {
                    // The cast throws ClassCastException when the first expression is not a
                    // KlassString, and getRawString throws for strings that contain template
                    // expressions.
                    MemberValuePair(it.identifier!!.identifier, StringLiteralExpr((it.expressions.first() as KlassString).getRawString()))
                }
            }
        }
    }
}
