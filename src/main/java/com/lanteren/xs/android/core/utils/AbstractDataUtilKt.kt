/*
 * Adds an extension on AbstractData that forwards to AbstractDataUtil.isInternal, passing the
 * flavor, which defaults to "fullfeature".
 */
package com.lanteren.xs.android.core.utils

import com.lanteren.movisensgattlib.helper.AbstractData

/**
 * Extension method for AbstractData
 */
fun AbstractData.isInternalDatapoint(flavor: String = "fullfeature"): Boolean {
   return AbstractDataUtil.isInternal(this, flavor)
}
