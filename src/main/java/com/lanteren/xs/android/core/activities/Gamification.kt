/*
 * Shows the gamification score view through view binding and gives it the time of the previous
 * visit. That time is read from the shared Variables store and then overwritten, so each visit
 * animates only what was gained since the last one.
 */
package com.lanteren.xs.android.core.activities

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.lanteren.xs.android.core.databinding.ActivityGamificationBinding
import com.lanteren.xs.android.core.gamification.GamificationController
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables

/**
 * The participant's gamification score: GamificationScoreView animates the score gathered since
 * the last visit, whose time is kept in the variable "GamificaionScoreLastSeen" (that spelling).
 * tickEvery is the caller's tick of the score animation in seconds; the view runs its own timing.
 */
@Composable
fun Gamification(modifier: Modifier = Modifier, @Suppress("UNUSED_PARAMETER") tickEvery: Float) {
    // The block gets the inflated binding as its receiver, so gamificationScoreView is the
    // layout's own view.
    AndroidViewBinding(ActivityGamificationBinding::inflate, modifier) {
        val lastSeen: Long
        val lastSeenVariable: Variable? = Variables.getInstance().get("GamificaionScoreLastSeen")
        if (lastSeenVariable == null) {
            // First visit: store the current time and animate from zero
            Variables.getInstance().put(
                "GamificaionScoreLastSeen",
                Variable("GamificaionScoreLastSeen", System.currentTimeMillis().toString(), "String", false)
            )
            // A last-seen time of 0 ms makes the whole score count as new.
            lastSeen = 0L
        } else {
            lastSeen = lastSeenVariable.getLongValue()
            // The stored value is the current time in milliseconds as text; overwriting it makes
            // the next visit count from this one.
            lastSeenVariable.value = System.currentTimeMillis().toString()
        }
        // The controller must be set before setLastSeen and the animation, which run against it.
        gamificationScoreView.run {
            setController(GamificationController())
            setLastSeen(lastSeen)
            animateGamificationScore()
        }
    }
}
