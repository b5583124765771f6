/*
 * Top of the spec tree: name, version and minAppVersion come from attributes, and flowNodes and
 * itemFormats from child elements.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LibSpec {
    @XmlAttribute
    public String name;

    /**
     * Primitive, so a missing attribute reads as 0.
     */
    @XmlAttribute
    public int version;

    @XmlAttribute
    public int minAppVersion;

    @XmlElement
    public FlowNodesSpec flowNodes;

    @XmlElement
    public ItemFormatsSpec itemFormats;
}
