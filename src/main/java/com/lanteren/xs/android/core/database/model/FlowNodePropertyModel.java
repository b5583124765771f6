/*
 * Stores one name/value property that belongs to a flow node. FlowNodeModel.getProperties finds
 * these rows through the "flowNode_id" column, which is the column ORMLite derives from the
 * flowNode field.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;
import java.util.List;

/**
 * An model class which stores additional information for the flow nodes in the study.xml
 * 
 */
public class FlowNodePropertyModel {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, foreign = true)
	public FlowNodeModel flowNode;

	@DatabaseField(index = true)
	public String name;

	@DatabaseField
	public String value;

	public FlowNodePropertyModel() {

	}

	/**
	 * Later entries overwrite earlier ones with the same name, so properties a=1 then a=2 give
	 * {a=2}; an empty list gives an empty map.
	 */
	public static HashMap<String, String> toHashMap(List<FlowNodePropertyModel> list) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for (FlowNodePropertyModel g : list) {
			hashMap.put(g.name, g.value);
		}
		return hashMap;
	}

	@Override
	public String toString() {
		return "FlowNodeProperty [flowNode=" + flowNode.id + " name=" + name + ", value=" + value + "]";
	}

	public FlowNodePropertyModel(FlowNodeModel flowNode, String name, String value) {
		this.flowNode = flowNode;
		this.name = name;
		this.value = value;
	}

}
