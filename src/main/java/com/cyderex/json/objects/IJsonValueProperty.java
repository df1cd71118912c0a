package com.cyderex.json.objects;

/**
 * Interface which defines the API for manipulating the properties that store
 * values (i.e. Java primitive data types and wrappers, including String).
 *
 */
public interface IJsonValueProperty extends IJsonProperty {
	/*
	 * Return property value (obviously string representation)
	 */
	public String getValue() throws Exception ;
	/*
	 * Set property value (obviously string representation get from json node)
	 */
	public void setValue(String value) throws Exception ;
	/*
	 * Return attribute id of property 
	 */
	public String getAttrId() throws Exception ;
	/*
	 * Return property type (which data type is property stores):
	 * Supported data types :
	 * 
	 * "String"
	 * "byte"   
	 * "char"   
	 * "double" 
	 * "float"  
	 * "int"    
	 * "long"   
	 * "short"  
	 * "boolean"
	 * "date__hhmmss"						(full time - ex: 12:30:00)
	 * "date__yyyymmdd"						(full date - ex: 2013/01/30)
	 * "timestamp__yyyymmdd_hhmmss"	(date + , time ex:2013/01/30,15:20:00) 
	 * "timestamp__hhmmss"
	 * "Date" -> equal to timestamp__yyyymmdd_hhmmss
	 */
	public String getType() throws Exception ;
	
}
