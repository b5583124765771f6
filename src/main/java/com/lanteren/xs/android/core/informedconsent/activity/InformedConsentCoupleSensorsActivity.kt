/*
 * Runs a step-by-step flow over algorithms inside a Compose navigation shell that hosts a
 * NavHostFragment. The presenter picks which algorithm comes next, and the activity moves the
 * navigation graph to match. Title, finish-button and next-enabled state live in
 * InformedConsentActivityViewModel, and the Compose UI recomposes when they change. The presenter
 * and the fragment are only assigned inside onUpdate, so navigateTo, back handling and
 * onSaveInstanceState expect that callback to have run first.
 */
package com.lanteren.xs.android.core.informedconsent.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.ActivityInformedConsentNestedHostBinding
import com.lanteren.xs.android.core.informedconsent.composable.LanterenNavigation
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentDirections
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentCoupleSensorsPresenter
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme

class InformedConsentCoupleSensorsActivity : FragmentActivity(), InformedConsentCoupleSensorsContract.View {
    private lateinit var presenter: InformedConsentCoupleSensorsContract.Presenter
    private val viewModel: InformedConsentActivityViewModel by viewModels()
    private lateinit var backPress: OnBackPressedCallback
    private var fragment: NavHostFragment? = null

    /**
     * Pushes the fragment for the given algorithm. The finish button is shown only when that
     * algorithm is the last one.
     */
    override fun navigateTo(algorithmId: Int, isLastAlgorithm: Boolean) {
        fragment!!.navController.navigate(InformedConsentCoupleSensorFragmentDirections.actionCoupleSensor(algorithmId, isLastAlgorithm))
        viewModel.showFinishButton.value = isLastAlgorithm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LanterenComposeTheme {
                val title: String by viewModel.title
                val showFinishButton by viewModel.showFinishButton
                val enableNext by viewModel.enableNext

                // Reading the view model's states through delegates here makes LanterenNavigation
                // recompose when any of them changes.
                LanterenNavigation(
                        viewBindingFactory = { inflater, parent, attachToParent ->
                            ActivityInformedConsentNestedHostBinding.inflate(inflater, parent, attachToParent)
                        },
                        title = title,
                        isLastStep = showFinishButton,
                        onBackClick = { backPress.handleOnBackPressed() },
                        onNextClick = if (enableNext) {
                            { triggerNavigation() }
                        } else {
                            // Passing null instead of a lambda is how the next action is withdrawn
                            // while enableNext is false.
                            null
                        },
                        onUpdate = { lanterenNavigationBinding ->
                            val algorithmDao = lanterenXS.getInstance().dbHelper.algorithmDao
                            presenter = InformedConsentCoupleSensorsPresenter(this, algorithmDao)
                            val algorithmId: Int
                            if (savedInstanceState != null && savedInstanceState.containsKey("actualId")) {
                                // After recreation, the id saved in onSaveInstanceState is
                                // restored, so the flow resumes at the same algorithm instead of
                                // asking for a new one.
                                algorithmId = savedInstanceState.getInt("actualId")
                                presenter.setActualAlgorithmId(algorithmId)
                            } else {
                                // On a fresh start the presenter supplies the first algorithm id,
                                // which becomes the graph's start destination argument.
                                algorithmId = presenter.getNextAlgorithmId()
                            }

                            val startDestinationArgs = InformedConsentCoupleSensorFragmentArgs(algorithmId)
                            //fetch navHostFragment by id
                            fragment = lanterenNavigationBinding.navHostFragment.getFragment<NavHostFragment>()
                            //set graph with start destination args
                            fragment!!.navController.setGraph(R.navigation.informed_consent_couple_sensor_navigation, startDestinationArgs.toBundle())
                        })
            }
        }
        // Back first steps the presenter back and hides the finish button, then pops the
        // navigation stack. This handler is also called by the on-screen back click.
        backPress = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.moveToPrevious()
                viewModel.showFinishButton.value = false
                // popBackStack returns false when nothing is left to pop, as on the start
                // destination. In that case the sensor tables are dropped and the activity closes.
                if (!fragment!!.navController.popBackStack()) {
                    presenter.dropSensorTables()
                    finish()
                }
            }
        }
        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, backPress)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same "actualId" key that onUpdate checks on restore.
        outState.putInt("actualId", presenter.getActualAlgorithmId())
    }

    fun triggerNavigation() {
        // A false result means the presenter did not move to a further algorithm, so the activity
        // closes.
        if (!presenter.navigateToNextAlgorithm()) {
            finish()
        }
    }

    /**
     * onUpdate also assigns presenter, so the later assignment replaces the earlier one.
     */
    override fun setPresenter(presenter: InformedConsentCoupleSensorsContract.Presenter) {
        this.presenter = presenter
    }
}
