/*
 * Lists the two account statuses, each giving the one-character code that SSUser stores in its
 * status column.
 */
package com.valraria.core.securesend;

import net.java.dev.properties.jdbc.handlers.EnumHandlerInterface;

public enum UserStatus implements EnumHandlerInterface {
	ACTIVE {
		@Override
		public String getDatabaseValue() {
			return "A";
		}
	},
	INACTIVE {
		@Override
		public String getDatabaseValue() {
			return "I";
		}
	};

	public abstract String getDatabaseValue();
}
