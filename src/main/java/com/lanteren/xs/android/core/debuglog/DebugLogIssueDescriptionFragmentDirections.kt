/*
 * Builds the navigation action that carries the user's typed issue description onward: nextAction
 * wraps the text in a NavDirections tied to R.id.next_action.
 */
package com.lanteren.xs.android.core.debuglog

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

public class DebugLogIssueDescriptionFragmentDirections private constructor() {
  private data class NextAction(
    public val issueDescription: String,
  ) : NavDirections {
    override public val actionId: Int = R.id.next_action

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // The receiving destination must read the text under this same key.
        result.putString("issueDescription", this.issueDescription)
        return result
      }
  }

  public companion object {
    public fun nextAction(issueDescription: String): NavDirections =
        NextAction(issueDescription)
  }
}
