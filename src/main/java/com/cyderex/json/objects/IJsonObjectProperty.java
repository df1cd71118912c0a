package com.cyderex.json.objects;

import java.util.List;

/**
 * This interface defines the API for manipulating the properties that reference
 * sub-objects of the current object.
 */
public interface IJsonObjectProperty extends IJsonProperty {
	/**
	 * Tells whether this property holds a collection of sub-objects, read through getJsonObjects,
	 * or a single one, read through getJsonObject.
	 */
	public boolean isCollection();
	public List<IJsonObject> getJsonObjects() throws Exception;
	public IJsonObject getJsonObject() throws Exception ;
	public IJsonObject createObject() throws Exception;
    public void setObject(IJsonObject childObj) throws Exception;
    public void save() throws Exception;
    public String getRelationshipRoleId() throws Exception;
}
