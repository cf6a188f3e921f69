/*
 * Groups data structure definitions under an id, read from XStream XML where each dataStructure
 * element goes straight into the list, and looks one up by version.
 */
package com.valraria.esb.dataqueue;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import net.model3.collections.ListX;

@XStreamAlias("dataQueueFormat")
public class DataQueueFormat {
	private String id;

	@XStreamImplicit(itemFieldName="dataStructure") 
	private List<ISeriesDataStructure> _dataStructures = ListX.create();
	
	public DataQueueFormat() {}
	public DataQueueFormat(String id) { this.id = id; }
	
	
	public List<ISeriesDataStructure> getDataStructures() {
		return _dataStructures;
	}
	public String getId() {
		return id;
	}
	/**
	 * Returns the first structure with a matching version, or null when none matches or the list
	 * is empty.
	 */
	public ISeriesDataStructure getDataStructure(int version) {
		for(ISeriesDataStructure struct : getDataStructures()) {
			if(struct.getVersion()==version) return struct;
		}
		return null;
	}
}
