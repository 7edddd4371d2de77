/*
 * Static helpers that parse JSON arrays and copy a JSONObject's values by reflection into the
 * public fields of an object that have the same names. copy walks the JSON keys unless there are
 * more keys than public fields, in which case it walks the fields. set converts each supported
 * type and leaves a field unchanged when its key is missing or its value does not convert.
 */
package belvaNia.http;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {

	public static JSONArray get(String res, String key) throws JSONException {
		JSONObject json = new JSONObject(res);
		return json.getJSONArray(key);
	}

	public static JSONArray get(String res) throws JSONException {
		// An empty object "{}" is treated as an empty array, so callers get zero elements instead
		// of a parse error.
		if (res.equalsIgnoreCase("{}"))
			res = "[]";
		return new JSONArray(res);
	}

	public static void copy(JSONObject json, Object objects) {
		if (json == null || objects == null)
			return;

		Class<?> object_class = objects.getClass();
		Field[] fields = object_class.getFields();

		int json_size = json.length();
		int field_size = fields.length;
		if (json_size == 0 || field_size == 0)
			return;

		// Locks on the target, so copies into the same object from different threads do not
		// interleave.
		synchronized (objects) {
			if (json_size <= field_size) {
				// json있는것만
				@SuppressWarnings("unchecked")
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					Object key = keys.next();
					if (key == null)
						continue;
					if (!(key instanceof String))
						continue;
					try {
						// getField finds only public fields, inherited ones included; keys with no
						// matching field are skipped.
						Field field = object_class.getField((String) key);
						set(json, objects, field);
					} catch (NoSuchFieldException e) {
						continue;
					}

				}
			} else {
				for (Field field : fields) {
					set(json, objects, field);
				}
			}
		}
	}

	private static void set(JSONObject json, Object objects, Field field) {
		Class<?> field_class = field.getType();
		String name = field.getName();

		try {
			// property set
			field.setAccessible(true);

			// Only String, int, long, boolean and double fields, boxed or primitive, are filled;
			// fields of other types are left untouched.
			if (field_class.equals(String.class)) {
				field.set(objects, json.getString(name));
			} else if (field_class.equals(int.class) || field_class.equals(Integer.class)) {
				field.set(objects, json.getInt(name));
			} else if (field_class.equals(long.class) || field_class.equals(Long.class)) {
				field.set(objects, json.getLong(name));
			} else if (field_class.equals(boolean.class) || field_class.equals(Boolean.class)) {
				field.set(objects, json.getBoolean(name));
			} else if (field_class.equals(double.class) || field_class.equals(Double.class)) {
				field.set(objects, json.getDouble(name));
			} else
				return;
		} catch (Exception e) {
		}

	}
}
