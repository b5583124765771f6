package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A sensor entity. has a name and a type and an id
 * 
 */
public class Sensor {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField()
	public String name;

	@DatabaseField
	public String type;

	/**
	 * Package-private, so only code in this package, or ormlite by reflection, can build an empty
	 * sensor.
	 */
	Sensor() {

	}

	@Override
	public String toString() {
		return "Sensor [name=" + name + ", type=" + type + "]";
	}

	public Sensor(String name, String type) {
		this.name = name;
		this.type = type;
	}

}
