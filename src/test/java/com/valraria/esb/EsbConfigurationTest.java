/*
 * Checks three ways EsbConfiguration loads. With no local file it reads the default configuration
 * and writes a sample next to it. A local esb-config.xml in the configuration directory replaces
 * the default entirely. A configuration can also be read from an XML string directly. The first
 * test goes through the injected instance's maps keyed by format id; the other two build the
 * configuration themselves.
 */
package com.valraria.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valraria.esb.synch.Synchronization;
import com.valraria.esb.synch.routing.Routing;
import com.valraria.testsupport.TestDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.model3.guice.bootstrap.ConfigurationDirectory;

import org.junit.Rule;
import org.junit.Test;

public class EsbConfigurationTest {
	@Rule public TestDatabase db = new TestDatabase();

	@Test
	public void readsTheDefaultConfigurationAndWritesTheSample() {
		EsbConfiguration config = db.injector().getInstance(EsbConfiguration.class);

		// Data structure 1 of format ESPSCNB begins with the scanBatchId field.
		assertEquals("scanBatchId", config.dataQueueFormatsByFormatId.get("ESPSCNB").getDataStructure(1).getFields().get(0).getName());
		Synchronization batch = config.synchronizationsByFormatId.get("ESPSCNB").get(0);
		assertEquals(Routing.EntToClient, batch.getRouting());
		// defaults of the classes are kept for what the XML leaves out
		assertTrue(batch.doInserts() && batch.doUpdates() && batch.doDeletes());
		// getSelectKeys gives the key columns as text, which here is EDSCN alone.
		assertEquals("EDSCN", batch.getFromTable().getSelectKeys());
		assertEquals(3, batch.getToTable().getInsertColumns().size()); // EDDATE, EDTIME, EDUSRE
		assertTrue(new File(db.configDirectory(), "esb-config.xml.sample").exists());
		assertTrue(config.toString().contains("<id>ESPSCNPH</id>"));
	}

	@Test
	public void aLocalConfigurationReplacesTheDefaultOne() throws Exception {
		Files.write(new File(db.configDirectory(), "esb-config.xml").toPath(),
				"<esb-configuration><dataQueueFormat><id>X</id></dataQueueFormat></esb-configuration>".getBytes(StandardCharsets.UTF_8));

		// Built directly rather than taken from the injector, so that it reads the local file
		// written just above.
		EsbConfiguration config = new EsbConfiguration(db.injector().getInstance(ConfigurationDirectory.class));

		assertEquals(1, config.getDataQueueFormats().size());
		assertEquals("X", config.getDataQueueFormats().get(0).getId());
		// The local file has no synchronizations and ends up with none, so nothing is merged in
		// from the default.
		assertTrue(config.getSynchronizations().isEmpty());
	}

	@Test
	public void aSynchronizationWithoutKeyColumnsLoads() {
		// The no-argument constructor is followed by loadFromXml, which supplies the whole
		// configuration.
		EsbConfiguration config = new EsbConfiguration();
		config.loadFromXml("<esb-configuration><synchronization><id>T</id><fromTable><name>T</name></fromTable>"
				+ "<toTable><name>T</name></toTable><column><from>V</from><to>V</to></column></synchronization></esb-configuration>");
		// Without key columns the select keys are an empty string, not null.
		assertEquals("", config.getSynchronizations().get(0).getFromTable().getSelectKeys());
	}
}
