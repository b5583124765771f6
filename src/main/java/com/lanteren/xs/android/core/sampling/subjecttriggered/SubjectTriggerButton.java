/*
 * Describes a subject-triggered button with a label, a weight, an id, an optional group and a
 * one-time flag. Its clicked state is not held in the object but in a shared Variable whose name
 * is the label followed by the id, created with "false" when absent. isVisible and setWasClicked
 * both go through that Variable, and buttons order by ascending weight.
 */
package com.lanteren.xs.android.core.sampling.subjecttriggered;

import com.lanteren.xs.android.core.sampling.variables.Variable;

public class SubjectTriggerButton implements Comparable<SubjectTriggerButton> {
    private String label;
    private int weight;
    private int id;
    private String groupId;
    private boolean isOneTimeButton;

    public SubjectTriggerButton(String label, int weight, int id, boolean isOneTimeButton, String groupId) {
        this.label = label;
        this.weight = weight;
        this.id = id;
        this.isOneTimeButton = isOneTimeButton;
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * If true, this Button belongs to a group
     */
    public boolean hasGroup() {
        // An empty group id counts as no group, the same as null.
        return groupId != null && !groupId.isEmpty();
    }

    /**
     * If true, this Button should be displayed on the screen
     */
    public boolean isVisible() {
        // Boolean.valueOf returns true only for "true", ignoring case, so any other stored text
        // counts as not clicked.
        Variable v = Variable.getOrCreateVariable(label + id, "String", "false");
        boolean wasClicked = Boolean.valueOf(v.getValue());
        // This reduces to !wasClicked || !isOneTimeButton: a one-time button hides after a click,
        // and other buttons always show. For example, a clicked one-time button gives false.
        return !wasClicked || (wasClicked && !isOneTimeButton);
    }

    public void setWasClicked(boolean wasClicked) {
        Variable v = Variable.getOrCreateVariable(label + id, "String", "false");
        v.setValue(String.valueOf(wasClicked));
    }

    @Override
    public int compareTo(SubjectTriggerButton another) {
        // Equal weights return 0 whatever the id or label, so ordering looks only at weight.
        if (getWeight() < another.getWeight()) {
            return -1;
        } else {
            if (getWeight() == another.getWeight()) {
                return 0;
            }
            return 1;
        }
    }
}
