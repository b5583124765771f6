/*
 * Records one directed edge of a processing pipeline, from the node whose xml id is sourceId to
 * the node with sinkId.
 */
package com.lanteren.xs.android.core.database.model.processing;

import com.j256.ormlite.field.DatabaseField;

public class ProcessingFlowConnection {

	public @DatabaseField(generatedId = true) int id;
	public @DatabaseField int sinkId;
	/**
	 * ProcessingNode.getSinks filters on sourceId and pipelineID, and both indexes serve that
	 * query.
	 */
	public @DatabaseField(index = true) int pipelineID;
	public @DatabaseField(index = true) int sourceId;

	ProcessingFlowConnection() {
		// default constructor for persisting
	}

	public ProcessingFlowConnection(int pipelineID, int sourceId, int sinkId) {
		this.pipelineID = pipelineID;
		this.sourceId = sourceId;
		this.sinkId = sinkId;
	}

	@Override
	public String toString() {
		return "Global [sourceId=" + sourceId + ", sinkId=" + sinkId
				+ "]";
	}

}
