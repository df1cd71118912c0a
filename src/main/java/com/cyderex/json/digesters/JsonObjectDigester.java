/*
 * Serialises a list of IJsonObject roots into a JSON array string. digest builds one JSON object
 * per root from the value properties whose attribute ids are in attributesToRetrieve. For each
 * top-level selector node it then adds a nested object or array under the node's name.
 * appendSingleChild and appendMultipleChildren recurse through the selector tree, filtering each
 * level by that node's attributes and children, and putSimpleValue picks the JSON type of each
 * value from the property's type string.
 */
package com.cyderex.json.digesters;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.cyderex.json.JsonRelationshipRoleNode;
import com.cyderex.json.objects.IJsonObject;
import com.cyderex.json.objects.IJsonObjectProperty;
import com.cyderex.json.objects.IJsonProperty;
import com.cyderex.json.objects.IJsonValueProperty;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class JsonObjectDigester {
	private final List<IJsonObject> rootObjects;
	/**
	 * Created once per digester and appended to on every digest call, so a second call returns the
	 * earlier roots followed by the new ones.
	 */
	private final ArrayNode node;
	private final Set<String> attributesToRetrieve;
	private final List<JsonRelationshipRoleNode> childrenRelationships;

	public JsonObjectDigester(List<IJsonObject> rootObjects, Set<String> attributesToRetrieve, List<JsonRelationshipRoleNode> childrenRelationships) {
		this.rootObjects = rootObjects;
		this.node = JsonNodeFactory.instance.arrayNode();
		this.attributesToRetrieve = attributesToRetrieve;
		this.childrenRelationships = childrenRelationships;
	}

	public String digest() throws Exception {
		for ( IJsonObject rootObject : this.rootObjects ) {
			ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
			for ( IJsonProperty jsonProperty : rootObject.getProperties() ) {
	    		
				// Only value properties whose attribute id was requested are written; object
				// properties are handled through the selector nodes below.
				if ( (jsonProperty instanceof IJsonValueProperty) && attributesToRetrieve.contains(((IJsonValueProperty) jsonProperty).getAttrId())) {
	    			putSimpleValue(objectNode, (IJsonValueProperty)jsonProperty);
	    		}
	    	}
			
			for ( JsonRelationshipRoleNode node : this.childrenRelationships ) {
				// The property is looked up by the node's role id. A missing or non-object
				// property leaves that field out of the output.
				IJsonProperty jsonProperty = rootObject.getProperty(node.getRelationshipRoleId());
				// mustAddRelationship checks the property's own role id against the same list of
				// nodes.
				if ( jsonProperty != null && jsonProperty instanceof IJsonObjectProperty && mustAddRelationship((IJsonObjectProperty) jsonProperty, this.childrenRelationships) ) {
					// Collection roles become JSON arrays; all other roles become a single nested
					// object.
					if ( ((IJsonObjectProperty) jsonProperty).isCollection() ) {
						objectNode.set(node.getName(), appendMultipleChildren((IJsonObjectProperty) jsonProperty, node));
					} else {
						objectNode.set(node.getName(), appendSingleChild((IJsonObjectProperty) jsonProperty, node));
					}
				}
			}

			this.node.add(objectNode);
		}
		
		return this.node.toString();
	}

	/**
	 * When the relationship has no target object, an empty object is returned, so the field still
	 * appears as {}.
	 */
	private ObjectNode appendSingleChild(IJsonObjectProperty relationship, JsonRelationshipRoleNode node) throws Exception {
		ObjectNode relObject = JsonNodeFactory.instance.objectNode();
		
		if ( relationship.getJsonObject() != null ) {
			for ( IJsonProperty jsonProperty : relationship.getJsonObject().getProperties() ) {
				if ( (jsonProperty instanceof IJsonValueProperty) && (node.getAttributes().contains(((IJsonValueProperty) jsonProperty).getAttrId()))) {
					putSimpleValue(relObject, (IJsonValueProperty) jsonProperty);
				}
			}
		
			// Same rule as digest, one level down: the role must be in this node's children, and
			// the recursion uses the child node's attributes and children.
			for ( JsonRelationshipRoleNode childNode : node.getChildren() ) {
				IJsonProperty objectProperty = relationship.getJsonObject().getProperty(childNode.getRelationshipRoleId());
				if ( objectProperty != null && objectProperty instanceof IJsonObjectProperty && mustAddRelationship((IJsonObjectProperty) objectProperty, node.getChildren()) ) {
					if ( ((IJsonObjectProperty) objectProperty).isCollection() ) {
						relObject.set(childNode.getName(), appendMultipleChildren((IJsonObjectProperty) objectProperty, childNode));
					} else {
						relObject.set(childNode.getName(), appendSingleChild((IJsonObjectProperty) objectProperty, childNode));
					}
				}
			}	
		}


		return relObject;
	}

	/**
	 * A null collection yields an empty array. Otherwise the array holds one object per element in
	 * iteration order, each built as in appendSingleChild.
	 */
	private ArrayNode appendMultipleChildren(IJsonObjectProperty relationship, JsonRelationshipRoleNode node) throws Exception {
		ArrayNode relArray = JsonNodeFactory.instance.arrayNode();
		if ( relationship.getJsonObjects() != null ) {
			for ( IJsonObject currObject : relationship.getJsonObjects() ) {
				ObjectNode relObject = JsonNodeFactory.instance.objectNode();
				for ( IJsonProperty jsonProperty : currObject.getProperties() ) {
					if ( (jsonProperty instanceof IJsonValueProperty) && (node.getAttributes().contains(((IJsonValueProperty) jsonProperty).getAttrId()))) {
						putSimpleValue(relObject, (IJsonValueProperty) jsonProperty);
					}
				}
			
				for ( JsonRelationshipRoleNode childNode : node.getChildren() ) {
					IJsonProperty objectProperty = currObject.getProperty(childNode.getRelationshipRoleId());
					if ( objectProperty != null && objectProperty instanceof IJsonObjectProperty && mustAddRelationship((IJsonObjectProperty) objectProperty, node.getChildren()) ) {
						if ( ((IJsonObjectProperty) objectProperty).isCollection() ) {
							relObject.set(childNode.getName(), appendMultipleChildren((IJsonObjectProperty) objectProperty, childNode));
						} else {
							relObject.set(childNode.getName(), appendSingleChild((IJsonObjectProperty) objectProperty, childNode));
						}
					}
				}	
				relArray.add(relObject);
			}
		}
		return relArray;
	}

	/**
	 * True when any node in the list has the property's relationship role id.
	 */
	private boolean mustAddRelationship(IJsonObjectProperty property, List<JsonRelationshipRoleNode> relationships) throws Exception {
		for ( JsonRelationshipRoleNode node : relationships ) {
			if ( node.getRelationshipRoleId().equals(property.getRelationshipRoleId()) ) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * The types "boolean", "float", "decimal" and "integer" are parsed and skipped when blank. For
	 * example, "integer" with "42" writes 42 and with "" writes nothing. A bad number throws
	 * NumberFormatException. Any other type writes the raw string, even when it is null.
	 */
	protected void putSimpleValue(ObjectNode node, IJsonValueProperty property) throws Exception {
		String type = property.getType();
		String value = property.getValue();
		if ( "boolean".equals(type) ) {
        	if ( !StringUtils.isBlank(value) ) {
        		// Boolean.parseBoolean gives true only for "true" in any case, so "yes" is written
        		// as false.
        		node.put(property.getMappingName(), Boolean.parseBoolean(value));
        	}
        } else if ( "float".equals(type) ) {
        	if ( !StringUtils.isBlank(value) ) {
        		node.put(property.getMappingName(), Double.parseDouble(value));
        	}
        } else if ( "decimal".equals(type) ) {
        	if ( !StringUtils.isBlank(value) ) {
        		// BigDecimal keeps every digit of the text, unlike the double path for "float".
        		node.put(property.getMappingName(), new BigDecimal(value));
        	}
        } else if ( "integer".equals(type) ) {
        	if ( !StringUtils.isBlank(value) ) {
        		node.put(property.getMappingName(), Long.parseLong(value));
        	}
        } else {
        	node.put(property.getMappingName(), value);
        }
	}
}
