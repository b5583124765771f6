/*
 * Holds flavor-specific permission lists and flow node descriptions as companion members, so
 * callers use them without an instance. The dangerous list gathers call log, outgoing call and
 * SMS/MMS permission names from Manifest.permission, while the lanteren list is empty.
 * parseFlavorSpecific turns a flow node into display data and contributes an entry only for
 * keyboard input logging nodes.
 */
package com.lanteren.xs.android.core.utils

import android.Manifest
import android.content.Context
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.informedconsent.fragments.FlowNodeData
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogKeyboardInput

/**
 * Flavor-specific additional permissions and flow node data.
 */
class AdditionalPermissions {

  companion object {
    const val READ_CALL_LOG_PERMISSION = Manifest.permission.READ_CALL_LOG
    const val WRITE_CALL_LOG_PERMISSION = Manifest.permission.WRITE_CALL_LOG
    const val PROCESS_OUTGOING_CALLS_PERMISSION = Manifest.permission.PROCESS_OUTGOING_CALLS
    const val SEND_SMS_PERMISSION = Manifest.permission.SEND_SMS
    const val RECEIVE_SMS_PERMISSION = Manifest.permission.RECEIVE_SMS
    const val RECEIVE_WAP_PUSH_PERMISSION = Manifest.permission.RECEIVE_WAP_PUSH
    const val READ_SMS_PERMISSION = Manifest.permission.READ_SMS
    const val RECEIVE_MMS_PERMISSION = Manifest.permission.RECEIVE_MMS

    @JvmField
    val additionalDangerousPermissions = listOf(
      // Call log permissions
      READ_CALL_LOG_PERMISSION,
      WRITE_CALL_LOG_PERMISSION,
      // Phone permissions
      PROCESS_OUTGOING_CALLS_PERMISSION,
      // SMS permissions
      SEND_SMS_PERMISSION,
      RECEIVE_SMS_PERMISSION,
      RECEIVE_WAP_PUSH_PERMISSION,
      READ_SMS_PERMISSION,
      RECEIVE_MMS_PERMISSION
    )

    /**
     * This flavor adds no lanteren-specific permissions, so the list is empty.
     */
    @JvmField
    val additionalLanterenPermissions = listOf<String>()

    /**
     * Returns the flavor-specific flow node data for the given flow node.
     */
    fun parseFlavorSpecific(
      flowNode: FlowNode,
      context: Context
    ): List<FlowNodeData> {
      // Any node type other than LogKeyboardInput yields an empty list, so callers can append the
      // result without a null check; a LogKeyboardInput node yields exactly one entry with the
      // localized description.
      return buildList {
        if (flowNode is LogKeyboardInput) {
          add(
            FlowNodeData(
              context.getString(R.string.accessibility_log_keyboard_input_description),
              ""
            )
          )
        }
      }
    }
  }
}
