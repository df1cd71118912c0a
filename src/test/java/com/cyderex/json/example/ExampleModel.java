package com.cyderex.json.example;

import com.cyderex.json.JsonRelationshipRoleNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The example's model, declared as data, and the JsonRelationshipRoleNode tree and attribute sets
 * that the digesters take, made from it. An attribute's or a relationship's id is "Entity.name",
 * its name in the JSON document is the name alone.
 */
public class ExampleModel {
	/**
	 * The entity that import and export start from.
	 */
	public static final String ROOT_ENTITY = "Customer";

	/** entity, attribute, type, "key" for a key attribute */
	static final String[][] ATTRIBUTES = {
		{ "Customer", "id", "integer", "key" },
		{ "Customer", "name", "string", "" },
		{ "Customer", "vip", "boolean", "" },
		{ "Customer", "balance", "decimal", "" },
		{ "Customer", "rating", "float", "" },
		{ "Address", "city", "string", "" },
		{ "Order", "number", "integer", "key" },
		{ "Order", "paid", "boolean", "" },
		{ "Line", "product", "string", "" },
		{ "Line", "quantity", "integer", "" },
	};

	/** owning entity, relationship, target entity, "collection" or "single" */
	static final String[][] RELATIONSHIPS = {
		{ "Customer", "address", "Address", "single" },
		{ "Customer", "orders", "Order", "collection" },
		{ "Order", "lines", "Line", "collection" },
	};

	/**
	 * For example {"Customer", "address", ...} gives "Customer.address".
	 */
	static String id(String[] row) {
		return row[0] + "." + row[1];
	}

	static List<String[]> rows(String[][] table, String entityName) {
		List<String[]> rows = new ArrayList<String[]>();
		for ( String[] row : table ) {
			// Table order is kept; it sets the order of properties and of relationship nodes,
			// which callers index by position.
			if ( row[0].equals(entityName) ) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * @return the ids of the entity's attributes
	 */
	public static Set<String> attributeIds(String entityName) {
		// A new mutable set on each call, so a caller may remove ids without touching other
		// callers.
		Set<String> ids = new HashSet<String>();
		for ( String[] attribute : rows(ATTRIBUTES, entityName) ) {
			ids.add(id(attribute));
		}
		return ids;
	}

	/**
	 * @return the JSON names of the entity's key attributes
	 */
	public static Set<String> keyAttributes(String entityName) {
		Set<String> keys = new HashSet<String>();
		for ( String[] attribute : rows(ATTRIBUTES, entityName) ) {
			if ( "key".equals(attribute[3]) ) {
				// Keys are plain JSON names ("id"), unlike attributeIds, which gives ids
				// ("Customer.id").
				keys.add(attribute[1]);
			}
		}
		return keys;
	}

	/**
	 * @return a node for each relationship of the entity, with the nodes of its target's relationships as children
	 */
	public static List<JsonRelationshipRoleNode> relationshipNodes(String entityName) {
		List<JsonRelationshipRoleNode> nodes = new ArrayList<JsonRelationshipRoleNode>();
		for ( String[] relationship : rows(RELATIONSHIPS, entityName) ) {
			String target = relationship[2];
			// The recursion follows the target entity, so a cycle in RELATIONSHIPS would never
			// end. Every call builds new nodes, so trees are never shared.
			JsonRelationshipRoleNode node = new JsonRelationshipRoleNode(relationship[1], target, id(relationship), attributeIds(target), keyAttributes(target));
			for ( JsonRelationshipRoleNode child : relationshipNodes(target) ) {
				node.addChild(child);
			}
			nodes.add(node);
		}
		return nodes;
	}
}
