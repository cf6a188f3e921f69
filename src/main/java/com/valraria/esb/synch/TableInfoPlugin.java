/*
 * Looks up table metadata for a client database and turns end points into ones carrying their
 * member when a table needs it; Guice binds TableInfoPluginImpl by default.
 */
package com.valraria.esb.synch;

import com.valraria.corp.Database;
import com.valraria.esb.synch.routing.EndPoint;
import com.valraria.esb.synch.routing.EndPointTemplate;
import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TableInfoPluginImpl.class)
public interface TableInfoPlugin {

    TableInfo getTableInfo(String tableName, Database clientDatabase);

    List<EndPoint> processEndPointsForMembers(List<EndPoint> endPoints, EndPointTemplate endPointTemplate);

}
