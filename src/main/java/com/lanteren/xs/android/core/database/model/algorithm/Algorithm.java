/*
 * Persists a trigger algorithm for one flow node: its names, implementation class name and a set
 * of characteristic UUIDs. Only characteristicsString reaches the database, and getCharacteristics
 * rebuilds the set from that string, so objects loaded from the database work through it. equals
 * and hashCode compare the rebuilt set, so the order of UUIDs in the string does not matter.
 */
package com.lanteren.xs.android.core.database.model.algorithm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

public class Algorithm {

    //Algorithms are unique per flowNodeId, which is used as the id
    @DatabaseField
    String name;
    @DatabaseField
    String displayName;
    @DatabaseField
    String fullQualifiedAlgClassName;
    /**
     * The key is not generated: the caller supplies flowNodeId, and it must be set before the row
     * is stored.
     */
    @DatabaseField(id = true)
    int flowNodeId;
    /**
     * Persisted as a byte array rather than a text column; it holds the UUIDs joined by ";".
     */
    @DatabaseField(dataType = DataType.STRING_BYTES)
    String characteristicsString;
    /**
     * Has no database annotation, so it stays null on objects built by the no-argument
     * constructor; getCharacteristics works on those too.
     */
    private Set<UUID> characteristics;

    public Algorithm(String name, String displayName, String fullQualifiedAlgClassName, int flowNodeId, Set<UUID> characteristics) {
        this.name = name;
        this.displayName = displayName;
        this.fullQualifiedAlgClassName = fullQualifiedAlgClassName;
        this.flowNodeId = flowNodeId;
        this.characteristics = characteristics;
        this.characteristicsString = serializeToString(characteristics);

    }

    /**
     * Appends each UUID followed by ";" and then drops the last ";", so {u1, u2} becomes "u1;u2"
     * and an empty set becomes an empty string.
     */
    private String serializeToString(Set<UUID> characteristics) {
        StringBuilder stringBuilder = new StringBuilder();
        if (characteristics.size() > 0) {
            for (UUID uuid : characteristics) {
                stringBuilder.append(uuid.toString());
                stringBuilder.append(";");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    public boolean equals(Object other){
        if (this == other){
            return true;
        }

        if (other == null || getClass() != other.getClass()){
            return false;
        }

        Algorithm algorithm = (Algorithm) other;
        if (flowNodeId != algorithm.flowNodeId){
            return false;
        }
        if (name != null ? !name.equals(algorithm.name) : algorithm.name != null){
            return false;
        }

        if(displayName != null ? !displayName.equals(algorithm.displayName) : algorithm.displayName != null){
            return false;
        }

        if (fullQualifiedAlgClassName != null ? !fullQualifiedAlgClassName.equals(algorithm.fullQualifiedAlgClassName) : algorithm.fullQualifiedAlgClassName != null){
            return false;
        }

        // Compares the decoded sets, so "u1;u2" and "u2;u1" count as equal.
        if (characteristicsString != null){
            return getCharacteristics().equals(algorithm.getCharacteristics());
        } else {
            return algorithm.characteristicsString == null;
        }

    }

    /**
     * Resolves the class by its stored name; if loading fails for any reason, the error is logged
     * and AbstractAlgorithm.class is returned instead.
     */
    public Class<? extends AbstractAlgorithm> getAlgorithmClass() {
        Class<? extends AbstractAlgorithm> clazz;
        try {
            clazz = (Class<? extends AbstractAlgorithm>) Class.forName(getFullQualifiedAlgClassName());
        } catch (Exception e) {
            Timber.e(e);
            clazz = AbstractAlgorithm.class;
        }
        return clazz;
    }

    /**
     * Database exceptions from the (Kotlin) repository pass through unchecked.
     */
    public List<AlgorithmVariable> getAlgorithmVariables() {
        AlgorithmVariableRepository algoVarRepo;
        // Creates a new repository on each call and looks variables up by flowNodeId, the key that
        // AlgorithmVariable rows refer to through their algorithm column.
        algoVarRepo = new AlgorithmVariableRepository();
        return algoVarRepo.getAlgorithmVariablesForAlgorithmId(getFlowNodeId());
    }

    /**
     * Splitting "u1;u2" gives two UUIDs; an empty string splits into one empty piece, which the
     * check below skips, giving an empty set. A malformed piece makes UUID.fromString throw.
     */
    public Set<UUID> getCharacteristics() {
        String[] split = characteristicsString.split(";");
        Set<UUID> characteristics = new HashSet<UUID>();
        for (String uuidStr : split) {
            // an empty set is stored as an empty string
            if (!uuidStr.isEmpty()) {
                characteristics.add(UUID.fromString(uuidStr));
            }
        }
        return characteristics;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getFlowNodeId() {
        return flowNodeId;
    }

    public String getFullQualifiedAlgClassName() {
        return fullQualifiedAlgClassName;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (fullQualifiedAlgClassName != null ? fullQualifiedAlgClassName.hashCode() : 0);
        result = 31 * result + flowNodeId;
        // Hashes the decoded set rather than the raw string, so objects that equals treats as
        // equal also hash alike.
        result = 31 * result + (characteristicsString != null ? getCharacteristics().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Algorithm{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", fullQualifiedAlgClassName='" + fullQualifiedAlgClassName + '\'' +
                ", flowNodeId=" + flowNodeId +
                ", characteristicsString='" + characteristicsString + '\'' +
                '}';
    }

    public Algorithm() {

    }
}
