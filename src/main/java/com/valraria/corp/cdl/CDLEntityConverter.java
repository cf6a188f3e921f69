package com.valraria.corp.cdl;

import net.model3.bean.converters.AbstractGenericConverter;

/**
 * Converts between CDLEntities and their String representation: the
 * companyId, divisionId and locationId, each followed by ":".
 * 
 * @see CDLEntity
 * @see CDLFactory
 * 
 */
public class CDLEntityConverter extends AbstractGenericConverter<CDLEntity>
{
	public boolean canConvertType(Class<?> type)
	{
		// Exact class test, so subclasses such as DatabaseCDLEntity are not accepted.
		return type.equals(CDLEntity.class);
	}


	public CDLEntity stringToValue(Class<?> type, String value)
	{
		// Goes through the factory parser, so a blank string gives the root entity.
		return CDLFactory.get().getCDL(value);
	}


	public String valueToString(CDLEntity value)
	{
		return value.getEntityName();
	}
}
