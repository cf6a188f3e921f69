/*
 * Declares no members beyond ScanningDao, giving a separate type that can be bound and requested
 * on its own.
 */
package com.valraria.scanning.dao;

public interface ServerScanningDao extends ScanningDao {

}
