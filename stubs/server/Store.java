// Part of the stand-in for the app's own backend (stubs/server), which can't be had.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in backend's in-memory store: named tables of records (Map<String,Object>), each
 * record getting a generated string "id" when inserted. Records come back live: copy one before
 * adding reply-only fields.
 */
public class Store {

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Long> lastIds = new HashMap<String, Long>();

	private List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds the record to the table, giving it the table's next id; returns the stored record. */
	public synchronized Map<String, Object> insert(String table, Map<String, Object> values) {
		Map<String, Object> rec = new LinkedHashMap<String, Object>(values);
		Long last = lastIds.get(table);
		long id = last == null ? 1 : last + 1;
		lastIds.put(table, id);
		rec.put("id", String.valueOf(id));
		table(table).add(rec);
		return rec;
	}

	/** The record with this id, or null. */
	public synchronized Map<String, Object> get(String table, String id) {
		return first(table, "id", id);
	}

	/** The records that match, in insertion order. */
	public synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> where) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : table(table)) {
			if (where.test(rec)) {
				out.add(rec);
			}
		}
		return out;
	}

	/** The first record whose field equals value (compared as text), or null. */
	public synchronized Map<String, Object> first(String table, final String field, final Object value) {
		for (Map<String, Object> rec : table(table)) {
			if (String.valueOf(rec.get(field)).equals(String.valueOf(value))) {
				return rec;
			}
		}
		return null;
	}

	/** Removes the records that match; returns how many went. */
	public synchronized int delete(String table, Predicate<Map<String, Object>> where) {
		int n = 0;
		for (java.util.Iterator<Map<String, Object>> it = table(table).iterator(); it.hasNext();) {
			if (where.test(it.next())) {
				it.remove();
				n++;
			}
		}
		return n;
	}
}
