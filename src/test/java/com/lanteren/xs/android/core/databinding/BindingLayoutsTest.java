/*
 * Inflates every generated ViewBinding of the module and collects each failure as text instead of
 * stopping at the first. One run therefore reports every broken layout, and the final comparison
 * with an empty list prints them all. Ordinary bindings are inflated against one detached
 * FrameLayout without attaching. Merge layouts use their two-argument inflate with a fresh parent
 * each. Fragment container layouts are each attached to the content view of a newly built
 * activity.
 */
package com.lanteren.xs.android.core.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every binding's layout inflates under the app theme and holds each view its binding requires
 * (bind() throws on a missing one, a wrong view class fails its cast). The app's Application from the manifest
 * runs: its views and fragments take their parts from it (Koin, lanterenXS).
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    /**
     * Matches the static three-argument inflate that each generated binding class has, so the
     * lists below hold method references.
     */
    interface Inflate {
        ViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent);
    }

    @Test
    public void everyBindingInflatesItsLayout() {
        // A plain AppCompatActivity serves as the context. setup() takes it to resumed, so its
        // LayoutInflater is themed and usable.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // With attachToParent false the parent only supplies layout params and gets no children.
        // One parent can therefore serve every binding in the loop.
        FrameLayout parent = new FrameLayout(activity);
        // A layout is checked only if its binding is listed here or in one of the lists below.
        List<Inflate> bindings = Arrays.asList(
            ActionbarIndeterminateProgressBinding::inflate,
            ActivityBarcodescannerBinding::inflate,
            ActivityBluetoothDiscoveryBinding::inflate,
            ActivityGamificationBinding::inflate,
            ActivityInformedConsentHostBinding::inflate,
            ActivityScanDevicesBinding::inflate,
            AddCalendarItemDialogBinding::inflate,
            AlarmBinding::inflate,
            AlarmExtensionBinding::inflate,
            AppcompatAutocompletetextviewBinding::inflate,
            AppcompatButtonBinding::inflate,
            AppcompatEdittextBinding::inflate,
            AppintroSlideAlarmsBinding::inflate,
            AppintroSlideIntroBinding::inflate,
            AppintroSlideQuestionsBinding::inflate,
            BaseCardBinding::inflate,
            BaseWithDescCardviewBinding::inflate,
            ButtonCardviewBinding::inflate,
            ButtonGroupViewItemBinding::inflate,
            CardBleDeviceBinding::inflate,
            CardCoupledSensorStatusBinding::inflate,
            CircularButtonBinding::inflate,
            ColorpickerItemformatBinding::inflate,
            ControlServiceBinding::inflate,
            ControlServiceFragmentBinding::inflate,
            CoupleBinding::inflate,
            CoupleFragmentBinding::inflate,
            CoupleSensorEditTextBinding::inflate,
            CoupleSensorFragmentBinding::inflate,
            CoupleSensorSpinnerBinding::inflate,
            DebugBinding::inflate,
            DeviceListItemBinding::inflate,
            DialogBluetoothDiscoveryBinding::inflate,
            DialogEditVariablesBinding::inflate,
            DividerBinding::inflate,
            ExpandableListCardviewBinding::inflate,
            FormCardviewBinding::inflate,
            FormEntryBinding::inflate,
            FormTesterActivityBinding::inflate,
            FormTesterFragmentBinding::inflate,
            FragmentCoupleSensorOverviewBinding::inflate,
            FragmentDebugLogGenerateFilesBinding::inflate,
            FragmentDebugLogInformedConsentBinding::inflate,
            FragmentDebugLogIssueDescriptionBinding::inflate,
            FragmentPermissionSensorBinding::inflate,
            FragmentScanDevicesBinding::inflate,
            FragmentVideoplaybackBinding::inflate,
            Geopointmapv2LayoutBinding::inflate,
            HomescreenBinding::inflate,
            IndefiniteFinishableBinding::inflate,
            InformedConsentDeviceCompatibilityBinding::inflate,
            InformedConsentDeviceCompatibilityOverviewBinding::inflate,
            ItemCalendarAddEntryBinding::inflate,
            ItemChronorecordSleepBinding::inflate,
            ItemDisplayGamificationScoreBinding::inflate,
            ItemFormBinding::inflate,
            ItemFormatDisplayWebPageBinding::inflate,
            ItemFormatEq5dBinding::inflate,
            ItemFormatLabelNewStaticLocationBinding::inflate,
            ItemFormatPatternBinding::inflate,
            ItemFormatRepeatSoundBinding::inflate,
            ItemMedilistAdapterMedicineBinding::inflate,
            ItemMedilistDialogFragmentEnterTakenMedicineBinding::inflate,
            ItemMedilistDialogFragmentNewMedicineBinding::inflate,
            ItemMedilistLayoutBinding::inflate,
            ItemVariableBinding::inflate,
            LanterenTagViewBinding::inflate,
            LanterenWebviewBinding::inflate,
            LevelUpViewBinding::inflate,
            MaterialExpandableRecyclerViewBinding::inflate,
            MaterialExpandableViewBinding::inflate,
            MessageBinding::inflate,
            OverlayBinding::inflate,
            PinDialogBinding::inflate,
            PopupBinding::inflate,
            ProbandTypeBinding::inflate,
            SamplingNotRunningCardviewBinding::inflate,
            ScaleLabelsBinding::inflate,
            SensorContentBinding::inflate,
            SensorValueViewItemBinding::inflate,
            SignatureFragmentBinding::inflate,
            StatusTextviewBinding::inflate,
            StudyWarningViewItemBinding::inflate,
            SupportSimpleSpinnerDropdownItemDisabledBinding::inflate,
            TimerCardviewBinding::inflate,
            TitleViewBinding::inflate,
            ToastViewBinding::inflate,
            ViewAgendaDateEventBinding::inflate,
            WebviewBinding::inflate,
            WebviewInformedconsentBackgroundLocationBinding::inflate,
            WebviewInformedconsentBinding::inflate,
            WebviewInformedconsentLanterenBinding::inflate);
        List<String> failed = new ArrayList<>();
        for (Inflate binding : bindings) {
            try {
                // inflate throws from inside bind() when a view is missing or has the wrong class,
                // so calling getRoot() on the result only completes the call.
                binding.inflate(inflater, parent, false).getRoot();
            } catch (RuntimeException e) {
                // toString keeps the exception class and its message, which name the missing or
                // mistyped view.
                failed.add(e.toString());
            }
        }
        // The <merge> layouts bind to the parent they are inflated into.
        try {
            // A merge layout adds its children straight to the parent it is given, so each gets a
            // new FrameLayout.
            ItemCalendarBinding.inflate(inflater, new FrameLayout(activity));
            ItemChronorecordSleepBoxBinding.inflate(inflater, new FrameLayout(activity));
        } catch (RuntimeException e) {
            failed.add(e.toString());
        }
        // The fragment containers add their fragment to the host activity, each into a new one (a container id
        // already holding a fragment would keep that fragment).
        List<Inflate> containers = Arrays.asList(
            ActivityInformedConsentNestedHostBinding::inflate,
            ActivityVideoplaybackBinding::inflate,
            ControlServiceFragmentContainerViewBinding::inflate,
            CoupleFragmentContainerViewBinding::inflate,
            FragmentPreferencesBinding::inflate,
            InformedConsentFragmentContainerBinding::inflate,
            InformedConsentNestedHostFragmentContainerBinding::inflate,
            SendDebugLogsFragmentContainerBinding::inflate);
        for (Inflate binding : containers) {
            // setup() brings the new host to resumed, so its fragment manager can add the
            // container's fragment while the layout attaches.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            try {
                // Attached to android.R.id.content with attachToParent true, so the container is
                // inside the host activity that adds its fragment.
                binding.inflate(host.getLayoutInflater(), host.findViewById(android.R.id.content), true);
            } catch (RuntimeException e) {
                failed.add(e.toString());
            }
        }
        // Comparing with an empty list makes a failing run print every collected exception text.
        assertEquals(new ArrayList<String>(), failed);
    }
}
