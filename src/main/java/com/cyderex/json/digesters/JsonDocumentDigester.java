/*
 * Copies a Jackson JSON tree into an IJsonObject graph, guided by a tree of
 * JsonRelationshipRoleNode selectors. digest runs fillObject on the root node with the
 * constructor's selectors, then returns the root's getObject. fillObject finds existing entity
 * objects by key values built from the JSON, or else falls back to the object's own. It sets the
 * selected value properties and calls save. It then recurses into each object property whose
 * relationship role has a matching selector node, using that node's name as the JSON field and its
 * children, attributes and keys for the next level.
 */
package com.cyderex.json.digesters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.cyderex.json.JsonRelationshipRoleNode;
import com.cyderex.json.objects.IJsonObject;
import com.cyderex.json.objects.IJsonObjectProperty;
import com.cyderex.json.objects.IJsonProperty;
import com.cyderex.json.objects.IJsonValueProperty;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonDocumentDigester {
	private final JsonNode rootNode;
	private final IJsonObject rootObject;
	private final List<JsonRelationshipRoleNode> relationshipRoleNodes;
	private final Set<String> attributesToImport;
	private final Set<String> keyAttributes;
	private final String rootEntityName;

	/**
	 * Only rootNode and rootObject are checked for null. fillObject calls isEmpty and contains on
	 * keyAttributes and attributesToImport, so those must be non-null too.
	 */
	public JsonDocumentDigester(JsonNode rootNode, IJsonObject rootObject, String rootEntityName, List<JsonRelationshipRoleNode> relationshipRoleNodes, Set<String> attributesToImport, Set<String> keyAttributes) throws Exception {
		if ( rootNode == null ) {
			throw new InvalidParameterException("Invalid null rootNode parameter");
		}

		if ( rootObject == null ) {
			throw new InvalidParameterException("Invalid null rootObject parameter");
		}

		this.rootNode = rootNode;
		this.rootObject = rootObject;
		this.rootEntityName = rootEntityName;
		this.relationshipRoleNodes = relationshipRoleNodes;
		this.attributesToImport = attributesToImport;
		this.keyAttributes = keyAttributes;
	}

	/**
	 * Returns rootObject.getObject() only after the whole recursive fill has finished; an
	 * exception from any nested fill propagates and nothing is returned.
	 */
	public Object digest() throws Exception {
		fillObject(this.rootNode, this.rootObject, this.rootEntityName, this.relationshipRoleNodes, this.attributesToImport, this.keyAttributes);
		return this.rootObject.getObject();
	}

	@SuppressWarnings("unchecked")
	private void fillObject(JsonNode rootNode, IJsonObject object, String entityName, List<JsonRelationshipRoleNode> relationshipRoleNodes, Set<String> attributesToImport, Set<String> keyAttributes) throws Exception {
		// The cast requires rootNode to be a JSON object, so an array or scalar here throws
		// ClassCastException. Key fields that are absent or null in the JSON are left out of the
		// map.
		Map<String, Object> attributesByName = buildKey((ObjectNode) rootNode, keyAttributes);
		List<Object> entityObjects = null;
		// With key attributes, existing entities matching the key values are fetched. Without them
		// the list starts empty, so the fallback below always applies.
		if (!keyAttributes.isEmpty()) {
			entityObjects = object.getObjectsByKeyValues(attributesByName);
		} else {
			entityObjects = new ArrayList<Object>();
		}
		// No match falls back to the object's current object as the single target. For example,
		// keyAttributes {code} with no stored match gives one pass over object.getObject().
		if (entityObjects.isEmpty()) {
			entityObjects.add(object.getObject());
		}
			
		// Every matched bean gets the same JSON values and child processing. A bean that is an
		// array contributes only its first element as the entity object.
		for (Object currentBean : entityObjects) {
			if (currentBean.getClass().isArray()) {
				object.setEntityObject(((Object[]) currentBean)[0]);
			} else {
				object.setEntityObject(currentBean);
			}
			// Object properties are gathered here and handled only after save, so the parent is
			// saved before its children are filled.
			List<IJsonObjectProperty> jsonObjectProps = new ArrayList<IJsonObjectProperty>();
			
	    	for ( IJsonProperty jsonProperty : object.getProperties() ) {
	    		String attrName = jsonProperty.getMappingName();
	    		if ( jsonProperty instanceof IJsonValueProperty ) {
	    			IJsonValueProperty prop = (IJsonValueProperty)jsonProperty;
	    			// Value property has to be filled only if we have it in attributesToImport
		    		if ( attributesToImport.contains(prop.getAttrId()) ) { 
			    		// The JSON is read by mapping name, while the import filter above uses the
			    		// attribute id.
			    		JsonNode propNode = rootNode.get(attrName);
			    		if ( propNode != null && !(propNode instanceof NullNode) ) {
			    			// Values become strings: 3 gives "3" via asLong, and 2.5 gives "2.5"
			    			// via asDouble. Array, object and binary nodes leave value null, so
			    			// the property is not touched.
			    			String value = null;
			    			if ( propNode.isBoolean() ) {
			    				value = String.valueOf(propNode.asBoolean());
			    			} else if ( propNode.isBigInteger() || propNode.isInt() || propNode.isLong() ) {
			    				value = String.valueOf(propNode.asLong());
			    			} else if ( propNode.isDouble() || propNode.isFloatingPointNumber() || propNode.isBigDecimal() ) {
			    				value = String.valueOf(propNode.asDouble());
			    			} else if ( propNode.isTextual() ) {
			    				value = propNode.asText();
			    			}
			    			
			    			if ( value != null ) {
			    				prop.setValue(value);
			    			}
			    		}
		    		}
	    		} else if ( jsonProperty instanceof IJsonObjectProperty ) {
	    			jsonObjectProps.add((IJsonObjectProperty) jsonProperty);
	    		}
	    	}
	    	
	    	// Runs once per matched bean, after all its value properties are set.
	    	object.save();
	    	
	    	// In jsonObjectProps I have all the IJsonObjectProperty, now I have to fill them recursively
	    	for ( IJsonObjectProperty refJsonObject : jsonObjectProps ) {
	    		// Properties whose role has no selector node are skipped, so only roles named in
	    		// the selector tree are imported.
	    		JsonRelationshipRoleNode relationshipRoleNode = getCorrespondingRelationshipRoleNode(refJsonObject.getRelationshipRoleId(), relationshipRoleNodes);
	    		if ( relationshipRoleNode != null ) {
	    			JsonNode childNode = rootNode.get(relationshipRoleNode.getName());
	    			if ( childNode != null && !(childNode instanceof NullNode) ) {
	    				// Each array element must be a JSON object. Each one gets a fresh object
	    				// from createObject and its own fill, using the selector node's entity id,
	    				// children, attributes and key attributes.
	    				if ( childNode.isArray() ) {
	    					ArrayNode arrayNode = (ArrayNode) childNode;
	    					Iterator<JsonNode> nodeIterator = arrayNode.elements();
	    					while ( nodeIterator.hasNext() ) {
	    						ObjectNode node = (ObjectNode) nodeIterator.next();
	    						fillObject(node, refJsonObject.createObject(), relationshipRoleNode.getEntityId(), relationshipRoleNode.getChildren(), relationshipRoleNode.getAttributes(), relationshipRoleNode.getKeyAttributes());
	    					}
	    				} else {
	    					fillObject((ObjectNode) childNode, refJsonObject.createObject(), relationshipRoleNode.getEntityId(), relationshipRoleNode.getChildren(), relationshipRoleNode.getAttributes(), relationshipRoleNode.getKeyAttributes());
	    				}
	    				// The relationship is saved once after all its child objects are filled,
	    				// and only when the JSON field is present and non-null.
	    				refJsonObject.save();
	    			}
	    		}
	    	}
	    }
	}

	/**
	 * Linear search that returns the first node whose role id equals the given one, or null when
	 * none matches; each node's role id must be non-null.
	 */
	private JsonRelationshipRoleNode getCorrespondingRelationshipRoleNode(String relationshipRoleId, List<JsonRelationshipRoleNode> relationshipRoleNodes) {
		for ( JsonRelationshipRoleNode node : relationshipRoleNodes ) {
			if ( node.getRelationshipRoleId().equals(relationshipRoleId) ) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Converts values the same way fillObject does. For example, {"id": 7, "name": null} with
	 * attributes {id, name} gives {id="7"}, and an empty attribute set gives an empty map.
	 */
	private Map<String, Object> buildKey(ObjectNode node, Set<String> attributes) {
		Map<String, Object> key = new HashMap<String, Object>();
		for ( String attribute : attributes ) {
			JsonNode propNode = node.get(attribute);
			if ( propNode != null ) {
				String value = null;
	    		if ( propNode.isNull() || propNode instanceof NullNode) {
	    			value = null;
	    		} else if ( propNode.isBoolean() ) {
    				value = String.valueOf(propNode.asBoolean());
    			} else if ( propNode.isBigInteger() || propNode.isInt() || propNode.isLong() ) {
    				value = String.valueOf(propNode.asLong());
    			} else if ( propNode.isDouble() || propNode.isFloatingPointNumber() || propNode.isBigDecimal() ) {
    				value = String.valueOf(propNode.asDouble());
    			} else if ( propNode.isTextual() ) {
    				value = propNode.asText();
    			}
	    		
	    		if ( value != null ) {
	    			key.put(attribute, value);
	    		}
			}
		}
		
		return key;
	}
}
