/*
 * onCreate only sets the layout inflated through view binding; the activity keeps no state and
 * handles no extras or results itself.
 */
package com.lanteren.xs.android.core.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanteren.xs.android.core.databinding.ActivityVideoplaybackBinding

/**
 * Plays a video full screen: hosts VideoPlaybackFragment, which reads this activity's extras "url",
 * "position" and "autoStart" and sets its result "position".
 */
class VideoPlaybackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityVideoplaybackBinding.inflate(layoutInflater).root)
    }
}
