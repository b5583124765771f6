/*
 * Stores one named variable as a database row, with its value and type both kept as text; the
 * unique index on name allows at most one row per name.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

public class DBVariable {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(uniqueIndex = true)
	public String name;

	@DatabaseField
	public String value;

	@DatabaseField
	public String type;

	public DBVariable() {

	}

	@Override
	public String toString() {
		return "Action [name=" + name + ", value=" + value + ", type=" + type + "]";
	}

	public DBVariable(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

}
