/*
 * Shows the Gamification composable alone on a full-screen box. It sits in a padded, full-size
 * column that is pinned to the box's top start and centers its content horizontally.
 */
package com.lanteren.xs.android.core.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class GamificationScoreActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.TopStart)
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The column holds a single child, so its 20dp spacing never applies. The
                    // 150dp top padding, added to the column's 10dp, alone sets how far below the
                    // top this content sits.
                    Gamification(modifier = Modifier.padding(top = 150.dp), tickEvery = 0.5F)
                }
            }
        }
    }
}
