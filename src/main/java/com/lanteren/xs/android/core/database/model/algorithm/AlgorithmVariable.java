/*
 * Stores one parameter of an Algorithm as a row: its name, description, value as text and value
 * type, linked to the algorithm by its flowNodeId. Algorithm.getAlgorithmVariables reads these
 * rows back for one flow node.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.field.DatabaseField;
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParameterValueType;

import java.util.UUID;

public class AlgorithmVariable {

    @DatabaseField(generatedId = true)
    int id;

    //contains the name of the variable
    @DatabaseField
    String variableName;
    //description of the variable
    @DatabaseField
    String descriptionName;
    //value of the variable
    @DatabaseField
    String variableValue;
    //value type of the variable
    @DatabaseField
    ParameterValueType type;

    /**
     * With foreignAutoRefresh, reading a variable also loads its Algorithm, so the algorithm's
     * other fields are filled and not just its key.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    Algorithm algorithm;

    /**
     * The column allows null, so a variable can be stored without a UUID.
     */
    @DatabaseField(canBeNull = true)
    UUID charUUID;

    /**
     * id stays 0 until ORMLite assigns the generated key when the row is created.
     */
    public AlgorithmVariable(String variableName, String descriptionName, String variableValue,
                             ParameterValueType type, UUID charUUID, Algorithm algorithm) {
        this.variableName = variableName;
        this.descriptionName = descriptionName;
        this.variableValue = variableValue;
        this.type = type;
        this.algorithm = algorithm;
        this.charUUID = charUUID;
    }

    public UUID getCharUUID() {
        return charUUID;
    }

    public String getDescription() {
        return descriptionName;
    }

    public int getId() {
        return id;
    }

    public ParameterValueType getType() {
        return type;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getVariableValue() {
        return variableValue;
    }

    @Override
    public String toString() {
        // Includes the linked Algorithm's own toString, so logging a variable prints the
        // algorithm's fields as well.
        return "AlgorithmVariable{" +
                "id=" + id +
                ", variableName='" + variableName + '\'' +
                ", descriptionName='" + descriptionName + '\'' +
                ", variableValue='" + variableValue + '\'' +
                ", charUUID=" + charUUID +
                ", type=" + type +
                ", algorithm=" + algorithm +
                '}';
    }

    public AlgorithmVariable() {
    }
}
