/*
 * Exercises the export and import jobs end to end through Example, ExampleModel, MemoryStore and
 * MemoryObject, and checks the results on the stored maps. Every stored value is a string, and
 * export results are compared as JSON text after double quotes are turned into single ones. Some
 * tests call JsonObjectDigester or JsonDocumentDigester directly with trimmed attribute sets or
 * relationship nodes to check what selection leaves out.
 */
package com.cyderex.json.digesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyderex.json.JsonRelationshipRoleNode;
import com.cyderex.json.example.Example;
import com.cyderex.json.example.ExampleModel;
import com.cyderex.json.example.MemoryObject;
import com.cyderex.json.example.MemoryStore;
import com.cyderex.json.objects.IJsonObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The export and import jobs, joined to the example's in-memory classes as the example joins them.
 */
public class JsonDigestersTest {
	/**
	 * JUnit 4 makes a new test instance for each test method, so each test starts with an empty
	 * store.
	 */
	private final MemoryStore store = new MemoryStore();

	/**
	 * Stores an entity made of name and value pairs.
	 */
	private Map<String, Object> entity(String entityName, Object... namesAndValues) {
		Map<String, Object> entity = new HashMap<String, Object>();
		// Arguments are read as name, value pairs; an odd count such as ("id", "1", "name") reads
		// past the end at index 3 and throws ArrayIndexOutOfBoundsException.
		for ( int i = 0; i < namesAndValues.length; i += 2 ) {
			entity.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		// The entity is stored before it is returned, so a nested entity built inline (the Address
		// below) is also listed under its own entity name.
		store.entities(entityName).add(entity);
		return entity;
	}

	private void storeCustomerWithOrder() {
		Map<String, Object> line = entity("Line", "product", "pen", "quantity", "3");
		Map<String, Object> order = entity("Order", "number", "100", "paid", "true", "lines", Arrays.asList(line));
		entity("Customer", "id", "1", "name", "Ann", "vip", "true", "balance", "12.50", "rating", "4",
				"address", entity("Address", "city", "Turin"), "orders", Arrays.asList(order));
	}

	/**
	 * Reads a document from a test resource ("/...") or from JSON written with single quotes.
	 */
	private JsonNode document(String resourceOrJson) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// A leading "/" is read as an absolute classpath resource; otherwise every single quote
		// becomes a double quote, so inline JSON here cannot hold an apostrophe in a value.
		return resourceOrJson.startsWith("/") ? mapper.readTree(getClass().getResourceAsStream(resourceOrJson)) : mapper.readTree(resourceOrJson.replace('\'', '"'));
	}

	@Test
	public void exportsNestedObjectsWithTypedValues() throws Exception {
		storeCustomerWithOrder();
		// Typed strings come out as JSON values: "1" as 1, "12.50" keeping its two decimals, and
		// the float "4" as 4.0.
		assertEquals("[{'id':1,'name':'Ann','vip':true,'balance':12.50,'rating':4.0,'address':{'city':'Turin'},"
				+ "'orders':[{'number':100,'paid':true,'lines':[{'product':'pen','quantity':3}]}]}]", Example.export(store).replace('"', '\''));
	}

	@Test
	public void exportLeavesOutBlankTypedValuesAndGivesEmptyAbsentChildren() throws Exception {
		entity("Customer", "id", "", "vip", " ");
		// The integer id "" and boolean vip " " are expected to be left out, as are balance and
		// rating, which are never set; the absent string name gives null, and the absent address
		// and orders give {} and [].
		assertEquals("[{'name':null,'address':{},'orders':[]}]", Example.export(store).replace('"', '\''));
	}

	@Test
	public void exportLeavesOutWhatIsNotSelected() throws Exception {
		storeCustomerWithOrder();
		// attributeIds builds a new set on each call, so this removal affects only the set handed
		// to the digester below.
		Set<String> attributes = ExampleModel.attributeIds("Customer");
		attributes.remove("Customer.name");
		List<JsonRelationshipRoleNode> nodes = ExampleModel.relationshipNodes("Customer");
		nodes.remove(0); // address: orders is left, and under it lines
		// After the removal, index 0 is the orders node, and its first child is the lines node
		// built from Order's relationship rows.
		nodes.get(0).getChildren().get(0).getAttributes().remove("Line.quantity");
		String json = new JsonObjectDigester(Collections.<IJsonObject>singletonList(new MemoryObject(store, "Customer", store.entities("Customer").get(0))), attributes, nodes).digest();
		assertEquals("[{'id':1,'vip':true,'balance':12.50,'rating':4.0,'orders':[{'number':100,'paid':true,'lines':[{'product':'pen'}]}]}]", json.replace('"', '\''));
	}

	@Test
	public void importsNestedDocumentThenUpdatesByKeys() throws Exception {
		Example.importDocument(store, document("/example/customer.json"));
		Map<String, Object> customer = store.entities("Customer").get(0);
		assertEquals(Arrays.asList("1", "Ann Smith", "false", "120.75", "4.5"), Arrays.asList(customer.get("id"), customer.get("name"), customer.get("vip"), customer.get("balance"), customer.get("rating")));
		assertEquals("Turin", ((Map<?, ?>) customer.get("address")).get("city"));
		List<?> orders = (List<?>) customer.get("orders");
		assertEquals(2, orders.size());
		assertEquals(3, store.entities("Line").size());
		assertEquals("3", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) orders.get(0)).get("lines")).get(0)).get("quantity"));

		Example.importDocument(store, document("/example/customer-update.json"));
		assertEquals(1, store.entities("Customer").size());
		// customer and orders still refer to the maps from the first import, so these checks pass
		// only if the update wrote into those same maps.
		assertEquals(Arrays.asList("Ann Smith", "true", "80.25"), Arrays.asList(customer.get("name"), customer.get("vip"), customer.get("balance")));
		assertEquals(3, orders.size());
		assertEquals(3, store.entities("Order").size());
		assertEquals("true", ((Map<?, ?>) orders.get(1)).get("paid"));
	}

	@Test
	public void importFillsChildrenOnceForEachEntityMatchingTheKeys() throws Exception {
		Map<String, Object> first = entity("Customer", "id", "1");
		Map<String, Object> second = entity("Customer", "id", "1");
		// Both stored customers carry the same key value, so each is expected to get its own
		// Address, two in all.
		Example.importDocument(store, document("{'id':1,'address':{'city':'Rome'}}"));
		assertEquals(2, store.entities("Address").size());
		// List equality compares the maps in order, so the first customer's address must be stored
		// first.
		assertEquals(store.entities("Address"), Arrays.asList(first.get("address"), second.get("address")));
	}

	@Test
	public void importLeavesNullAndUnselectedValuesAlone() throws Exception {
		Map<String, Object> customer = entity("Customer", "id", "1", "name", "Ann", "vip", "true");
		Set<String> attributes = ExampleModel.attributeIds("Customer");
		attributes.remove("Customer.vip");
		// vip is dropped from the selected attributes, so the document's false must not reach the
		// stored "true"; the null name must leave "Ann"; rating 2 is expected to be stored as "2".
		new JsonDocumentDigester(document("{'id':1,'name':null,'vip':false,'rating':2}"), new MemoryObject(store, "Customer", null), "Customer",
				ExampleModel.relationshipNodes("Customer"), attributes, ExampleModel.keyAttributes("Customer")).digest();
		assertEquals(1, store.entities("Customer").size());
		assertEquals(Arrays.asList("Ann", "true", "2"), Arrays.asList(customer.get("name"), customer.get("vip"), customer.get("rating")));
	}

	@Test
	public void importRejectsNullRootNodeAndRootObject() throws Exception {
		final MemoryObject object = new MemoryObject(store, "Customer", null);
		final JsonNode node = document("{}");
		// Each call passes exactly one of the two required arguments as null, and the test expects
		// InvalidParameterException from both.
		assertThrows(InvalidParameterException.class, () -> new JsonDocumentDigester(null, object, "Customer", null, null, null));
		assertThrows(InvalidParameterException.class, () -> new JsonDocumentDigester(node, null, "Customer", null, null, null));
	}
}
