/*
 * One flow node definition in FlowNodesSpec's list; JAXB fills each annotated field from a
 * same-named child element, and a missing element keeps the initializer: empty text, weight 0,
 * Android only.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

public class FlowNodeSpec {
    @XmlElement
    public String category = "";
    @XmlElement
    public Integer weight = 0;
    @XmlElement
    public String flowNodeType = "";
    @XmlElement
    public String visibility = "";
    @XmlElement
    public String label = "";
    @XmlElement
    public String name = "";
    @XmlElement
    public String type = "";
    @XmlElement
    public String description = "";
    @XmlElement
    public String helpUrl = "";
    @XmlElement
    public boolean ios = false;
    @XmlElement
    public boolean web = false;
    @XmlElement
    public boolean android = true;

    /**
     * Null when no properties element appears; otherwise holds them in document order.
     */
    @XmlElement
    public List<FlowNodePropertySpec> properties;

    public FlowNodeSpec instance;
}
