/*
 * Marker interface with no methods, implemented by LogFileRollerImpl.
 */
package com.valraria.core.logs;

public interface LogFileRoller
{
}
