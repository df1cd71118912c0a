/*
 * Holds one node of a selector tree that picks which related entities and attributes are read or
 * written: a JSON field name, an entity id, a relationship role id, the attribute ids to copy, the
 * key attribute ids, and a list of child nodes that addChild appends to.
 */
package com.cyderex.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JsonRelationshipRoleNode {
	private final String name;
	private final String entityId;
	private final String relationshipRoleId;
	private final Set<String> attributes;
	private final Set<String> keyAttributes;
	private List<JsonRelationshipRoleNode> children;
	
	public JsonRelationshipRoleNode(String name, String entityId, String relationshipRoleId, Set<String> attributes, Set<String> keyAttributes) {
		this.name = name;
		this.entityId = entityId;
		this.relationshipRoleId = relationshipRoleId;
		this.attributes = attributes;
		this.children = new ArrayList<JsonRelationshipRoleNode>();
		this.keyAttributes = keyAttributes;
	}
	
	public String getName() {
		return name;
	}
	
	public String getEntityId() {
		return entityId;
	}
	
	public String getRelationshipRoleId() {
		return relationshipRoleId;
	}
	
	public Set<String> getAttributes() {
		return attributes;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it show up in this node.
	 */
	public List<JsonRelationshipRoleNode> getChildren() {
		return children;
	}
	
	public Set<String> getKeyAttributes() {
		return keyAttributes;
	}
	
	public void addChild(JsonRelationshipRoleNode child) {
		children.add(child);
	}
}
