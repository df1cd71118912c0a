package com.cyderex.json.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example's in-memory store: the entities of each entity name, each a plain map from attribute
 * or relationship name to its value (a string, a linked entity, or a list of them).
 */
public class MemoryStore {
	private final Map<String, List<Map<String, Object>>> entities = new HashMap<String, List<Map<String, Object>>>();

	public List<Map<String, Object>> entities(String entityName) {
		// An unknown name gets an empty list that is kept, so later additions to it are stored.
		if ( !entities.containsKey(entityName) ) {
			entities.put(entityName, new ArrayList<Map<String, Object>>());
		}
		return entities.get(entityName);
	}

	/**
	 * Adds the item to the list unless that very item (not an equal one) is in it already.
	 */
	static <T> void addOnce(List<T> list, T item) {
		for ( T listed : list ) {
			// Compared by identity: two entities with equal contents, such as two customers with
			// the same id, stay separate.
			if ( listed == item ) {
				return;
			}
		}
		list.add(item);
	}
}
