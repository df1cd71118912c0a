package com.cyderex.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A json association role node acts as a container of every information needed for the scope of json generation
 */
public class JsonAssociationRoleNode {

	private final String name;
	private final String entityId;
	private final String associationRoleId;
	private final String nodePropertyName;
	private final Set<String> attributes;
	private final Set<String> keyAttributes;
	private List<JsonAssociationRoleNode> children;

	public JsonAssociationRoleNode(String name, String entityId, String relationshipRoleId,
			String nodePropertyName, Set<String> attributes, Set<String> keyAttributes) {
		this.name = name;
		this.entityId = entityId;
		// The relationshipRoleId argument is what getAssociationRoleId returns.
		this.associationRoleId = relationshipRoleId;
		this.nodePropertyName = nodePropertyName;
		// Both sets are kept as passed in, so later changes by the caller show through the
		// getters.
		this.attributes = attributes;
		// Children always start as an empty list, never null, so leaf nodes need no null check.
		this.children = new ArrayList<>();
		this.keyAttributes = keyAttributes;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return entityId
	 */
	public String getEntityId() {
		return entityId;
	}

	/**
	 * @return associationRoleId
	 */
	public String getAssociationRoleId() {
		return associationRoleId;
	}

	/**
	 * @return nodePropertyName
	 */
	public String getNodePropertyName() {
		return nodePropertyName;
	}

	/**
	 * @return attributes
	 */
	public Set<String> getAttributes() {
		return attributes;
	}

	/**
	 * @return children
	 */
	public List<JsonAssociationRoleNode> getChildren() {
		// This returns the live list, so changes made through it alter this node's children.
		return children;
	}

	/**
	 * Returns key attributes set
	 * @return Set of name of key attributes
	 */
	public Set<String> getKeyAttributes() {
		return keyAttributes;
	}

	/**
	 * Add child to list of JsonAssociationRoleNode
	 * @param child
	 */
	public void addChild(JsonAssociationRoleNode child) {
		// Children keep insertion order; duplicates and null are not rejected.
		children.add(child);
	}

}
