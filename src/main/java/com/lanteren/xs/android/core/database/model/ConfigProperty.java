package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;
import java.util.List;

/**
 * A line in the config-property db.
 * A line consists of an id, a name and a value.
 * 
 * 
 */
public class ConfigProperty {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(index = true)
	public String name;

	@DatabaseField
	public String value;

	public ConfigProperty() {

	}

	/**
	 * Builds a name-to-value map; if two rows share a name, the later one in the list wins. An
	 * empty list gives an empty map.
	 */
	public static HashMap<String, String> toHashMap(List<ConfigProperty> list) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (ConfigProperty g : list) {
			hashMap.put(g.name, g.value);
		}
		return hashMap;
	}

	@Override
	public String toString() {
		return "ConfigProperty [name=" + name + ", value=" + value + "]";
	}

	public ConfigProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
