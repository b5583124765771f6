/*
 * Stores one name/value property of a Form; Form.getProperties loads these rows through the
 * "form_id" column, which ORMLite derives from the form field.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;
import java.util.List;

/**
 * An additional property for a form
 * 
 * 
 */
public class FormProperty {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, foreign = true)
	public Form form;

	@DatabaseField(index = true)
	public String name;

	@DatabaseField
	public String value;

	public FormProperty() {

	}

	/**
	 * When names repeat, the last value in list order wins; an empty list yields an empty map.
	 */
	public static HashMap<String, String> toHashMap(List<FormProperty> list) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (FormProperty g : list) {
			hashMap.put(g.name, g.value);
		}
		return hashMap;
	}

	@Override
	public String toString() {
		// Reads form.id, so form must be set before this is called.
		return "ActionProperty [condition=" + form.id + " name=" + name + ", value=" + value + "]";
	}

	public FormProperty(Form form, String name, String value) {
		this.form = form;
		this.name = name;
		this.value = value;
	}

}
