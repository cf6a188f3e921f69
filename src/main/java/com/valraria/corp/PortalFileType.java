/*
 * Pairs each entry kind with the one-letter code that it stores.
 */
package com.valraria.corp;

public enum PortalFileType {
	File("F"),
	Directory("D");
	
	private String _char;
	PortalFileType(String character){
		_char = character;
	}
	public String getChar(){
		return _char;
	}
}
