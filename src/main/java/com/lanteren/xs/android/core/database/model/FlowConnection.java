package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A simple object which provides source and sink id. The ids are provided
 * direct from the study.xml
 * It is a connection from a source to a sink in a flow.
 * 
 */
public class FlowConnection {
	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Indexed because connections are looked up by their source node; several rows may share one
	 * source.
	 */
	@DatabaseField(index = true)
	public int sourceXmlId;

	@DatabaseField()
	public int sinkXmlId;

	public FlowConnection() {

	}

	@Override
	public String toString() {
		return "Global [sourceXmlId=" + sourceXmlId + ", sinkXmlId=" + sinkXmlId + "]";
	}

	public FlowConnection(int sourceXmlId, int sinkXmlId) {
		this.sourceXmlId = sourceXmlId;
		this.sinkXmlId = sinkXmlId;
	}

}
