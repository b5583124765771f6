package com.lanteren.xs.android.core.database.model.processing;

import com.j256.ormlite.field.DatabaseField;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database entity for nodes in a processing pipeline.
 */
public class ProcessingNode {

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Indexed so nodes can be queried by type.
     */
    @DatabaseField(index = true)
    public String type;
    @DatabaseField
    public int pipelineID;
    /**
     * Id of the node within its pipeline definition, not the database id. Connections refer to
     * nodes by this value, so it has to be unique within one pipeline.
     */
    @DatabaseField
    public int xmlID;

    ProcessingNode() {
        // default constructor for persisting
    }

    /**
     * Get the properties for this node.
     *
     * @param helper database helper used for the query
     * @return List of properties that belong to this node
     * @throws SQLException
     */
    public List<ProcessingNodeProperty> getProperties(StudyDatabaseHelper helper) throws SQLException {
        // Matches on the foreign column "node_id", and the ORM compares it with this node's
        // generated id. The node must therefore already be persisted, or no properties are found.
        return helper.getProcessingNodePropertyDao().queryBuilder().where().eq("node_id", this).query();
    }

    /**
     * Get sinks associated with this node. These sink ids are the xml ids of the
     * nodes connected to this node within the same pipeline
     *
     * @param helper database helper used for the query
     * @return List of sinks that are connected to this node
     * @throws SQLException
     */
    public List<Integer> getSinks(StudyDatabaseHelper helper) throws SQLException {
        // Both the source xml id and the pipeline are filtered on, because xml ids can repeat
        // across pipelines. If nothing is connected, an empty list is returned. Duplicate
        // connections give duplicate sink ids.
        List<ProcessingFlowConnection> connections = helper.getProcessingFlowConnectionDao().queryBuilder().where().eq("sourceId", xmlID).and().eq("pipelineID", pipelineID).query();
        List<Integer> sinkIds = new ArrayList<Integer>(connections.size());
        for (ProcessingFlowConnection connection : connections) {
            sinkIds.add(connection.sinkId);
        }
        return sinkIds;
    }

    @Override
    public String toString() {
        return "ProcessingNode [xmlID=" + xmlID + ", pipelineID=" + pipelineID + ", type=" + type + "]";
    }


    public ProcessingNode(int xmlID, int pipelineID, String type) {
        this.type = type;
        this.pipelineID = pipelineID;
        this.xmlID = xmlID;
    }

}
