/*
 * Abstract FlowNode that adds no behaviour of its own.
 */
package com.lanteren.xs.android.core.sampling;

public abstract class Helper extends FlowNode {


}
