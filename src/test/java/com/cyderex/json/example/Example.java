package com.cyderex.json.example;

import com.cyderex.json.digesters.JsonDocumentDigester;
import com.cyderex.json.digesters.JsonObjectDigester;
import com.cyderex.json.objects.IJsonObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The library's start, as a calling program: imports each JSON document file named on the command
 * line, in order, into one in-memory store, then exports every stored customer and prints the JSON array.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		MemoryStore store = new MemoryStore();
		ObjectMapper mapper = new ObjectMapper();
		// Files are imported in argument order, so a later document updates a customer stored by
		// an earlier one with the same id.
		for ( String file : args ) {
			importDocument(store, mapper.readTree(new File(file)));
		}
		System.out.println(export(store));
	}

	/**
	 * Imports one customer document: updates the stored customer with its id, else stores a new one.
	 */
	public static Object importDocument(MemoryStore store, JsonNode document) throws Exception {
		String root = ExampleModel.ROOT_ENTITY;
		// The root object has no entity of its own; getObject() makes a new map on first use
		// unless one is bound first.
		return new JsonDocumentDigester(document, new MemoryObject(store, root, null), root, ExampleModel.relationshipNodes(root),
				ExampleModel.attributeIds(root), ExampleModel.keyAttributes(root)).digest();
	}

	/**
	 * @return the JSON array of every stored customer
	 */
	public static String export(MemoryStore store) throws Exception {
		String root = ExampleModel.ROOT_ENTITY;
		List<IJsonObject> customers = new ArrayList<IJsonObject>();
		// An empty store exports an empty array.
		for ( Map<String, Object> customer : store.entities(root) ) {
			customers.add(new MemoryObject(store, root, customer));
		}
		return new JsonObjectDigester(customers, ExampleModel.attributeIds(root), ExampleModel.relationshipNodes(root)).digest();
	}
}
