package com.cyderex.json.objects;

import java.util.List;
import java.util.Map;

/**
 * A JSON node bound to an entity object. Its properties are value properties or object properties
 * that point to sub-objects. Every method declares Exception, so callers must handle or propagate
 * it.
 */
public interface IJsonObject {
	/**
	* Return all properties of the node (including fixed primary key property ).
	* 
	* @return  the list of the properties
	* @throws Exception  
	*/
    List<IJsonProperty> getProperties() throws Exception;
    
	/**
	* Return  property of the node.
	* 
	* @param pattern : The pattern of the propertyName
	* @return IJsonProperty :the property
	* @throws Exception  
	*/
    IJsonProperty getProperty(String pattern) throws Exception;
    
	/**
	* Return entity object associated with the property node.
	* 
	* @return The entity object
	* @throws Exception  
	*/
    Object getObject() throws Exception;
   
	/**
	* Save the object on db .
	* 
	* @throws Exception  
	*/
    void save() throws Exception;
	/**
	* Return object list using given properties and their values
	* 
	* @return The entity object list
	* @throws Exception  
	*/
    List<Object> getObjectsByKeyValues(Map<String, Object> keyValueMap) throws Exception;
	/**
	* Set the object
	* 
	* @throws Exception  
	*/
    public void setEntityObject(Object obj) throws Exception;
}
