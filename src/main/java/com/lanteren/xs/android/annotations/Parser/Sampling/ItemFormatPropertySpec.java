/*
 * One entry of ItemFormatSpec's properties list, laid out like FlowNodePropertySpec; JAXB fills
 * each field from a same-named child element, keeping the initializer when it is missing.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import jakarta.xml.bind.annotation.XmlElement;

public class ItemFormatPropertySpec {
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
     * Absent platform elements mean Android only.
     */
    @XmlElement
    public boolean ios = false;
    @XmlElement
    public boolean web = false;
    @XmlElement
    public boolean android = true;
}
