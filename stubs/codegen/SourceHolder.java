// Stand-in for codegen.SourceHolder (not served by any registry): one parsed source file handed to the code generator's templates.
package codegen;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaSource;

import java.io.File;

public class SourceHolder {

	private final File _sourceFile;
	private final JavaSource _javaSource;

	public SourceHolder(File sourceFile, JavaSource javaSource) {
		_sourceFile = sourceFile;
		_javaSource = javaSource;
	}

	public File getSourceFile() {
		return _sourceFile;
	}

	public JavaSource getJavaSource() {
		return _javaSource;
	}

	/** The top-level class named like the file, else the first class of the file. */
	public JavaClass getJavaClass() {
		JavaClass[] classes = _javaSource.getClasses();
		String name = _sourceFile.getName().replaceFirst("\\.java$", "");
		for( JavaClass javaClass : classes ) {
			if( javaClass.getName().equals(name) ) return javaClass;
		}
		return classes.length > 0 ? classes[0] : null;
	}

	/** True when the class declares a no-argument get/is accessor for the property name. */
	public boolean hasGetterMethod(String propertyName) {
		String suffix = capitalize(propertyName);
		return hasMethod("get" + suffix, 0) || hasMethod("is" + suffix, 0);
	}

	/** True when the class declares a one-argument set mutator for the property name. */
	public boolean hasSetterMethod(String propertyName) {
		return hasMethod("set" + capitalize(propertyName), 1);
	}

	private boolean hasMethod(String name, int parameterCount) {
		JavaClass javaClass = getJavaClass();
		if( javaClass == null ) return false;
		for( JavaMethod method : javaClass.getMethods() ) {
			if( method.getName().equals(name) && method.getParameters().length == parameterCount ) return true;
		}
		return false;
	}

	private static String capitalize(String name) {
		return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
