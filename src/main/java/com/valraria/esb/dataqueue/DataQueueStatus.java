/*
 * Maps queue states to one-character flags kept in a database column. The OrmHandler, registered
 * through the DefaultTypeHandler annotation, stores a status as its flag and reads it back through
 * get.
 */
package com.valraria.esb.dataqueue;

import net.java.dev.properties.jdbc.handlers.DefaultTypeHandler;
import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;

@DefaultTypeHandler(DataQueueStatus.OrmHandler.class)
public enum DataQueueStatus {

	Disabled(" "), Reading("R"), Processing("P"), Down("D");

	public static class OrmHandler extends ObjectToStringHandler<DataQueueStatus> {

		@Override
		public String convertObjectToString(DataQueueStatus status) {
			return status.getVmDatabaseFlag();
		}

		@Override
		public DataQueueStatus convertStringToObject(String name) {
			return DataQueueStatus.get(name);
		}
	}

	String _vmDatabaseFlag;

	DataQueueStatus(String vmDatabaseFlag) {
		_vmDatabaseFlag = vmDatabaseFlag;
	}

	public String getVmDatabaseFlag() {
		return _vmDatabaseFlag;
	}

	public boolean isProcessing() {
		return this == Processing;
	}

	/**
	 * Processing also permits reading, and isRunning reuses this test.
	 */
	public boolean isReadingAllowed() {
		return this == Reading || this == Processing;
	}

	public boolean isRunning() {
		return isReadingAllowed();
	}

	/**
	 * Linear search by exact equals. Null, an empty string or any unknown flag such as "X" falls
	 * back to Disabled.
	 */
	public static DataQueueStatus get(String vmDatabaseFlag) {
		for (DataQueueStatus status : values()) {
			if (status.getVmDatabaseFlag().equals(vmDatabaseFlag)) {
				return status;
			}
		}
		return Disabled;
	}
}
