/*
 * Shows a three-slide intro wizard in immersive mode, then forwards the user to the next screen
 * and closes itself. Whether the wizard appears depends on the "firstRun" flag in the default
 * shared preferences, or on a MANUAL_START extra that forces it to appear. onDonePressed clears
 * the flag and then routes onward. launchNextActivity picks the target from the application's
 * prepared and coupled state, and it passes a "URL" extra on only when coupling is still needed.
 */
package com.lanteren.xs.android.core.appintro

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.github.appintro.AppIntro2
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.ControlServiceActivity
import com.lanteren.xs.android.core.activities.CoupleActivity
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import com.lanteren.xs.android.core.appintro.fragments.AlarmSlide
import com.lanteren.xs.android.core.appintro.fragments.IntroSlide
import com.lanteren.xs.android.core.appintro.fragments.QuestionnaireSlide
import com.lanteren.xs.android.core.application.lanterenXS

class LanterenAppIntro : AppIntro2() {

	// Preferences Helper
	private val mSharedPreferences: SharedPreferences by lazy {
		PreferenceManager.getDefaultSharedPreferences(this)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Change Intro mode if needed
		setWizardMode(true)

		setImmersive(true)

		// A true MANUAL_START shows the slides again even after the intro was completed.
		val force = intent.getBooleanExtra("MANUAL_START", false)

		// Check if first run
		if (!mSharedPreferences.getBoolean("firstRun", true) && !force) {
			// A missing key counts as a first run, so a fresh install shows the slides. A
			// returning user goes straight on.
			launchNextActivity()
			finish()
			// Returning here keeps the slides from being added to an activity that is already
			// finishing.
			return
		}

		// Add the intro slides.
		addSlide(IntroSlide())
		addSlide(AlarmSlide())
		addSlide(QuestionnaireSlide())
	}

	override fun onDonePressed(currentFragment: Fragment?) {
		super.onDonePressed(currentFragment)
		// commit() writes synchronously, so the flag is stored before the next activity is
		// launched.
		mSharedPreferences.edit().apply {
			putBoolean("firstRun", false)
			commit()
		}
		launchNextActivity()
	}

	private fun launchNextActivity() {
		val app = lanterenXS.getInstance()
		// Prepared leads to HomeScreenActivity, coupled but not prepared leads to
		// ControlServiceActivity, and anything else leads to CoupleActivity.
		val intent: Intent = if (app.isPrepared) {
			if (getIntent() != null && getIntent().hasExtra("URL")) {
				// Already coupled, so the URL is not used
				app.showToast(getString(R.string.already_coupled), Toast.LENGTH_LONG)
			}
			Intent(this, HomeScreenActivity::class.java)
		} else {
			if (app.isCoupled) { // Coupled, but not prepared
				if (getIntent() != null && getIntent().hasExtra("URL")) {
					// Already coupled, so the URL is not used
					app.showToast(getString(R.string.already_coupled), Toast.LENGTH_LONG)
				}
				Intent(this, ControlServiceActivity::class.java)
			} else {
				val couple = Intent(this, CoupleActivity::class.java) // Not coupled yet
				// Only the coupling screen receives the URL. In the other two cases a toast says
				// it is ignored.
				if (getIntent() != null && getIntent().hasExtra("URL")) {
					couple.putExtra("URL", getIntent().getStringExtra("URL"))
				}
				couple
			}
		}
		startActivity(intent)
		// Finishing removes the intro from the back stack.
		finish()
	}
}
