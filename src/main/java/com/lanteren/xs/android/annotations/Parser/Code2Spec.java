/*
 * Builds an XML spec of an annotated library from its source code. It parses every Java and Kotlin
 * file under the folder given as the first argument and records each class's direct supertypes. It
 * then turns each type-level library, flow node or item format annotation into a spec entry filled
 * from the annotation's key-value pairs. Flow nodes and item formats also get their annotated
 * fields as properties, and flow nodes get a kind found by walking the recorded supertypes. The
 * supertype map must be complete before any flow node is classified, which is why the two passes
 * over the units run in this order. The filled LibSpec is marshalled with JAXB to the file given
 * as the second argument.
 */
package com.lanteren.xs.android.annotations.Parser;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodePropertySpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodeSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodesSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatPropertySpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatsSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.LibSpec;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Writes the library's spec: every class under the source folder annotated as a flow node or item format,
 * with the properties it and its superclasses declare, and the library's minimum app version.
 * Usage: Code2Spec SOURCE_FOLDER OUTPUT_FILE
 */
public class Code2Spec {

    /** The source folder being read; superclass files are looked up in it by name. */
    static File folder;

    public static void main(String[] args) throws Exception {
        // The folder is assigned before any parsing, so code that reads it during the run sees the
        // source root. Both arguments must be given, or the array access throws.
        folder = new File(args[0]);
        List<CompilationUnit> units = new ArrayList<>();
        parseAll(folder, units);

        // simple class name -> simple names of its supertypes, to tell triggers, conditions and actions apart
        Map<String, List<String>> supertypes = new HashMap<>();
        // First pass: only class and interface declarations are recorded, so a search that reaches
        // an enum or annotation type stops there. A later class with the same simple name replaces
        // an earlier one's entry.
        for (CompilationUnit cu : units) {
            for (TypeDeclaration type : cu.getTypes()) {
                if (type instanceof ClassOrInterfaceDeclaration) {
                    List<String> names = new ArrayList<>();
                    // Extended types come before implemented ones, each in source order; this sets
                    // the breadth-first order in which flowNodeType visits them.
                    for (ClassOrInterfaceType supertype : ((ClassOrInterfaceDeclaration) type).getExtends()) names.add(supertype.getName());
                    for (ClassOrInterfaceType supertype : ((ClassOrInterfaceDeclaration) type).getImplements()) names.add(supertype.getName());
                    supertypes.put(type.getName(), names);
                }
            }
        }

        // The containers and their lists are created up front so that the adds below never meet a
        // null list.
        LibSpec lib = new LibSpec();
        lib.flowNodes = new FlowNodesSpec();
        lib.flowNodes.flowNode = new ArrayList<>();
        lib.itemFormats = new ItemFormatsSpec();
        lib.itemFormats.itemFormat = new ArrayList<>();
        for (CompilationUnit cu : units) {
            // The package name keeps a trailing dot so it can be prefixed to a simple class name,
            // e.g. com.x. plus Foo gives com.x.Foo. A file without a package declaration gets an
            // empty prefix.
            String packageName = cu.getPackage() == null ? "" : cu.getPackage().getName().toString() + ".";
            for (TypeDeclaration type : cu.getTypes()) {
                for (AnnotationExpr annotation : type.getAnnotations()) {
                    // Annotations are matched by simple name only, so a same-named annotation from
                    // any package is treated alike, and all other annotations are ignored. A type
                    // that carries several of these annotations yields one entry for each.
                    switch (annotation.getName().getName()) {
                        case "LibraryAnnotation":
                            // The library name is the package without its trailing dot. If several
                            // types carry this annotation, the last one parsed sets the name, and
                            // its pairs overwrite the fields set by earlier ones.
                            lib.name = packageName.replaceAll("\\.$", "");
                            fill(lib, annotation);
                            break;
                        case "FlowNodeAnnotation":
                            FlowNodeSpec node = new FlowNodeSpec();
                            node.name = type.getName();
                            node.type = packageName + type.getName();
                            // The kind is looked up in the first-pass map by simple name, so it
                            // depends on supertype names as written in the source, not on resolved
                            // types.
                            node.flowNodeType = flowNodeType(type.getName(), supertypes);
                            fill(node, annotation);
                            node.properties = new ArrayList<>();
                            // Properties are parsed as ItemFormatPropertySpec and copied field by
                            // field into FlowNodePropertySpec. Every public field of the target
                            // type must therefore exist under the same name on the source type, or
                            // copy throws.
                            for (ItemFormatPropertySpec property : properties(type)) {
                                node.properties.add(copy(property, new FlowNodePropertySpec()));
                            }
                            lib.flowNodes.flowNode.add(node);
                            break;
                        case "ItemFormatAnnotation":
                            ItemFormatSpec itemFormat = new ItemFormatSpec();
                            itemFormat.name = type.getName();
                            itemFormat.type = packageName + type.getName();
                            fill(itemFormat, annotation);
                            itemFormat.properties = properties(type);
                            lib.itemFormats.itemFormat.add(itemFormat);
                            break;
                    }
                }
            }
        }

        // The context is built from LibSpec alone; the nested spec types are reached through its
        // fields.
        Marshaller marshaller = JAXBContext.newInstance(LibSpec.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(lib, new File(args[1]));
    }

    /** Parses every Java and Kotlin file below the folder, in name order; a file that fails to parse is reported and skipped. */
    private static void parseAll(File dir, List<CompilationUnit> units) {
        // listFiles returns null when the path is not a readable directory, which ends the walk
        // there without an error. Sorting makes the order of the units, and so of the spec's
        // entries, the same on every run.
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                parseAll(file, units);
                continue;
            }
            try {
                if (file.getName().endsWith(".java")) {
                    units.add(JavaParser.parse(file, "UTF-8"));
                } else if (file.getName().endsWith(".kt")) {
                    units.add(inspectKotlinFile(file));
                }
            } catch (Throwable e) {
                System.err.println("Code2Spec: skipped " + file + ": " + e);
            }
        }
    }

    public static CompilationUnit inspectKotlinFile(File file) throws Exception {
        // The whole file is read as UTF-8 text and handed to the Kotlin parser, whose
        // CompilationUnit then goes through the same passes as a Java one.
        return KotlinParser.parseKotlinFile(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** The property of a field annotated with FlowNodePropertyAnnotation or ItemFormatPropertyAnnotation; null for any other annotation. */
    public static ItemFormatPropertySpec parseProperty(BodyDeclaration variable, NormalAnnotationExpr annotation) throws Exception {
        String kind = annotation.getName().getName();
        // Any other normal annotation on a member yields null, and properties removes those nulls
        // afterwards.
        if (!kind.equals("FlowNodePropertyAnnotation") && !kind.equals("ItemFormatPropertyAnnotation")) return null;
        ItemFormatPropertySpec property = new ItemFormatPropertySpec();
        // Only fields get a name and a type; for any other member both stay unset. When one
        // declaration has several variables, e.g. int a, b;, only the first, a, is used.
        if (variable instanceof FieldDeclaration) {
            property.name = ((FieldDeclaration) variable).getVariables().get(0).getId().getName();
            // The type is the source text as written, e.g. List<String>, not a resolved name.
            property.type = ((FieldDeclaration) variable).getType().toString();
        }
        // fill sends the annotation's name pair to label, so the field name set above is kept.
        fill(property, annotation);
        return property;
    }

    /** The class's own annotated properties, then those its superclasses declare. */
    private static List<ItemFormatPropertySpec> properties(TypeDeclaration type) throws Exception {
        List<ItemFormatPropertySpec> properties = new ArrayList<>();
        for (BodyDeclaration member : type.getMembers()) {
            for (AnnotationExpr annotation : member.getAnnotations()) {
                // Only normal annotations, which have key-value pairs, are considered; marker and
                // single-value annotations on members are skipped.
                if (annotation instanceof NormalAnnotationExpr) {
                    properties.add(parseProperty(member, (NormalAnnotationExpr) annotation));
                }
            }
        }
        // The visitor is passed null as its argument, and its collected list is read only after
        // accept returns.
        InheritanceVisitor visitor = new InheritanceVisitor();
        type.accept(visitor, null);
        properties.addAll(visitor.getProperties());
        // This removes the nulls that parseProperty returns for non-property annotations, among
        // both own and inherited entries.
        properties.removeIf(Objects::isNull);
        return properties;
    }

    /** Trigger, Condition or Action, whichever (or whose interface) the supertypes reach first, nearest first; else FlowNode. */
    private static String flowNodeType(String name, Map<String, List<String>> supertypes) {
        // Breadth-first search starting at the class itself. E.g. for MyTrigger extends
        // BaseTrigger implements ITrigger, the search checks MyTrigger, then BaseTrigger, then
        // ITrigger; ITrigger is trimmed to Trigger and returned.
        Deque<String> queue = new ArrayDeque<>(List.of(name));
        // seen stops cycles and repeated supertypes. A name that is not in the map, such as a
        // library type or an enum, adds nothing to the queue.
        Set<String> seen = new HashSet<>();
        while (!queue.isEmpty()) {
            String type = queue.poll().replaceFirst("^I(?=(Trigger|Condition|Action)$)", "");
            if (type.equals("Trigger") || type.equals("Condition") || type.equals("Action")) return type;
            if (seen.add(type)) queue.addAll(supertypes.getOrDefault(type, List.of()));
        }
        // Reached when no supertype chain leads to one of the three names.
        return "FlowNode";
    }

    /**
     * Copies the annotation's values onto the spec's fields of the same name; the annotation's name is the
     * spec's label (the spec's name is the class or field name), visibility is the Level's name.
     */
    private static void fill(Object spec, AnnotationExpr annotation) throws Exception {
        // Marker and single-value annotations carry no pairs, so they leave the spec unchanged.
        if (!(annotation instanceof NormalAnnotationExpr)) return;
        for (MemberValuePair pair : ((NormalAnnotationExpr) annotation).getPairs()) {
            Field field;
            try {
                // Only public fields are found. A pair with no matching field is skipped instead
                // of failing.
                field = spec.getClass().getField(pair.getName().equals("name") ? "label" : pair.getName());
            } catch (NoSuchFieldException e) {
                continue;
            }
            String value = text(pair.getValue());
            // Keeps only the text after the last dot, e.g. Level.HIDDEN becomes HIDDEN; a value
            // without a dot stays whole.
            if (pair.getName().equals("visibility")) value = value.substring(value.lastIndexOf('.') + 1);
            // The conversion is chosen by the field's declared type. A boolean parses
            // case-insensitively, and any text other than true gives false. An int throws
            // NumberFormatException on non-numeric text, which propagates out of main. Every other
            // field type receives the raw string.
            if (field.getType() == boolean.class) {
                field.set(spec, Boolean.parseBoolean(value));
            } else if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(spec, Integer.valueOf(value));
            } else {
                field.set(spec, value);
            }
        }
    }

    /** A string literal's text as written (joined where literals are added up); any other value as source text. */
    private static String text(Expression value) {
        if (value instanceof StringLiteralExpr) return ((StringLiteralExpr) value).getValue();
        // Only + is joined, recursively. E.g. "a" + "b" + "c" parses as ("a" + "b") + "c" and
        // gives abc. A constant reference inside the sum contributes its source text instead.
        if (value instanceof BinaryExpr && ((BinaryExpr) value).getOperator() == BinaryExpr.Operator.plus) {
            return text(((BinaryExpr) value).getLeft()) + text(((BinaryExpr) value).getRight());
        }
        // E.g. 3 stays 3 and Level.HIDDEN stays Level.HIDDEN, which fill then trims.
        return value.toString();
    }

    /**
     * Sets every public field of the target's class from the same-named public field of the
     * source, using reflection. A target field that is missing on the source throws
     * NoSuchFieldException. Returns the target, so the call can sit inside an add.
     */
    private static <T> T copy(Object from, T to) throws Exception {
        for (Field field : to.getClass().getFields()) {
            field.set(to, from.getClass().getField(field.getName()).get(from));
        }
        return to;
    }
}
