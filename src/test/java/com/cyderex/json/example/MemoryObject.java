/*
 * Adapts the plain maps of a MemoryStore to the IJsonObject interfaces that the digesters read and
 * write. getProperties builds fresh property objects from the ExampleModel tables on each call,
 * with value properties first and then relationship properties. Each property reads and writes the
 * bound map, which getObject creates on first use. A child made by an ObjectProperty's
 * createObject is linked only when save runs on that same property instance. save on the object
 * adds its map to the store's entity list, once by identity.
 */
package com.cyderex.json.example;

import com.cyderex.json.objects.IJsonObject;
import com.cyderex.json.objects.IJsonObjectProperty;
import com.cyderex.json.objects.IJsonProperty;
import com.cyderex.json.objects.IJsonValueProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caller's side of the library's interfaces, in memory: an object of an entity of ExampleModel,
 * bound to one entity of a MemoryStore, with its value and object properties.
 */
public class MemoryObject implements IJsonObject {
	private final MemoryStore store;
	private final String entityName;
	/**
	 * Not final: it stays null until getObject creates a map or setEntityObject rebinds it.
	 */
	private Map<String, Object> entity;

	public MemoryObject(MemoryStore store, String entityName, Map<String, Object> entity) {
		this.store = store;
		this.entityName = entityName;
		this.entity = entity;
	}

	public List<IJsonProperty> getProperties() throws Exception {
		List<IJsonProperty> properties = new ArrayList<IJsonProperty>();
		// New property instances on each call mean the created list of an ObjectProperty is lost
		// unless the caller keeps that instance until its save.
		for ( String[] attribute : ExampleModel.rows(ExampleModel.ATTRIBUTES, entityName) ) {
			properties.add(new ValueProperty(attribute));
		}
		for ( String[] relationship : ExampleModel.rows(ExampleModel.RELATIONSHIPS, entityName) ) {
			properties.add(new ObjectProperty(relationship));
		}
		return properties;
	}

	public IJsonProperty getProperty(String pattern) throws Exception {
		for ( IJsonProperty property : getProperties() ) {
			// Matches the JSON name, such as "address", or for a relationship its id, such as
			// "Customer.address". The first match wins, so attributes are checked before
			// relationships, and null is returned when nothing matches.
			if ( pattern.equals(property.getMappingName()) || (property instanceof IJsonObjectProperty && pattern.equals(((IJsonObjectProperty) property).getRelationshipRoleId())) ) {
				return property;
			}
		}
		return null;
	}

	public Map<String, Object> getObject() {
		// A new object starts with null, so the map is made here; it stays out of the store until
		// save().
		if ( entity == null ) {
			entity = new HashMap<String, Object>();
		}
		return entity;
	}

	public void save() {
		MemoryStore.addOnce(store.entities(entityName), getObject());
	}

	public List<Object> getObjectsByKeyValues(Map<String, Object> keyValueMap) {
		List<Object> found = new ArrayList<Object>();
		for ( Map<String, Object> stored : store.entities(entityName) ) {
			// A stored map matches when it holds every key pair with equal values: {id="1"}
			// matches {id="1", name="Ann"} but not {id=1} with an Integer. An empty key map
			// matches every stored entity.
			if ( stored.entrySet().containsAll(keyValueMap.entrySet()) ) {
				found.add(stored);
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public void setEntityObject(Object obj) {
		// The cast checks only for Map, so any other object throws ClassCastException; null makes
		// getObject create a fresh map next time.
		entity = (Map<String, Object>) obj;
	}

	/**
	 * An attribute of the bound entity, its value kept as a string.
	 */
	private class ValueProperty implements IJsonValueProperty {
		private final String[] attribute;

		ValueProperty(String[] attribute) {
			this.attribute = attribute;
		}

		public String getMappingName() {
			return attribute[1];
		}

		public String getValue() {
			// Gives null when the attribute is absent and throws ClassCastException if the stored
			// value is not a String.
			return (String) getObject().get(attribute[1]);
		}

		public void setValue(String value) {
			getObject().put(attribute[1], value);
		}

		public String getAttrId() {
			return ExampleModel.id(attribute);
		}

		public String getType() {
			return attribute[2];
		}
	}

	/**
	 * A relationship of the bound entity: the objects it creates are linked to the entity on save().
	 */
	private class ObjectProperty implements IJsonObjectProperty {
		private final String[] relationship;
		private final List<IJsonObject> created = new ArrayList<IJsonObject>();

		ObjectProperty(String[] relationship) {
			this.relationship = relationship;
		}

		public String getMappingName() {
			return relationship[1];
		}

		public boolean isCollection() {
			// Any value in the fourth column other than "collection" makes the relationship
			// single.
			return "collection".equals(relationship[3]);
		}

		@SuppressWarnings("unchecked")
		private List<Map<String, Object>> linked() {
			// Creates the list on demand so that setObject can append to a collection that has not
			// been set yet.
			if ( !getObject().containsKey(relationship[1]) ) {
				getObject().put(relationship[1], new ArrayList<Map<String, Object>>());
			}
			return (List<Map<String, Object>>) getObject().get(relationship[1]);
		}

		@SuppressWarnings("unchecked")
		public List<IJsonObject> getJsonObjects() {
			List<IJsonObject> objects = new ArrayList<IJsonObject>();
			// Unlike linked(), this leaves an absent relationship absent and returns an empty
			// list.
			List<Map<String, Object>> children = (List<Map<String, Object>>) getObject().get(relationship[1]);
			if ( children != null ) {
				for ( Map<String, Object> child : children ) {
					objects.add(new MemoryObject(store, relationship[2], child));
				}
			}
			return objects;
		}

		@SuppressWarnings("unchecked")
		public IJsonObject getJsonObject() {
			Map<String, Object> child = (Map<String, Object>) getObject().get(relationship[1]);
			return child == null ? null : new MemoryObject(store, relationship[2], child);
		}

		public IJsonObject createObject() {
			// The child is not in the store and not linked until this property's save.
			IJsonObject child = new MemoryObject(store, relationship[2], null);
			created.add(child);
			return child;
		}

		@SuppressWarnings("unchecked")
		public void setObject(IJsonObject childObj) throws Exception {
			Map<String, Object> child = (Map<String, Object>) childObj.getObject();
			if ( isCollection() ) {
				// addOnce works by identity, so linking the same child map twice adds it only
				// once; a single relationship is instead replaced.
				MemoryStore.addOnce(linked(), child);
			} else {
				getObject().put(relationship[1], child);
			}
		}

		public void save() throws Exception {
			for ( IJsonObject child : created ) {
				setObject(child);
			}
			// Clearing means a later save links only children created after this one.
			created.clear();
		}

		public String getRelationshipRoleId() {
			return ExampleModel.id(relationship);
		}
	}
}
