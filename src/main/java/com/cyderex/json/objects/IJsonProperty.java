package com.cyderex.json.objects;

/**
 * Shared base of value and object properties; using anything beyond the mapped name needs a cast
 * to a subinterface.
 */
public interface IJsonProperty {
	/*
	 * Return property name using mapping	
	 */
	public String getMappingName();
	
}
