package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * A simple class to represent a node in a flow. It just has an id and a type.
 * 
 */
public class FlowNodeModel {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(index = true)
	public int xmlId;

	@DatabaseField
	public String type;

	public FlowNodeModel() {

	}

	public List<FlowNodePropertyModel> getProperties(StudyDatabaseHelper helper) throws SQLException {
		// Filters on the foreign-key column "flowNode_id"; passing this entity makes ormlite
		// compare by its id, so the node must already be stored.
		return helper.getFlowNodePropertyDao().queryBuilder().where().eq("flowNode_id", this).query();
	}

	@Override
	public String toString() {
		return "FlowNode [xmlId=" + xmlId + ", type=" + type + "]";
	}

	public FlowNodeModel(int xmlId, String type) {
		this.xmlId = xmlId;
		this.type = type;
	}

}
