// Stand-in for codegen.CodegenMain (not served by any registry): reads Java sources with qdox, runs Groovy templates
// over each file and writes their output over the file's copy in the output directory, backing up what it replaces.
package codegen;

import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.ClassLibrary;
import com.thoughtworks.qdox.model.JavaSource;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.codehaus.groovy.runtime.InvokerHelper;

import net.model3.newfile.Directory;

public class CodegenMain {

	private static final Logger logger = Logger.getLogger(CodegenMain.class);

	private final List<Directory> _sourceDirectories = new ArrayList<>();
	private final List<File> _templates = new ArrayList<>();
	private Directory _outputDirectory;
	private Directory _backupDirectory;
	private Path _runBackupRoot;

	/** Hook for subclasses to put their own variables into each template run. */
	public void addScriptVariables(SourceHolder sourceHolder, Script script) {
	}

	public void addGroovyTemplate(net.model3.newfile.File template) {
		_templates.add(new File(template.getCanonicalPath()));
	}

	public List<Directory> getSourceDirectories() {
		return _sourceDirectories;
	}

	public void setOutputDirectory(Directory outputDirectory) {
		_outputDirectory = outputDirectory;
	}

	public void setBackupDirectory(Directory backupDirectory) {
		_backupDirectory = backupDirectory;
	}

	public void run() {
		if( _outputDirectory == null ) throw new IllegalStateException("no output directory set");

		ClassLibrary classLibrary = new ClassLibrary(CodegenMain.class.getClassLoader());
		classLibrary.addDefaultLoader();
		JavaDocBuilder builder = new JavaDocBuilder(classLibrary);
		builder.setEncoding("UTF-8");
		builder.setErrorHandler(e -> logger.warn("unable to parse source: " + e.getMessage()));

		// All sources are added before any template runs so that types across files resolve.
		Map<File, JavaSource> sources = new LinkedHashMap<>();
		for( Directory directory : _sourceDirectories ) {
			for( File file : javaFiles(new File(directory.getCanonicalPath())) ) {
				try {
					JavaSource source = builder.addSource(file);
					if( source != null ) sources.put(file, source);
				} catch( IOException e ) {
					throw new RuntimeException("error reading " + file, e);
				}
			}
		}

		List<Class<? extends Script>> scriptClasses = new ArrayList<>();
		GroovyShell shell = new GroovyShell(CodegenMain.class.getClassLoader());
		for( File template : _templates ) {
			try {
				scriptClasses.add(shell.getClassLoader().parseClass(template).asSubclass(Script.class));
			} catch( IOException e ) {
				throw new RuntimeException("error reading template " + template, e);
			}
		}

		for( Map.Entry<File, JavaSource> entry : sources.entrySet() ) {
			SourceHolder sourceHolder = new SourceHolder(entry.getKey(), entry.getValue());
			if( sourceHolder.getJavaClass() == null ) continue;
			for( Class<? extends Script> scriptClass : scriptClasses ) {
				String output = runTemplate(scriptClass, sourceHolder);
				if( output != null && !output.isEmpty() ) write(sourceHolder, output);
			}
		}
	}

	/** The template's output is what it prints to "out", or else the string it returns. */
	String runTemplate(Class<? extends Script> scriptClass, SourceHolder sourceHolder) {
		StringWriter buffer = new StringWriter();
		Binding binding = new Binding();
		binding.setVariable("sourceHolder", sourceHolder);
		binding.setVariable("javaClass", sourceHolder.getJavaClass());
		binding.setVariable("out", new PrintWriter(buffer, true));
		Script script = InvokerHelper.createScript(scriptClass, binding);
		addScriptVariables(sourceHolder, script);
		Object result = script.run();
		String printed = buffer.toString();
		if( !printed.isEmpty() ) return printed;
		return result instanceof CharSequence ? result.toString() : null;
	}

	void write(SourceHolder sourceHolder, String output) {
		String packageName = sourceHolder.getJavaSource().getPackageName();
		Path relative = Path.of(packageName == null ? "" : packageName.replace('.', File.separatorChar),
				sourceHolder.getSourceFile().getName());
		Path target = Path.of(_outputDirectory.getCanonicalPath()).resolve(relative);
		try {
			if( Files.exists(target) ) {
				if( Files.readString(target, StandardCharsets.UTF_8).equals(output) ) return;
				backup(target, relative);
			}
			Files.createDirectories(target.getParent());
			Files.writeString(target, output, StandardCharsets.UTF_8);
			logger.info("generated " + target);
		} catch( IOException e ) {
			throw new RuntimeException("error writing " + target, e);
		}
	}

	/** Each run keeps its replaced files under a timestamped folder of the backup directory. */
	void backup(Path target, Path relative) throws IOException {
		if( _backupDirectory == null ) return;
		if( _runBackupRoot == null ) {
			_runBackupRoot = Path.of(_backupDirectory.getCanonicalPath())
					.resolve(new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));
		}
		Path copy = _runBackupRoot.resolve(relative);
		Files.createDirectories(copy.getParent());
		Files.copy(target, copy, StandardCopyOption.REPLACE_EXISTING);
	}

	static List<File> javaFiles(File directory) {
		if( !directory.isDirectory() ) return List.of();
		try( Stream<Path> paths = Files.walk(directory.toPath()) ) {
			return paths.filter(p -> p.toString().endsWith(".java") && Files.isRegularFile(p)).sorted().map(Path::toFile)
					.collect(Collectors.toList());
		} catch( IOException e ) {
			throw new RuntimeException("error listing " + directory, e);
		}
	}
}
