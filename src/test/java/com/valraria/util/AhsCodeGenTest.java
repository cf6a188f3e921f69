/*
 * Runs AhsCodeGen as a separate JVM inside a temporary layout with empty incubator and infoedge
 * folders beside core/core, then checks what it writes. The project's Doctor bean, cut down to its
 * fields and select query, must come back with accessors and fetchByPk. Division, copied whole,
 * must stay byte-for-byte the same. Exactly one backup, the cut-down Doctor, must appear under
 * purgatory.
 */
package com.valraria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AhsCodeGenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addsMissingAccessorsLeavesCompleteBeansAndBacksUpWhatItReplaces() throws Exception {
		Path root = tmp.getRoot().toPath();
		Files.createDirectories(root.resolve("incubator"));
		Files.createDirectories(root.resolve("infoedge"));
		Path coreCore = root.resolve("core/core");
		Path corp = Files.createDirectories(coreCore.resolve("src/main/java/com/valraria/corp"));
		Path resources = Files.createDirectories(coreCore.resolve("src/main/resources"));
		// The template comes from the test classpath; if it is absent, getResourceAsStream gives
		// null and Files.copy throws.
		try( InputStream template = getClass().getResourceAsStream("/template.groovy") ) {
			Files.copy(template, resources.resolve("template.groovy"));
		}

		// Doctor stripped of its accessors, Meta and fetchByPk; Division as it is.
		Path projectCorp = Path.of("src/main/java/com/valraria/corp");
		String doctor = Files.readString(projectCorp.resolve("Doctor.java"));
		// Keeps the text before the getDivision accessor and from the select query onward,
		// dropping everything in between. If either marker is gone from the project's Doctor.java,
		// indexOf gives -1 and substring throws, so the test fails early.
		String bare = doctor.substring(0, doctor.indexOf("    public Division getDivision()"))
				+ doctor.substring(doctor.indexOf("    public static Query<Doctor> select"));
		Files.writeString(corp.resolve("Doctor.java"), bare);
		Files.copy(projectCorp.resolve("Division.java"), corp.resolve("Division.java"));
		// Read back from the copy, so the later comparison is against exactly the text the process
		// saw.
		String division = Files.readString(corp.resolve("Division.java"));

		// Run as a user does: from <root>/core/core.
		File log = tmp.newFile("codegen.log");
		// The child uses this JVM's java binary and classpath, and its working directory is
		// core/core. Its stdout and stderr both go to the log file.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), AhsCodeGen.class.getName()).directory(coreCore.toFile())
				.redirectErrorStream(true).redirectOutput(log).start();
		// waitFor returns false after 120 seconds without killing the process.
		assertTrue("timed out", process.waitFor(120, TimeUnit.SECONDS));
		// The log text is the failure message, so a non-zero exit shows the process's own output.
		assertEquals(Files.readString(log.toPath()), 0, process.exitValue());

		String generated = Files.readString(corp.resolve("Doctor.java"));
		// The expected text pins the generated form exactly: fully qualified types, '\n' line ends
		// and an eight-space body indent.
		assertTrue(generated, generated.contains("public com.valraria.corp.Division getDivision() {\n        return division.get();"));
		assertTrue(generated, generated.contains("public void setLastName(java.lang.String lastName0) {\n        lastName.set(lastName0);"));
		assertTrue(generated, generated.contains("public static Doctor fetchByPk(String EGCMP, String EGDIV, String EGDR) {"));
		assertEquals(division, Files.readString(corp.resolve("Division.java")));

		// Files.walk throws if purgatory was never created, so a run that backed up nothing also
		// fails here.
		try( Stream<Path> backups = Files.walk(root.resolve("purgatory")) ) {
			Path[] files = backups.filter(Files::isRegularFile).toArray(Path[]::new);
			assertEquals(1, files.length);
			// Path.endsWith compares whole name elements, so the backup must keep Doctor's package
			// path below whatever folders purgatory adds.
			assertTrue(files[0].endsWith("com/valraria/corp/Doctor.java"));
			// The backup holds the stripped file, which is the version the run replaced.
			assertEquals(bare, Files.readString(files[0]));
		}
	}
}
