package com.lanteren.xs.android.annotations.Parser;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.TypeParameter;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.AnnotationMemberDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.EmptyMemberDeclaration;
import com.github.javaparser.ast.body.EmptyTypeDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.InitializerDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.MultiTypeParameter;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.body.VariableDeclaratorId;
import com.github.javaparser.ast.comments.BlockComment;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.ast.comments.LineComment;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.ArrayAccessExpr;
import com.github.javaparser.ast.expr.ArrayCreationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.CastExpr;
import com.github.javaparser.ast.expr.CharLiteralExpr;
import com.github.javaparser.ast.expr.ClassExpr;
import com.github.javaparser.ast.expr.ConditionalExpr;
import com.github.javaparser.ast.expr.DoubleLiteralExpr;
import com.github.javaparser.ast.expr.EnclosedExpr;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.InstanceOfExpr;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.IntegerLiteralMinValueExpr;
import com.github.javaparser.ast.expr.LambdaExpr;
import com.github.javaparser.ast.expr.LongLiteralExpr;
import com.github.javaparser.ast.expr.LongLiteralMinValueExpr;
import com.github.javaparser.ast.expr.MarkerAnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.MethodReferenceExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.NullLiteralExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.QualifiedNameExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.expr.SuperExpr;
import com.github.javaparser.ast.expr.ThisExpr;
import com.github.javaparser.ast.expr.TypeExpr;
import com.github.javaparser.ast.expr.UnaryExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.stmt.AssertStmt;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.BreakStmt;
import com.github.javaparser.ast.stmt.CatchClause;
import com.github.javaparser.ast.stmt.ContinueStmt;
import com.github.javaparser.ast.stmt.DoStmt;
import com.github.javaparser.ast.stmt.EmptyStmt;
import com.github.javaparser.ast.stmt.ExplicitConstructorInvocationStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.ForStmt;
import com.github.javaparser.ast.stmt.ForeachStmt;
import com.github.javaparser.ast.stmt.IfStmt;
import com.github.javaparser.ast.stmt.LabeledStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.SwitchEntryStmt;
import com.github.javaparser.ast.stmt.SwitchStmt;
import com.github.javaparser.ast.stmt.SynchronizedStmt;
import com.github.javaparser.ast.stmt.ThrowStmt;
import com.github.javaparser.ast.stmt.TryStmt;
import com.github.javaparser.ast.stmt.TypeDeclarationStmt;
import com.github.javaparser.ast.stmt.WhileStmt;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.ReferenceType;
import com.github.javaparser.ast.type.UnknownType;
import com.github.javaparser.ast.type.VoidType;
import com.github.javaparser.ast.type.WildcardType;
import com.github.javaparser.ast.visitor.VoidVisitor;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatPropertySpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Collects annotated properties inherited from superclasses by finding each superclass source file
 * under the folder, parsing it, and recursing into its own superclasses.
 */
public class InheritanceVisitor implements VoidVisitor {

    /**
     * The source folder given to Code2Spec.
     */
    final File folder = Code2Spec.folder;

    /**
     * Depth-first search for a file whose name before the first dot equals the class name; the
     * first match in listing order wins, so two files with the same base name in different folders
     * are ambiguous.
     */
    private File getFileForClass(File folder, String filename) throws Exception {
        File returnFile = null;
        // listFiles returns null for a path that is not a readable directory, which throws here
        // and is caught by the caller's handler.
        for (File fileEntry : folder.listFiles()) {
            if(fileEntry.isDirectory()){
                returnFile = getFileForClass(fileEntry, filename);
                if(returnFile != null){
                    return returnFile;
                }
            }else{
                // Splitting on a quoted dot keeps only the part before the first dot, so
                // "Foo.java" and "Foo.kt" both match "Foo".
                if(fileEntry.getAbsoluteFile().getName().split(Pattern.quote("."))[0].equals(filename)){
                    return fileEntry;
                }
            }
        }
        return returnFile;
    }

    /**
     * Accumulates across every visit on this instance, so reusing one visitor for several units
     * mixes their properties.
     */
    private List<ItemFormatPropertySpec> properties = new ArrayList<>();

    @Override
    public void visit(ImportDeclaration n, Object arg) {

    }

    @Override
    public void visit(PackageDeclaration n, Object arg) {

    }

    @Override
    public void visit(TypeParameter n, Object arg) {

    }

    @Override
    public void visit(AnnotationDeclaration n, Object arg) {

    }

    @Override
    public void visit(AnnotationMemberDeclaration n, Object arg) {

    }

    @Override
    public void visit(ConstructorDeclaration n, Object arg) {

    }

    @Override
    public void visit(EmptyMemberDeclaration n, Object arg) {

    }

    @Override
    public void visit(EmptyTypeDeclaration n, Object arg) {

    }

    @Override
    public void visit(EnumConstantDeclaration n, Object arg) {

    }

    @Override
    public void visit(EnumDeclaration n, Object arg) {

    }

    @Override
    public void visit(FieldDeclaration n, Object arg) {

    }

    @Override
    public void visit(InitializerDeclaration n, Object arg) {

    }

    @Override
    public void visit(MethodDeclaration n, Object arg) {

    }

    @Override
    public void visit(MultiTypeParameter n, Object arg) {

    }

    @Override
    public void visit(Parameter n, Object arg) {

    }

    @Override
    public void visit(VariableDeclarator n, Object arg) {

    }

    @Override
    public void visit(VariableDeclaratorId n, Object arg) {

    }

    @Override
    public void visit(BlockComment n, Object arg) {

    }

    @Override
    public void visit(JavadocComment n, Object arg) {

    }

    @Override
    public void visit(LineComment n, Object arg) {

    }

    @Override
    public void visit(ArrayAccessExpr n, Object arg) {

    }

    @Override
    public void visit(ArrayCreationExpr n, Object arg) {

    }

    @Override
    public void visit(ArrayInitializerExpr n, Object arg) {

    }

    @Override
    public void visit(AssignExpr n, Object arg) {

    }

    @Override
    public void visit(BinaryExpr n, Object arg) {

    }

    @Override
    public void visit(BooleanLiteralExpr n, Object arg) {

    }

    @Override
    public void visit(CastExpr n, Object arg) {

    }

    @Override
    public void visit(CharLiteralExpr n, Object arg) {

    }

    @Override
    public void visit(ClassExpr n, Object arg) {

    }

    @Override
    public void visit(ConditionalExpr n, Object arg) {

    }

    @Override
    public void visit(DoubleLiteralExpr n, Object arg) {

    }

    @Override
    public void visit(EnclosedExpr n, Object arg) {

    }

    @Override
    public void visit(FieldAccessExpr n, Object arg) {

    }

    @Override
    public void visit(InstanceOfExpr n, Object arg) {

    }

    @Override
    public void visit(IntegerLiteralExpr n, Object arg) {

    }

    @Override
    public void visit(IntegerLiteralMinValueExpr n, Object arg) {

    }

    @Override
    public void visit(LambdaExpr n, Object arg) {

    }

    @Override
    public void visit(LongLiteralExpr n, Object arg) {

    }

    @Override
    public void visit(LongLiteralMinValueExpr n, Object arg) {

    }

    @Override
    public void visit(MarkerAnnotationExpr n, Object arg) {

    }

    @Override
    public void visit(MemberValuePair n, Object arg) {

    }

    @Override
    public void visit(MethodCallExpr n, Object arg) {

    }

    @Override
    public void visit(MethodReferenceExpr n, Object arg) {

    }

    @Override
    public void visit(NameExpr n, Object arg) {

    }

    @Override
    public void visit(NormalAnnotationExpr n, Object arg) {

    }

    @Override
    public void visit(NullLiteralExpr n, Object arg) {

    }

    @Override
    public void visit(ObjectCreationExpr n, Object arg) {

    }

    @Override
    public void visit(QualifiedNameExpr n, Object arg) {

    }

    @Override
    public void visit(SingleMemberAnnotationExpr n, Object arg) {

    }

    @Override
    public void visit(StringLiteralExpr n, Object arg) {

    }

    @Override
    public void visit(SuperExpr n, Object arg) {

    }

    @Override
    public void visit(ThisExpr n, Object arg) {

    }

    @Override
    public void visit(TypeExpr n, Object arg) {

    }

    @Override
    public void visit(UnaryExpr n, Object arg) {

    }

    @Override
    public void visit(VariableDeclarationExpr n, Object arg) {

    }

    @Override
    public void visit(AssertStmt n, Object arg) {

    }

    @Override
    public void visit(BlockStmt n, Object arg) {

    }

    @Override
    public void visit(BreakStmt n, Object arg) {

    }

    @Override
    public void visit(CatchClause n, Object arg) {

    }

    @Override
    public void visit(ContinueStmt n, Object arg) {

    }

    @Override
    public void visit(DoStmt n, Object arg) {

    }

    @Override
    public void visit(EmptyStmt n, Object arg) {

    }

    @Override
    public void visit(ExplicitConstructorInvocationStmt n, Object arg) {

    }

    @Override
    public void visit(ExpressionStmt n, Object arg) {

    }

    @Override
    public void visit(ForStmt n, Object arg) {

    }

    @Override
    public void visit(ForeachStmt n, Object arg) {

    }

    @Override
    public void visit(IfStmt n, Object arg) {

    }

    @Override
    public void visit(LabeledStmt n, Object arg) {

    }

    @Override
    public void visit(ReturnStmt n, Object arg) {

    }

    @Override
    public void visit(SwitchEntryStmt n, Object arg) {

    }

    @Override
    public void visit(SwitchStmt n, Object arg) {

    }

    @Override
    public void visit(SynchronizedStmt n, Object arg) {

    }

    @Override
    public void visit(ThrowStmt n, Object arg) {

    }

    @Override
    public void visit(TryStmt n, Object arg) {

    }

    @Override
    public void visit(TypeDeclarationStmt n, Object arg) {

    }

    @Override
    public void visit(WhileStmt n, Object arg) {

    }

    @Override
    public void visit(ClassOrInterfaceType n, Object arg) {

    }

    @Override
    public void visit(PrimitiveType n, Object arg) {

    }

    @Override
    public void visit(ReferenceType n, Object arg) {

    }

    @Override
    public void visit(UnknownType n, Object arg) {

    }

    @Override
    public void visit(VoidType n, Object arg) {

    }

    @Override
    public void visit(WildcardType n, Object arg) {

    }

    /**
     * Entry point: only top-level types are visited; a null type list is skipped.
     */
    @Override
    public void visit(CompilationUnit n, Object arg) {
        if (n.getTypes() != null) {
            for (TypeDeclaration clss : n.getTypes()) {
                clss.accept(this, arg);
            }
        }
    }

    @Override
    public void visit(ClassOrInterfaceDeclaration n, Object arg) {

        // For classes, getExtends lists superclasses; for interfaces it lists extended interfaces,
        // which are followed the same way.
        for(ClassOrInterfaceType t : n.getExtends()){
            // A failure for one superclass is printed and the loop moves on to the next, so a
            // partial property list is possible.
            try {
                CompilationUnit cu;
                File subClass = getFileForClass(folder, t.getName().toString());
                if(subClass != null) {

                    // Any non-.java match is handed to the Kotlin inspector.
                    if(subClass.getName().endsWith(".java")) {
                        cu = JavaParser.parse(subClass);
                    }else{
                        cu = Code2Spec.inspectKotlinFile(subClass);
                    }

                    // The recursion below still runs when this check fails, so cu must not be null
                    // there.
                    if(cu != null && !cu.getTypes().isEmpty()) {
                        // ToDo: What is the correct class?
                        TypeDeclaration cls = cu.getTypes().get(0);
                        if (cls.getMembers() != null) {
                            for (BodyDeclaration variable : cls.getMembers()) {
                                if (variable.getAnnotations() != null) {
                                    for (AnnotationExpr annotation : variable.getAnnotations()) {
                                        // Exact class match: only annotations with named arguments
                                        // are taken, marker and single-member annotations are
                                        // skipped.
                                        if (annotation.getClass().equals(NormalAnnotationExpr.class)) {
                                            properties.add(Code2Spec.parseProperty(variable, (NormalAnnotationExpr) annotation));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A fresh visitor per superclass keeps its list separate, then merges it;
                    // recursion stops only when no further superclass file is found.
                    InheritanceVisitor visitor2 = new InheritanceVisitor();
                    cu.accept(visitor2, null);
                    properties.addAll(visitor2.getProperties());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<ItemFormatPropertySpec> getProperties() {
        return properties;
    }
}
