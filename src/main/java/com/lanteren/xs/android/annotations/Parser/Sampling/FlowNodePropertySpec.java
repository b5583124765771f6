/*
 * One entry of FlowNodeSpec's properties list; JAXB fills each field from a same-named child
 * element, and a missing element keeps the initializer, so text fields stay empty.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import jakarta.xml.bind.annotation.XmlElement;

public class FlowNodePropertySpec {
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
    public String defaultValue = "";
    @XmlElement
    public String view = "";
    @XmlElement
    public String validation = "";
    /**
     * Absent platform elements leave Android only: ios and web false, android true.
     */
    @XmlElement
    public boolean ios = false;
    @XmlElement
    public boolean web = false;
    @XmlElement
    public boolean android = true;
}
