/*
 * Holds one named string setting for a processing node, linked by a foreign key, and flattens a
 * node's settings into a name-to-value map.
 */
package com.lanteren.xs.android.core.database.model.processing;

import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;
import java.util.List;

public class ProcessingNodeProperty {

	public @DatabaseField(generatedId = true) int id;

	/**
	 * Stored as the node's id in a node_id column, which ProcessingNode.getProperties queries.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private ProcessingNode node;

	public @DatabaseField(index = true) String name;
	public @DatabaseField String value;

	ProcessingNodeProperty() {
	}

	public ProcessingNodeProperty(ProcessingNode node, String name, String value) {
		this.node = node;
		this.name = name;
		this.value = value;
	}

	/**
	 * An empty list yields an empty map. If two entries share a name, the later one in list order
	 * wins.
	 */
	public static HashMap<String, String> toHashMap(List<ProcessingNodeProperty> properties) {
		HashMap<String, String> properties2 = new HashMap<String, String>();
		for (ProcessingNodeProperty nodeProperty : properties)
			properties2.put(nodeProperty.name, nodeProperty.value);
		return properties2;
	}

	@Override
	public String toString() {
		return "ProcessingNodeProperty [node=" + node.id + " name=" + name + ", value=" + value + "]";
	}

}
