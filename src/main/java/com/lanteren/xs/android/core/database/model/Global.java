package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A line in the globals-property db.
 * A line consists of an id, a name and a value.
 * 
 */
public class Global {
	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Indexed but not unique, so several rows may carry the same name.
	 */
	@DatabaseField(index = true)
	public String name;

	@DatabaseField
	public String value;

	Global() {

	}

	@Override
	public String toString() {
		return "Global [name=" + name + ", value=" + value + "]";
	}

	public Global(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
