/*
 * Draws the app's home screen in Jetpack Compose from the StateFlows of
 * HomeScreenActivityViewModel: a status line, pending forms, alarms, sensors, trigger buttons and
 * study warnings. They sit in one scrolling column under a top bar, with an optional send button.
 * HomeScreen collects each flow as state, so a new value from the view model recomposes the screen
 * with it. User actions leave through the onFabClick, onMenuClick and onBatteryClick callbacks or
 * through the listener lambdas inside each data item. Sensors, grouped trigger buttons and
 * warnings share a private ExpandableCard that keeps its own open or closed state, and two helpers
 * map a battery status and a message count to drawable ids. The preview functions at the end draw
 * the same composables with fixed sample data.
 */
package com.lanteren.xs.android.core.activities.home.compose

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.home.viewmodel.AlarmData
import com.lanteren.xs.android.core.activities.home.viewmodel.BatteryStatus
import com.lanteren.xs.android.core.activities.home.viewmodel.FormData
import com.lanteren.xs.android.core.activities.home.viewmodel.HomeScreenActivityViewModel
import com.lanteren.xs.android.core.activities.home.viewmodel.SensorData
import com.lanteren.xs.android.core.activities.home.viewmodel.SensorDataMap
import com.lanteren.xs.android.core.activities.home.viewmodel.StudyWarningData
import com.lanteren.xs.android.core.activities.home.viewmodel.SubjectTriggerButtonData
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import com.lanteren.xs.android.core.informedconsent.views.helper.XSFloatingActionButton
import com.lanteren.xs.android.core.informedconsent.views.helper.lanterenTypography

/**
 * Top-level screen. It reads the view model through its flows and two flags, and the only state it
 * owns is whether the overflow menu is open. Every action is passed out through the three
 * callbacks or through listeners stored in the items.
 */
@Composable
fun HomeScreen(
    viewModel: HomeScreenActivityViewModel,
    onFabClick: () -> Unit,
    onMenuClick: (HomeScreenMenuId) -> Unit,
    onBatteryClick: () -> Unit,
) {
    // Captured here because the semantics block below is not a composable scope and cannot call
    // stringResource, so the title is looked up through the context instead.
    val context = LocalContext.current

    // Each collectAsState subscribes while HomeScreen stays in composition, and a value emitted
    // afterwards recomposes the code that reads it.
    val forms by viewModel.forms.collectAsState()
    val alarms by viewModel.alarms.collectAsState()
    val buttons by viewModel.buttons.collectAsState()
    val warnings by viewModel.warnings.collectAsState()
    val statusText by viewModel.statusText.collectAsState()
    val sensors by viewModel.sensors.collectAsState()
    val batteryStatus by viewModel.batteryStatus.collectAsState()
    val messageNumber by viewModel.messageNumber.collectAsState()
    // Open state of the overflow menu. remember keeps it across recompositions, but it starts
    // closed again whenever the screen re-enters composition.
    var menuOpen by remember { mutableStateOf(false) }

    XSAppCompatHelper(
        modifier =
            Modifier.semantics {
                contentDescription = context.getString(R.string.title_homescreen)
            },
    ) {
        Scaffold(
            topBar = {
                XSAppCompatAppBar(stringResource(R.string.title_homescreen), navIcon = {
                    // Battery Action
                    if (viewModel.showBatteryAction) {
                        // The icon follows batteryStatus, so a new status from the view model
                        // swaps the drawable; the level bands are in getBatteryLevelIcon.
                        IconButton(onClick = onBatteryClick) {
                            Icon(
                                ImageBitmap.imageResource(getBatteryLevelIcon(batteryStatus)),
                                contentDescription = stringResource(R.string.menu_content_description),
                                tint = Color.White,
                            )
                        }
                    }

                    // Overflow Menu
                    IconButton(onClick = { menuOpen = !menuOpen }) {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = stringResource(R.string.menu_content_description),
                            tint = Color.White,
                        )
                        // Declared inside the IconButton content so the menu is anchored to the
                        // overflow icon. A tap outside goes through onDismissRequest and closes
                        // it, and tapping the icon again toggles menuOpen off.
                        DropdownMenu(
                            expanded = menuOpen,
                            onDismissRequest = { menuOpen = false },
                            modifier = Modifier.align(Alignment.Top),
                        ) {
                            // Menu order is the declaration order of HomeScreenMenuId. The when is
                            // an expression over the enum, so it must cover every entry, and a new
                            // entry will not compile until it is mapped to a string here.
                            HomeScreenMenuId.entries.forEach { entry ->
                                val menuItem =
                                    when (entry) {
                                        HomeScreenMenuId.ControlStudy -> R.string.home_screen_activity_menu_control_study
                                        HomeScreenMenuId.Preferences -> R.string.home_screen_activity_menu_settings
                                        HomeScreenMenuId.StartIntro -> R.string.home_screen_activity_menu_intro_start
                                        HomeScreenMenuId.Imprint -> R.string.home_screen_activity_menu_imprint
                                        HomeScreenMenuId.ToS -> R.string.home_screen_activity_menu_tos
                                        HomeScreenMenuId.Privacy -> R.string.home_screen_activity_menu_privacy_policy
                                    }

                                XSDropDownItem(menuItem) {
                                    // menuOpen is cleared before the callback runs, so the menu is
                                    // dismissed on the next recomposition whatever the callback
                                    // goes on to do.
                                    menuOpen = false
                                    onMenuClick(entry)
                                }
                            }
                        }
                    }
                })
            },
            floatingActionButton = {
                // Send Button
                if (viewModel.showMessageButton) {
                    // Shown only when the view model allows messages. The icon reflects
                    // messageNumber through getMessageIcon, and Color.Unspecified keeps the
                    // drawable's own colors instead of tinting it white.
                    XSFloatingActionButton(onFabClick) {
                        Icon(
                            ImageBitmap.imageResource(getMessageIcon(messageNumber)),
                            contentDescription = "Send Message",
                            modifier = Modifier.size(24.dp),
                            tint = Color.Unspecified,
                        )
                    }
                }
            },
        ) { contentPadding ->
            Column(
                modifier =
                    Modifier
                        .padding(contentPadding)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                        .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The enclosing column applies the Scaffold padding before verticalScroll, so
                // content does not scroll under the bars. The 16 dp padding comes after it, so
                // that margin scrolls along with the content.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 15.dp),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        statusText,
                        style = MaterialTheme.typography.body2,
                    )
                }
                // Sections appear in this fixed order. Forms, Alarms, Sensors and StudyWarning
                // emit nothing when their data is empty, so the column's spacing adds no gap for
                // them.
                Forms(forms)
                // Alarms get isEnabled = forms.isEmpty(): while at least one form is listed, every
                // alarm card is greyed out and its action rows ignore taps, and once the form list
                // is empty they become active.
                Alarms(alarms, forms.isEmpty())
                Sensors(sensors)
                Buttons(buttons)
                StudyWarning(warnings)
            }
        }
    }
}

/**
 * Resolves the string resource id and shows it as a menu row; textRes must be a valid string id.
 */
@Composable
private fun XSDropDownItem(
    textRes: Int,
    onClick: () -> Unit,
) {
    DropdownMenuItem(onClick = onClick) {
        Text(stringResource(textRes))
    }
}

/**
 * Maps a battery status to a white 24 dp bar icon. The status is destructured as (charging,
 * level), and level is matched against bands inside 0..100. The charging flag picks between the
 * charging and plain variant within a band.
 */
private fun getBatteryLevelIcon(batteryStatus: BatteryStatus): Int {
    val (charging, level) = batteryStatus

    // Bands are checked top-down and each range is inclusive. Level 85 not charging gives the 90
    // icon, and level 55 charging gives the charging 60 icon. Level 5 gives the charging 20 icon
    // when charging and the alert icon when not. Any value outside 0..100, such as -1 or 120,
    // falls to else and gets the alert icon.
    val drawableRes = when (level) {
        in 90..100 -> {
            if (charging) {
                R.drawable.ic_battery_charging_full_white_24dp
            } else {
                R.drawable.ic_battery_full_white_24dp
            }
        }
        in 80..89 -> {
            if (charging) {
                R.drawable.ic_battery_charging_90_white_24dp
            } else {
                R.drawable.ic_battery_90_white_24dp
            }
        }
        in 60..79 -> {
            if (charging) {
                R.drawable.ic_battery_charging_80_white_24dp
            } else {
                R.drawable.ic_battery_80_white_24dp
            }
        }
        in 50..59 -> {
            if (charging) {
                R.drawable.ic_battery_charging_60_white_24dp
            } else {
                R.drawable.ic_battery_60_white_24dp
            }
        }
        in 30..49 -> {
            if (charging) {
                R.drawable.ic_battery_charging_50_white_24dp
            } else {
                R.drawable.ic_battery_50_white_24dp
            }
        }
        in 20..29 -> {
            if (charging) {
                R.drawable.ic_battery_charging_30_white_24dp
            } else {
                R.drawable.ic_battery_30_white_24dp
            }
        }
        in 10..19 -> {
            if (charging) {
                R.drawable.ic_battery_charging_20_white_24dp
            } else {
                R.drawable.ic_battery_20_white_24dp
            }
        }
        in 0..9 -> {
            if (charging) {
                R.drawable.ic_battery_charging_20_white_24dp
            } else {
                R.drawable.ic_ic_battery_alert_white_w_color
            }
        }
        else -> R.drawable.ic_ic_battery_alert_white_w_color
    }

    return drawableRes
}

/**
 * Turns a message count into a chat icon. Each count from 0 to 9 has its own drawable, and every
 * other value, 10 and above or negative, shares ic_ic_chat_10. For example, 3 gives ic_ic_chat_3
 * and 27 gives ic_ic_chat_10.
 */
fun getMessageIcon(messageNumber: Int): Int {
    val drawableRes = when (messageNumber) {
        0 -> R.drawable.ic_ic_chat_0
        1 -> R.drawable.ic_ic_chat_1
        2 -> R.drawable.ic_ic_chat_2
        3 -> R.drawable.ic_ic_chat_3
        4 -> R.drawable.ic_ic_chat_4
        5 -> R.drawable.ic_ic_chat_5
        6 -> R.drawable.ic_ic_chat_6
        7 -> R.drawable.ic_ic_chat_7
        8 -> R.drawable.ic_ic_chat_8
        9 -> R.drawable.ic_ic_chat_9
        else -> R.drawable.ic_ic_chat_10
    }
    return drawableRes
}

/**
 * Renders one card per pending form in list order, or nothing for an empty list.
 */
@Composable
fun Forms(list: List<FormData>) {
    if (list.isNotEmpty()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            list.forEach {
                // key ties each card's composition to the form name, so inserting or removing a
                // form moves existing cards along instead of recomposing them by position.
                key(it.formName) {
                    FormCard(
                        onClick = it.onClickListener,
                        formName = it.formName,
                    )
                }
            }
        }
    }
}

/**
 * Card with the form name, a description built from it, and a divider above a bottom row labelled
 * by R.string.continue_form. Only that bottom row is clickable, so taps on the title area do
 * nothing.
 */
@Composable
private fun FormCard(
    onClick: () -> Unit,
    formName: String,
) {
    Card(
        modifier =
            Modifier
                .defaultMinSize(minHeight = 56.dp)
                .fillMaxWidth(),
        elevation = 2.dp,
    ) {
        Column {
            Column(
                modifier = Modifier.padding(16.dp),
            ) {
                Text(
                    text = formName,
                    style = MaterialTheme.typography.h6,
                )
                Spacer(modifier = Modifier.height(16.dp))
                // formcard_description is used as a format pattern with the form name as its only
                // argument; String.format formats with the default locale.
                Text(
                    text = String.format(stringResource(R.string.formcard_description), formName),
                    style = MaterialTheme.typography.body2,
                )
            }
            Spacer(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(colorResource(R.color.divider)),
            )
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClick)
                        .padding(16.dp),
            ) {
                Text(
                    text = stringResource(R.string.continue_form),
                    style = MaterialTheme.typography.body1,
                )
            }
        }
    }
}

/**
 * isEnabled applies to every alarm card at once; HomeScreen derives it from whether any forms are
 * pending.
 */
@Composable
fun Alarms(
    list: List<AlarmData>,
    isEnabled: Boolean,
) {
    if (list.isNotEmpty()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            list.forEach {
                AlarmCard(
                    onAnswerListener = it.onAnswerListener,
                    onDelayListener = it.onDelayListener,
                    onDismissListener = it.onDismissListener,
                    alarmName = it.alarmName,
                    delayInMin = it.delayInMin,
                    isEnabled = isEnabled,
                )
            }
        }
    }
}

/**
 * Each listener is optional, and a null listener hides its action row, so an alarm can show any
 * subset of answer, delay and dismiss. A null delayInMin hides the description line. When
 * disabled, the card gets a grey background, no elevation and no ripple, and its rows ignore
 * clicks.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun AlarmCard(
    onAnswerListener: (() -> Unit)?,
    onDelayListener: (() -> Unit)?,
    onDismissListener: (() -> Unit)?,
    alarmName: String,
    delayInMin: Int?,
    isEnabled: Boolean,
) {
    // Disabled alarms show no ripple
    CompositionLocalProvider(
        LocalRippleConfiguration provides if (isEnabled) LocalRippleConfiguration.current else null,
    ) {
        Card(
            modifier =
                Modifier
                    .defaultMinSize(minHeight = 56.dp)
                    .fillMaxWidth(),
            backgroundColor =
                if (isEnabled) {
                    MaterialTheme.colors.surface
                } else {
                    colorResource(R.color.deactivated_button_grey_opacity)
                },
            elevation = if (isEnabled) 2.dp else 0.dp,
        ) {
            Column {
                Column(
                    modifier = Modifier.padding(16.dp),
                ) {
                    Text(
                        text = alarmName,
                        style = MaterialTheme.typography.h6,
                    )

                    // delayInMin = 5, as in AlarmCardPreview, fills the description pattern with
                    // 5. With null, the spacer and the line are skipped together, so no gap is
                    // left.
                    if (delayInMin != null) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = String.format(stringResource(R.string.alarmcard_description), delayInMin),
                            style = MaterialTheme.typography.body2,
                        )
                    }
                }
                // Buttons
                if (onAnswerListener != null) {
                    ClickSection(
                        label = stringResource(R.string.alarm_answer),
                        icon = ImageBitmap.imageResource(id = R.drawable.ic_check_black_24dp),
                        onClick = onAnswerListener,
                        enabled = isEnabled,
                    )
                }
                if (onDelayListener != null) {
                    ClickSection(
                        label = stringResource(R.string.alarm_delay),
                        icon = ImageBitmap.imageResource(id = R.drawable.ic_alarm_black_24dp),
                        onClick = onDelayListener,
                        enabled = isEnabled,
                    )
                }
                if (onDismissListener != null) {
                    ClickSection(
                        label = stringResource(R.string.alarm_dismiss),
                        icon = ImageBitmap.imageResource(id = R.drawable.ic_close_black_24dp),
                        onClick = onDismissListener,
                        enabled = isEnabled,
                    )
                }
            }
        }
    }
}

/**
 * One action row below a hairline divider. clickable comes before padding, so the whole padded row
 * is the tap target, not just the icon and text. enabled = false keeps the row drawn but ignores
 * taps, and the label doubles as the icon's content description.
 */
@Composable
private fun ClickSection(
    label: String,
    icon: ImageBitmap,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    Column {
        Spacer(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colorResource(R.color.divider)),
        )
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(enabled = enabled) {
                        onClick()
                    }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                icon,
                contentDescription = label,
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = label,
                style = MaterialTheme.typography.body1,
            )
        }
    }
}

/**
 * Each map entry is one group, shown in the map's iteration order. A blank group name or an empty
 * list takes the first branch, where buttons are separate full-width cards. Any other group folds
 * its buttons into one expandable card titled with the name. isEnabled is only the initial
 * expanded state of those cards, and HomeScreen leaves it false, so groups start collapsed.
 */
@Composable
fun Buttons(
    buttons: Map<String, List<SubjectTriggerButtonData>>,
    isEnabled: Boolean = false,
) {
    buttons.forEach { (groupName, values) ->
        if (
            groupName.isBlank() ||
            values.isEmpty()
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Cards are keyed by label, and clickable sits on the Card modifier, so the whole
                // card is the tap target.
                values.forEach { value ->
                    key(value.buttonLabel) {
                        Card(
                            modifier =
                                Modifier
                                    .defaultMinSize(minHeight = 56.dp)
                                    .fillMaxWidth()
                                    .clickable(onClick = value.onClickListener),
                            elevation = 2.dp,
                        ) {
                            Box(
                                modifier = Modifier.padding(16.dp),
                            ) {
                                Text(
                                    text = value.buttonLabel,
                                    modifier = Modifier.align(Alignment.Center),
                                    style = MaterialTheme.typography.subtitle1,
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Keyed by group name so a group's expanded state, held inside ExpandableCard, stays
            // with that group when groups are added or removed. Without the key it would pass to
            // whichever group ends up in the same position.
            key(groupName) {
                ExpandableCard(
                    title = groupName,
                    icon = ImageBitmap.imageResource(R.drawable.baseline_view_list_black_24),
                    isEnabled = isEnabled,
                    expandedContent = { padding ->
                        values.forEach {
                            // Each row takes the padding handed in by ExpandableCard so labels
                            // line up under the title. A tap on a row calls that button's listener
                            // instead of toggling the card.
                            Column(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable(onClick = it.onClickListener)
                                        .padding(padding),
                            ) {
                                Text(
                                    text = it.buttonLabel,
                                    modifier = Modifier.padding(vertical = 4.dp),
                                    style = MaterialTheme.typography.body1,
                                )
                            }
                        }
                    },
                )
            }
        }
    }
}

/**
 * Wraps the plain title in a Row with weight(1f) so it fills the width between the leading icon
 * and the chevron, which pushes the chevron to the end.
 */
@Composable
private fun ExpandableCard(
    title: String,
    icon: ImageBitmap,
    isEnabled: Boolean = false,
    expandedContent: @Composable ColumnScope.(PaddingValues) -> Unit,
) {
    ExpandableCard(
        title = {
            Row(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.subtitle1,
                )
            }
        },
        icon = icon,
        isEnabled = isEnabled,
        expandedContent = expandedContent,
    )
}

/**
 * Header row with a leading icon, the caller's title and a chevron that points up when open.
 * Tapping anywhere on the card outside a clickable child toggles the content below the header.
 */
@Composable
private fun ExpandableCard(
    title: @Composable RowScope.() -> Unit,
    icon: ImageBitmap,
    isEnabled: Boolean = false,
    expandedContent: @Composable ColumnScope.(PaddingValues) -> Unit,
) {
    // isEnabled is the initial expanded state
    var expanded by remember { mutableStateOf(isEnabled) }

    // remember has no key, so a later change of isEnabled does not open or close a card that is
    // already shown; from then on only taps change expanded.
    Card(
        modifier = Modifier.clickable { expanded = !expanded },
        elevation = 2.dp,
    ) {
        Column {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 56.dp)
                        .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Color.Unspecified draws the leading icon in its own colors; the chevron
                    // below keeps the default tint.
                    Icon(
                        icon,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified,
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                }
                title()
                Row {
                    Spacer(modifier = Modifier.size(8.dp))
                    Icon(
                        if (expanded) {
                            ImageBitmap.imageResource(R.drawable.baseline_expand_less_black_24)
                        } else {
                            ImageBitmap.imageResource(R.drawable.baseline_expand_more_black_24)
                        },
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                    )
                }
            }
            // A collapsed card does not compose its content at all, so anything remembered inside
            // expandedContent is dropped on collapse and starts fresh on the next expand.
            if (expanded) {
                Column(
                    modifier = Modifier.padding(bottom = 16.dp),
                ) {
                    // The start inset of 48 dp equals the header's 16 dp padding plus the 24 dp
                    // icon plus the 8 dp spacer, so expanded content starts at the same x position
                    // as the title text.
                    expandedContent(PaddingValues(start = 48.dp, top = 4.dp, end = 36.dp, bottom = 4.dp))
                }
            }
        }
    }
}

/**
 * Shows one collapsible card holding all warnings, or nothing when the list is empty; the card
 * opens collapsed because isEnabled stays at its default false.
 */
@Composable
fun StudyWarning(
    warnings: List<StudyWarningData>,
) {
    if (warnings.isNotEmpty()) {
        ExpandableWarningCard(
            warnings = warnings,
        )
    }
}

@Composable
fun ExpandableWarningCard(
    warnings: List<StudyWarningData>,
    isEnabled: Boolean = false,
) {
    // Exactly one warning uses the singular pattern and any other count uses the plural one. Both
    // are formatted with the count, so three warnings give the multi pattern filled with 3.
    val titleFormat =
        if (warnings.size ==
            1
        ) {
            stringResource(R.string.study_warning_title_single)
        } else {
            stringResource(R.string.study_warning_title_multi)
        }

    ExpandableCard(
        title = {
            Row(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = String.format(titleFormat, warnings.size),
                    style = MaterialTheme.typography.body1,
                )
            }
        },
        icon = ImageBitmap.imageResource(id = R.drawable.ic_info_outline_black_24dp),
        isEnabled = isEnabled,
        expandedContent = { contentPadding ->
            warnings.forEach {
                // Each warning is a clickable block with its title above its description, indented
                // by the padding ExpandableCard supplies.
                Column(
                    modifier =
                        Modifier
                            .clickable(onClick = it.onClickListener)
                            .padding(contentPadding),
                ) {
                    Text(
                        text = it.title,
                        style = MaterialTheme.typography.body1,
                    )
                    Text(
                        text = it.description,
                        style = MaterialTheme.typography.body2,
                    )
                }
            }
        },
    )
}

/**
 * isEnabled is the starting expanded state given to every sensor card; HomeScreen uses the default
 * false, so sensor cards start collapsed.
 */
@Composable
fun Sensors(
    list: SensorDataMap,
    isEnabled: Boolean = false,
) {
    // Sensors are ordered by their map key, not by display name, so the order stays stable across
    // recompositions whatever the names are; stopped sensors are left out.
    val sensors = list.map.entries.filter { it.value.shouldShowUp }.sortedBy { sensor -> sensor.key }

    if (sensors.isNotEmpty()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only the SensorData is used from here on; the map key served only for sorting.
            sensors.forEach { (_, sensorData) ->
                SensorCard(
                    sensorData = sensorData,
                    isEnabled = isEnabled,
                )
            }
        }
    }
}

/**
 * The title row shows the sensor name on the left. The level appears as a percentage on the right
 * only when the sensor is connected and reports one, so a disconnected sensor shows no stale
 * number. The icon switches between the connected and disconnected drawables. When expanded, the
 * card lists each entry of values with its name and, if present, its value.
 */
@Composable
fun SensorCard(
    sensorData: SensorData,
    isEnabled: Boolean = false,
) {
    // Kept for getName, which builds each entry's display name from the context inside the content
    // lambda.
    val context = LocalContext.current
    ExpandableCard(
        title = {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = sensorData.sensorName,
                    style = MaterialTheme.typography.body1,
                )
                if (sensorData.currectBatteryLevel != null && sensorData.isConnected) {
                    Text(
                        text = "${sensorData.currectBatteryLevel} %",
                        style = MaterialTheme.typography.body2,
                    )
                }
            }
        },
        icon =
            if (sensorData.isConnected) {
                ImageBitmap.imageResource(id = R.drawable.ic_stat_connected)
            } else {
                ImageBitmap.imageResource(id = R.drawable.ic_stat_disconnected)
            },
        isEnabled = isEnabled,
        expandedContent = { padding ->
            Column(
                modifier = Modifier.padding(padding),
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                // sorted() uses the natural order of the value type, so the listing does not
                // depend on the order the data arrives in. An empty list leaves the expanded area
                // blank.
                val sortedString = sensorData.values.sorted()
                for (i in sortedString) {
                    Column {
                        Text(
                            text = i.getName(context),
                        )
                        // An entry whose value is null or empty shows only its name.
                        if (!i.value.isNullOrEmpty()) {
                            Text(text = i.value)
                        }
                    }
                }
            }
        },
    )
}

/**
 * Builds a view model with fixed constructor arguments and writes sample values straight into its
 * flows before drawing HomeScreen. The lint suppression covers assigning .value during
 * composition, which seeds the preview data. BatteryStatus(false, 100) falls in the 90..100 band,
 * so the full, non-charging icon shows.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
@Preview
fun HomeScreenPreview() {
    val viewModel =
        HomeScreenActivityViewModel(true, true, 0, BatteryStatus(false, 100))
    val statusText = "Study Running"
    viewModel.statusText.value = statusText
    // With two forms listed, any alarms would render disabled under HomeScreen's forms.isEmpty()
    // rule.
    viewModel.forms.value =
        listOf(
            FormData(
                formName = "From",
                onClickListener = {},
            ),
            FormData(
                formName = "TEST",
                onClickListener = {},
            ),
        )

    // Only the primary color, taken from the app's resources, and the typography are overridden;
    // every other color comes from the default Material palette.
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography(),
    ) {
        HomeScreen(
            viewModel = viewModel,
            onFabClick = {},
            onMenuClick = {},
            onBatteryClick = {},
        )
    }
}

@Composable
@Preview
fun FormCardPreview() {
    val formName = "Form Name"
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography(),
    ) {
        FormCard(
            onClick = {},
            formName = formName,
        )
    }
}

/**
 * All three listeners are set, the delay is 5 and the card is enabled, so every action row and the
 * delay line show in their active style.
 */
@Composable
@Preview
fun AlarmCardPreview() {
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography(),
    ) {
        AlarmCard(
            onAnswerListener = {},
            onDelayListener = {},
            onDismissListener = {},
            alarmName = "Alarm Name",
            delayInMin = 5,
            isEnabled = true,
        )
    }
}

/**
 * The empty group name takes the ungrouped branch of Buttons, so the single button renders as its
 * own card.
 */
@Composable
@Preview
fun ButtonPreview() {
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography(),
    ) {
        Buttons(
            buttons = mapOf(
                "" to listOf(
                    SubjectTriggerButtonData(
                        buttonLabel = "Button Label",
                        onClickListener = {},
                    ),
                ),
            ),
        )
    }
}

/**
 * A non-blank group name takes the expandable branch. With isEnabled left false, the group starts
 * collapsed, and its two buttons appear only after a tap.
 */
@Composable
@Preview
fun ButtonGroupPreview() {
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography(),
    ) {
        Buttons(
            buttons = mapOf(
                "Button Group" to listOf(
                    SubjectTriggerButtonData(
                        buttonLabel = "Button Label",
                        onClickListener = {},
                    ),
                    SubjectTriggerButtonData(
                        buttonLabel = "Button Label",
                        onClickListener = {},
                    ),
                ),
            ),
        )
    }
}

/**
 * One connected sensor with shouldShowUp true and level 90 passes the filter and shows 90 % in its
 * title. values is empty, so expanding the card shows nothing.
 */
@Composable
@Preview
fun SensorsPreview() {
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography(),
    ) {
        Sensors(
            list =
                SensorDataMap(
                    hashMapOf(
                        Pair(
                            "sensor1",
                            SensorData(
                                isConnected = true,
                                shouldShowUp = true,
                                sensorName = "Sensor Name",
                                values = emptyList(),
                                currectBatteryLevel = 90,
                            ),
                        ),
                    ),
                ),
        )
    }
}

/**
 * Two warnings select the multi-warning title pattern, which is formatted with 2.
 */
@Composable
@Preview
fun WarningPreview() {
    MaterialTheme(
        colors = MaterialTheme.colors.copy(primary = colorResource(R.color.primary_color)),
        typography = lanterenTypography(),
    ) {
        ExpandableWarningCard(
            warnings =
                listOf(
                    StudyWarningData(
                        title = "Warning title",
                        description = "Warning description",
                        onClickListener = {},
                    ),
                    StudyWarningData(
                        title = "Warning title",
                        description = "Warning description",
                        onClickListener = {},
                    ),
                ),
        )
    }
}
