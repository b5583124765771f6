package com.lanteren.xs.android.stdlib.sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanteren.xs.android.core.gamification.GamificationController;
import com.lanteren.xs.android.core.recordaudio.RecordAudioService;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.stdlib.sampling.actions.AudioClassifierAction;
import com.lanteren.xs.android.stdlib.sampling.actions.ChangeGamificationScoreAction;
import com.lanteren.xs.android.stdlib.sampling.actions.ChangeVariableAction;
import com.lanteren.xs.android.stdlib.sampling.actions.FrequencyLimitAction;
import com.lanteren.xs.android.stdlib.sampling.actions.RecordAudioAction;
import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.ClassifierConstants;
import com.lanteren.xs.android.stdlib.sampling.conditions.CheckVariableCondition;
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogGamificationScore;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Record audio, audio classifier, gamification and variable actions. */
@RunWith(RobolectricTestRunner.class)
public class OtherActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final List<Boolean> PULSE = Arrays.asList(true, false);

    @After
    public void clearVariables() {
        FlowNodes.clearVariables();
    }

    /** The participant CoupleTask saved. */
    private void coupled() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("proband_info", "{\"studyId\":\"7\",\"probandId\":\"42\"}").commit();
    }

    @Test
    public void recordAudioActionFiresWhenItsRecordingEnds() {
        coupled();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordAudioService.class),
                Robolectric.buildService(RecordAudioService.class).create().get().onBind(null));
        RecordAudioAction action = FlowNodes.create(RecordAudioAction.class, 30, "duration", "2");
        ShadowLooper.idleMainLooper();
        List<Boolean> states = FlowNodes.states(action);
        action.onSourceStateChanged(null, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(states.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PULSE, states);
    }

    @Test
    public void changeVariableActionDrivesTheConditionReadingIt() {
        ChangeVariableAction change = FlowNodes.create(ChangeVariableAction.class, 31,
                "variable", "Steps", "operation", "increment", "value", "2");
        CheckVariableCondition check = FlowNodes.create(CheckVariableCondition.class, 32,
                "variable", "Steps", "comparator", "greater", "compareValue", "3");
        check.onSourceStateChanged(null, true);
        change.onSourceStateChanged(null, true);
        assertFalse(check.getState());
        change.onSourceStateChanged(null, true);
        assertTrue(check.getState());

        // a value that fits neither the number nor the date leaves it as it was; the action still passes on
        Variable.getOrCreateVariable("Bedtime", "String", "2026-12-18 22:00");
        for (String[] variableAndValue : new String[][] {{"Steps", "01:30"}, {"Bedtime", "later"}}) {
            ChangeVariableAction unfit = FlowNodes.create(ChangeVariableAction.class, 35,
                    "variable", variableAndValue[0], "operation", "increment", "value", variableAndValue[1]);
            String before = Variables.getInstance().get(variableAndValue[0]).getValue();
            List<Boolean> states = FlowNodes.states(unfit);
            unfit.onSourceStateChanged(null, true);
            assertEquals(before, Variables.getInstance().get(variableAndValue[0]).getValue());
            assertEquals(PULSE, states);
        }
    }

    @Test
    public void frequencyLimitActionPassesOneTriggerPerInterval() {
        FrequencyLimitAction limit = FlowNodes.create(FrequencyLimitAction.class, 36, "minTimeBetween", "2592000");   // 30 days
        List<Boolean> states = FlowNodes.states(limit);
        limit.onSourceStateChanged(null, true);
        limit.onSourceStateChanged(null, true);
        assertEquals(PULSE, states);
    }

    /** Its score delta left at the default, 5. */
    @Test
    public void changeGamificationScoreActionRaisesTheLoggedScore() throws Exception {
        LogGamificationScore score = FlowNodes.create(LogGamificationScore.class, 33);
        score.onSourceStateChanged(null, true);
        int before = new GamificationController().getScore();
        FlowNodes.create(ChangeGamificationScoreAction.class, 34).onSourceStateChanged(null, true);
        for (int i = 0; i < 100 && new GamificationController().getScore() == before; i++) {
            Thread.sleep(20);
        }
        assertEquals(before + 5, new GamificationController().getScore());
    }

    /** The audio classifier app's content providers: the service runs, the classifier has finished, one frame of data. */
    public static class StandInClassifierProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String request = uri.getLastPathSegment();
            if (ClassifierConstants.REQUEST_DATA.equals(request)) {
                MatrixCursor data = new MatrixCursor(new String[] {"session", "frame", "start", "end", "scores", "classes", "embedding"});
                if ("0".equals(args[2])) {
                    data.addRow(new Object[] {args[0], 1, "1000", "2000", "[0.5,0.2,0.1,0.1,0.1]", "[3,1,4,1,5]", null});
                }
                return data;
            }
            MatrixCursor status = new MatrixCursor(new String[] {"status"});
            status.addRow(new Object[] {ClassifierConstants.REQUEST_SERVICE_STATUS.equals(request) ? 1 : 0});
            return status;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void audioClassifierActionStartsTheAppReadsItsResultsAndFires() {
        coupled();
        Robolectric.setupContentProvider(StandInClassifierProvider.class, ClassifierConstants.STATUS_AUTHORITY);
        Robolectric.setupContentProvider(StandInClassifierProvider.class, ClassifierConstants.DATA_AUTHORITY);
        AudioClassifierAction action = FlowNodes.create(AudioClassifierAction.class, 35, "classifierDuration", "10");
        List<Boolean> states = FlowNodes.states(action);
        action.onSourceStateChanged(null, true);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent check = alarms.getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getSavedIntent())
                .filter(intent -> "CHECK_CLASSIFIER_STATUS".equals(intent.getStringExtra("COMMAND")))
                .findFirst().get();
        action.onBroadcastReceived(check, action.sourceStateIsTrue());

        List<String> sent = shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        assertTrue(sent.toString(), sent.contains("com.lanteren.audioclassifier.ACTIVATE_CLASSIFIER"));
        assertTrue(sent.toString(), sent.contains("com.lanteren.xs.android.core.CLASSIFIER_DATA_RECEIVED"));
        assertEquals(PULSE, states);
    }
}
