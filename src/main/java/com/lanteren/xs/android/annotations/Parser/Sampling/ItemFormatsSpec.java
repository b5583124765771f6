/*
 * Root wrapper whose repeated itemFormat child elements unmarshal into the itemFormat list, in
 * document order.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement
public class ItemFormatsSpec {
    @XmlElement
    public List<ItemFormatSpec> itemFormat;
}
