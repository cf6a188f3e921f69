/*
 * Stores a BusinessEntityId as its database id string, and maps a string back by comparing it with
 * the database id of each constant; null reads give null and unknown strings throw.
 */
package com.valraria.corp.orm;

import com.valraria.corp.BusinessEntityId;

import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;

public class BusinessEntityIdHandler extends ObjectToStringHandler<BusinessEntityId>
{

    public boolean canHandleType(Class<?> type)
    {
        return BusinessEntityId.class.equals(type);
    }

    public String convertObjectToString(BusinessEntityId value)
    {
        return value.getDatabaseId();
    }

    public BusinessEntityId convertStringToObject(String databaseId)
    {
        if(databaseId == null)
        {
            return null;
        }
        BusinessEntityId[] constants = BusinessEntityId.values();
        for (BusinessEntityId id : constants)
        {
            if(id.getDatabaseId().equals(databaseId))
            {
                return id;
            }
        }
        throw new RuntimeException("unsupported BusinessEntityId "+databaseId);
    }
}
