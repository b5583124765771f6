/*
 * An immutable name and description pair with data-class equality and copy.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

data class FlowNodeData(val name: String, val description: String)
