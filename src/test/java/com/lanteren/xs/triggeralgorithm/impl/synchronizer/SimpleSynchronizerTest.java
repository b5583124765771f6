/*
 * Checks how SimpleSynchronizer gathers samples of several characteristics into one model per
 * minute. A model comes back only once every characteristic has samples covering the same minute,
 * and older incomplete minutes are dropped when a match is made. Shorter-period samples may add up
 * to a minute, a sample longer than the minute does not block later ones, and characteristics
 * outside the set are refused.
 */
package com.lanteren.xs.triggeralgorithm.impl.synchronizer;

import static com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.Duration;
import org.junit.Test;

public class SimpleSynchronizerTest {
    /**
     * Sync length passed with every sample.
     */
    private static final Duration MINUTE = Duration.standardSeconds(60);

    private final SimpleSynchronizer rmssdSynchronizer = new SimpleSynchronizer(Set.of(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED,
            LanterenCharacteristics.RMSSD_BUFFERED, LanterenCharacteristics.HRV_IS_VALID_BUFFERED));

    /**
     * Sends movement, RMSSD and HRV validity in that order and returns only the third call's
     * result, where null means no match yet.
     */
    private IAlgorithmModel put(long accelerationTime, long rmssdTime, long hrvTime) {
        rmssdSynchronizer.putAttributeAndSynchronize(new MovementAccelerationData(accelerationTime, accelerationTime, 60, 0.1), MINUTE);
        rmssdSynchronizer.putAttributeAndSynchronize(new RmssdData(rmssdTime, rmssdTime, 60, 40), MINUTE);
        return rmssdSynchronizer.putAttributeAndSynchronize(new HrvIsValidData(hrvTime, hrvTime, 60, true), MINUTE);
    }

    private static List<Long> sampleTimes(List<? extends AbstractData> values) {
        return values.stream().map(AbstractData::getSampleTime).collect(Collectors.toList());
    }

    @Test
    public void matchesSamplesOfExactlyTheSameTime() {
        // RMSSD one second off breaks the exact-time match, so minute 1 yields nothing.
        assertNull(put(at(1), at(1) + 1000, at(1)));
        IAlgorithmModel model = put(at(2), at(2), at(2));
        for (var characteristic : List.of(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED,
                LanterenCharacteristics.RMSSD_BUFFERED, LanterenCharacteristics.HRV_IS_VALID_BUFFERED)) {
            // Each characteristic holds exactly the one sample at at(2).
            assertEquals(List.of(at(2)), sampleTimes(model.getValuesForCharacteristic(characteristic)));
        }
        // The unmatched sample is dropped with the match.
        assertTrue(rmssdSynchronizer.getSyncModel().getAll(LanterenCharacteristics.RMSSD_BUFFERED).isEmpty());
    }

    @Test
    public void aMinuteWithAMissingSampleIsSkipped() {
        rmssdSynchronizer.putAttributeAndSynchronize(new MovementAccelerationData(at(1), at(1), 60, 0.1), MINUTE);
        // Minute 1 has no RMSSD sample, so no model is formed.
        assertNull(rmssdSynchronizer.putAttributeAndSynchronize(new HrvIsValidData(at(1), at(1), 60, true), MINUTE));
        IAlgorithmModel model = put(at(2), at(2), at(2));
        assertEquals(List.of(at(2)), sampleTimes(model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED)));
        // The incomplete minute is dropped with the match.
        assertTrue(rmssdSynchronizer.getSyncModel().getAll(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED).isEmpty());
        assertTrue(rmssdSynchronizer.getSyncModel().getAll(LanterenCharacteristics.HRV_IS_VALID_BUFFERED).isEmpty());
    }

    @Test
    public void aShorterPeriodMustFillTheMinuteOfTheLongerOne() {
        SimpleSynchronizer synchronizer = new SimpleSynchronizer(Set.of(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED,
                LanterenCharacteristics.HR_MEAN_BUFFERED));
        assertNull(synchronizer.putAttributeAndSynchronize(new HrMeanData(at(1), at(1), 60, 70.0), MINUTE));
        // The first 30 s movement sample covers only half the minute, so there is still no model.
        assertNull(synchronizer.putAttributeAndSynchronize(new MovementAccelerationData(at(1), at(1), 30, 0.1), MINUTE));
        // The second half completes the minute, and the model carries both movement samples with
        // the one heart rate sample.
        IAlgorithmModel model = synchronizer.putAttributeAndSynchronize(new MovementAccelerationData(at(1) + 30_000, at(1) + 30_000, 30, 0.2), MINUTE);
        assertEquals(List.of(at(1), at(1) + 30_000), sampleTimes(model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED)));
        assertEquals(List.of(at(1)), sampleTimes(model.getValuesForCharacteristic(LanterenCharacteristics.HR_MEAN_BUFFERED)));
    }

    @Test
    public void aSampleWithAPeriodLongerThanTheMinuteDoesNotStopLaterMinutes() {
        // A 120 s RMSSD sample at minute 1 is not expected in minute 2's model.
        rmssdSynchronizer.putAttributeAndSynchronize(new RmssdData(at(1), at(1), 120, 40), MINUTE);
        IAlgorithmModel model = put(at(2), at(2), at(2));
        assertEquals(List.of(at(2)), sampleTimes(model.getValuesForCharacteristic(LanterenCharacteristics.RMSSD_BUFFERED)));
    }

    @Test
    public void refusesACharacteristicTheAlgorithmDoesNotUse() {
        assertThrows(IllegalArgumentException.class,
                () -> rmssdSynchronizer.putAttribute(new HrMeanData(at(1), at(1), 60, 70.0)));
        IAlgorithmModel model = put(at(1), at(1), at(1));
        assertThrows(IllegalArgumentException.class, () -> model.getValuesForCharacteristic(LanterenCharacteristics.HR_MEAN_BUFFERED));
    }
}
