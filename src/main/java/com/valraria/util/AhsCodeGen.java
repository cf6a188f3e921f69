/*
 * Runs a Groovy-template code generator over the bean source directories, and exposes itself to
 * each script as the variable ahsCodeGen so templates can call its helpers. main installs a test
 * Guice module and then calls run, which passes the template, backup, source and output
 * directories to CodegenMain. The field initializers find the project root by walking up from the
 * working directory, so construction throws outside that tree. The helpers turn primary key
 * columns into parameter lists and argument lists. They also build getter and setter source text
 * from qdox field types, handling property-wrapper fields differently from plain ones.
 */
package com.valraria.util;

import codegen.CodegenMain;
import codegen.SourceHolder;

import com.valraria.corp.beanprops.LazyMapProperty;
import com.google.inject.Module;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.Type;

import groovy.lang.Script;

import java.math.BigInteger;
import java.util.List;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.WProperty;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.handlers.ColumnContext;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.ClassX;
import net.model3.lang.StringX;
import net.model3.newfile.Directory;

public class AhsCodeGen {

    public static void main(String[] args) {
        DependencyInjector.set(new Module[] { CoreGuiceModuleForTesting.create() });

        DependencyInjector.get();
        new AhsCodeGen().run();
    }

    /**
     * Field initializers run before the constructor body and in declaration order; _coreCore reads
     * _ahsRoot, so this line must stay first.
     */
    protected Directory _ahsRoot = getAhsRoot();

    protected Directory _coreCore = _ahsRoot.subDirectory("core/core");

    public AhsCodeGen() {
    }

    /**
     * Starts at the canonical working directory and checks it and then each parent in turn. It
     * returns the first one holding both incubator and infoedge subdirectories, so running from
     * root/core/core returns root, and it throws once the parents run out.
     */
    public Directory getAhsRoot() {
        Directory ahsRoot = new Directory(".").getCanonical();

        while( ahsRoot != null ) {
            if( ahsRoot.subDirectory("incubator").exists() && ahsRoot.subDirectory("infoedge").exists() ) {
                return ahsRoot;
            }
            ahsRoot = ahsRoot.getParent();
        }

        throw new RuntimeException("unable to find ahs root from " + new Directory(".").getCanonicalPath());
    }

    /**
     * These paths are relative to the working directory, while the output and backup directories
     * hang off the located root.
     */
    public List<Directory> getSourceDirectories() {
        return ListX.create(new Directory("./src/main/java/com/valraria/core/beans/"), new Directory(
                "./src/main/java/com/valraria/corp/"), new Directory(
                "./src/main/java/com/valraria/core/virtualmanager/"), new Directory(
                "./src/main/java/com/valraria/core/securesend/"));
    }

    public Directory getOutputDirectory() {
        return _coreCore.subDirectory("src/main/java");
    }

    public Directory getBackupDirectory() {
        return  _ahsRoot.subDirectory("purgatory");
    }

    public void run() {
        CodegenMain codegenMain = new CodegenMain() {
            @Override
            public void addScriptVariables(SourceHolder sourceHolder, Script script) {
                script.setProperty("ahsCodeGen", AhsCodeGen.this);
            }
        };

        codegenMain.addGroovyTemplate(_coreCore.file("src/main/resources/template.groovy"));
        codegenMain.setBackupDirectory(getBackupDirectory());

        for( Directory directory : getSourceDirectories() ) {
            codegenMain.getSourceDirectories().add(directory);
        }

        codegenMain.setOutputDirectory(getOutputDirectory());
        codegenMain.run();
    }

    /**
     * Builds a parameter list from the primary key columns: each column becomes its type's short
     * name, a space and its name, joined by ", ". For example, columns ID and ORDER# give two
     * entries, the second named ORDERn.
     */
    public String getKeySig(EntityPersister<?> persister) {
        StringBuilder sb = new StringBuilder();
        for( ColumnSig columnSig : getColumnSigs(persister.getPrimaryKeyColumns()) ) {
            if( sb.length() > 0 ) sb.append(", ");
            sb.append(columnSig.typeName).append(" ").append(columnSig.columnName) ;
        }
        return sb.toString();
    }

    /**
     * Gives the same column names in the same order as getKeySig, but without types, for example
     * "ID, ORDERn".
     */
    public String getFetchSig(EntityPersister<?> persister) {
        StringBuilder sb = new StringBuilder();
        for( ColumnSig columnSig : getColumnSigs(persister.getPrimaryKeyColumns()) ) {
            if( sb.length() > 0 ) sb.append(", ");
            sb.append(columnSig.columnName);
        }
        return sb.toString();
    }

    public List<ColumnSig> getColumnSigs(List<ColumnContext> columnContexts) {
        List<ColumnSig> columnSigs = ListX.create();
        for( ColumnContext columnContext : columnContexts ) {
            columnSigs.add(new ColumnSig(columnContext));
        }
        return columnSigs;
    }

    public static class ColumnSig {

        String typeName;
        String columnName;

        /**
         * '#' becomes 'n' because '#' cannot appear in a Java identifier, and BigInteger columns
         * are typed as Long in generated code.
         */
        ColumnSig(ColumnContext columnContext) {
            columnName = columnContext.getName().replace("#", "n");

            Class<?> type = columnContext.getSqlType().getJavaType();

            if( type == BigInteger.class ) type = Long.class;

            typeName = ClassX.getShortName(type);
        }
    }

    /**
     * Compares fully qualified names recursively up the parsed superclass and interface chain. It
     * returns false when the type has no resolved JavaClass, so types outside the parsed sources
     * never match.
     */
    public boolean isInstanceOf(Type type, Class<?> desired) {
        if( null != type.getJavaClass() ) {
            if( type.getJavaClass().getFullyQualifiedName().equals(desired.getName()) ) return true;

            Type superType = type.getJavaClass().getSuperClass();
            if( superType != null && isInstanceOf(superType, desired) ) return true;
            for( Type interfaceType : type.getJavaClass().getImplements() ) {
                if( isInstanceOf(interfaceType, desired) ) return true;
            }
        }
        return false;
    }

    /**
     * Unwraps property types into their value type. IndexedProperty<X> becomes java.util.List<X>,
     * LazyMapProperty<K,V> becomes java.util.Map<K,V>, and any other type uses its first type
     * argument. Property<String>, for example, becomes java.lang.String.
     */
    public String getPropertyTypeAsString(Type type) {
        if( isInstanceOf(type, IndexedProperty.class) ) {
            return "java.util.List<" + getTypeAsString(type.getActualTypeArguments()[0]) + ">";
        } else if( isInstanceOf(type, LazyMapProperty.class) ) {
            return "java.util.Map<" + getTypeAsString(type.getActualTypeArguments()[0]) + ","
                    + getTypeAsString(type.getActualTypeArguments()[1]) + ">";
        } else {
            return getTypeAsString(type.getActualTypeArguments()[0]);
        }
    }

    /**
     * Renders type arguments recursively and joins them with "," and no spaces, for example
     * java.util.Map<java.lang.String,java.util.List<java.lang.Long>>.
     */
    public String getTypeAsString(Type type) {
        StringBuilder buffer = new StringBuilder(type.getFullyQualifiedName());

        if( type.getActualTypeArguments() != null && type.getActualTypeArguments().length > 0 ) {
            buffer.append("<");
            for( int i = 0; i < type.getActualTypeArguments().length; i++ ) {
                if( i > 0 ) buffer.append(",");
                buffer.append(getTypeAsString(type.getActualTypeArguments()[i]));
            }
            buffer.append(">");
        }
        return buffer.toString();
    }

    /**
     * For each non-static field it emits a getter and a setter unless the source already has one.
     * Property fields get a getter only if they are an RProperty and a setter only if they are a
     * WProperty, and those accessors delegate to get() and set(). Each piece ends in a newline and
     * the pieces are joined with "\n", which leaves one blank line between methods.
     */
    public String generateGettersAndSetters(SourceHolder sourceHolder) {
        List<String> pieces = ListX.create();

        for( JavaField field : sourceHolder.getJavaClass().getFields() ) {
            if( field.isStatic() ) continue;

            boolean isProperty = isInstanceOf(field.getType(), BaseProperty.class);

            String fieldType = isProperty ? getPropertyTypeAsString(field.getType()) : getTypeAsString(field.getType());
            String hasVariableName = field.getName();
            // The leading underscore is dropped only from method and parameter names; generated
            // bodies still use the real field name, so _name yields getName() returning _name.
            String variableName = hasVariableName.startsWith("_") ? hasVariableName.substring(1) : hasVariableName;
            String methodSuffix = Character.toUpperCase(variableName.charAt(0)) + variableName.substring(1);

            if( !sourceHolder.hasGetterMethod(variableName)
                    && (!isProperty || isInstanceOf(field.getType(), RProperty.class)) ) {

                StringBuilder getterMethod = new StringBuilder();
                getterMethod.append("public " + fieldType + " get" + methodSuffix + "() {\n");
                if( isProperty ) {
                    getterMethod.append("    return " + hasVariableName + ".get();\n");
                } else {
                    getterMethod.append("    return " + hasVariableName + ";\n");
                }
                getterMethod.append("}\n");
                pieces.add(getterMethod.toString());
            }

            if( !sourceHolder.hasSetterMethod(variableName)
                    && (!isProperty || isInstanceOf(field.getType(), WProperty.class)) ) {

                // The "0" suffix keeps the parameter from shadowing a field that has no
                // underscore, so field count gets set body "count = count0".
                String parameterName = variableName + "0";

                StringBuilder setterMethod = new StringBuilder();
                setterMethod.append("public void set" + methodSuffix + "(" + fieldType + " " + parameterName
                        + ") {\n");
                if( isProperty ) {
                    setterMethod.append("    " + hasVariableName + ".set(" + parameterName + ");\n");
                } else {
                    setterMethod.append("    " + hasVariableName + " = " + parameterName + ";\n");
                }
                setterMethod.append("}\n");
                pieces.add(setterMethod.toString());
            }
        }

        return StringX.join(pieces, "\n");
    }

}
