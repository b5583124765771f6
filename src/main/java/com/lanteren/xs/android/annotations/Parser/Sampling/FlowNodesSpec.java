/*
 * Root wrapper whose repeated flowNode child elements unmarshal into the flowNode list, in
 * document order.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement
public class FlowNodesSpec {
    @XmlElement
    public List<FlowNodeSpec> flowNode;
}
