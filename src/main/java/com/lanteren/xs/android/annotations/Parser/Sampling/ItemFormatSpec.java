/*
 * One item format definition in ItemFormatsSpec's list: JAXB fills each annotated field from a
 * same-named child element, keeps the initializer when an element is missing, and collects
 * repeated properties elements into the nested list.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

public class ItemFormatSpec {
    @XmlElement
    public String category = "";
    @XmlElement
    public Integer weight = 0;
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
    public String control = "";
    @XmlElement
    public String datatype = "";
    @XmlElement
    public String appearance = "";
    @XmlElement
    public String mediatype = "";
    @XmlElement
    public String readonly = "";
    /**
     * Unlike the other strings this has no initializer, so it is null, not empty, when the element
     * is absent.
     */
    @XmlElement
    public String itemFormatType;
    @XmlElement
    public boolean ios = false;
    @XmlElement
    public boolean web = false;
    @XmlElement
    public boolean android = true;

    @XmlElement
    public List<ItemFormatPropertySpec> properties;

    public ItemFormatSpec instance;

}
