/*
 * Links one Algorithm to one LanterenSensor as a join row. Its columns store the algorithm's
 * flowNodeId and the sensor's MAC, and foreignAutoRefresh makes ORMLite load both full objects
 * when the row is read.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.field.DatabaseField;

public class AlgorithmSensor {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    Algorithm algorithm;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    LanterenSensor sensor;

    public AlgorithmSensor(Algorithm algorithm, LanterenSensor sensor) {
        this.algorithm = algorithm;
        this.sensor = sensor;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public int getId() {
        return id;
    }

    public LanterenSensor getSensor() {
        return sensor;
    }

    public AlgorithmSensor() {
    }

}
