/*
 * Checks the client's messaging with the data service under Robolectric. A Handler on the main
 * looper is registered as the binder for the service's component, so every message the client
 * sends reaches handleMessage, which records its what code and its data bundle. The second test
 * checks a data point's own validation, with no service involved.
 */
package com.lanteren.xs.android.apiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Messenger;

import com.lanteren.xs.android.apiclient.data.LanterenDataPoint;
import com.lanteren.xs.android.apiclient.data.LanterenDataSet;
import com.lanteren.xs.android.apiclient.data.model.DataSource;
import com.lanteren.xs.android.apiclient.data.model.DataType;
import com.lanteren.xs.android.apiclient.data.model.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A bare Application is used, so the test runs without the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanterenApiClientTest {

    /** Another app binds the data service and writes a point and a set; the service's handler reads them back. */
    @Test
    public void writesPointsToTheBoundDataService() {
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> received = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        // Records codes and bundles in arrival order; setClassLoader lets getParcelable rebuild
        // the app's Parcelable data classes from the bundle.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
                Bundle data = msg.getData();
                data.setClassLoader(LanterenDataPoint.class.getClassLoader());
                received.add(data);
            }
        };
        // From here, any bindService to this component connects to the handler's messenger.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.lanteren.xs.android.core", "com.lanteren.xs.android.core.sync.DataService"),
                new Messenger(handler).getBinder());

        LanterenApiClient client = new LanterenApiClient.Builder().setContext(app).create();
        client.connect();
        // Idling the main looper delivers the service connection before anything is written.
        shadowOf(Looper.getMainLooper()).idle();

        // MET_LEVEL takes four float values, one per field; the third, 3f, is read back below
        // through the field named moderate.
        LanterenDataPoint point = LanterenDataPoint.createLanterenDataPoint(DataType.MET_LEVEL)
                .setFloatValues(1f, 2f, 3f, 4f).setTimestamp(1234L)
                .setDataSource(new DataSource("app", DataSource.EnumDataSourceType.OTHER));
        LanterenDataSet set = LanterenDataSet.createDataSet(DataType.STEP_COUNT);
        set.createDataPoint().setIntValues(7).setTimestamp(99L);
        client.writeDataPoint(point);
        client.writeDataPoints(set);
        // Delivers both messages to the handler in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        // Point first, then set: the list checks the order as well as the message codes.
        assertEquals(List.of(LanterenApiClient.MESSAGE_CODE_DATA_POINT, LanterenApiClient.MESSAGE_CODE_DATA_SET), codes);
        LanterenDataPoint got = received.get(0).getParcelable(LanterenApiClient.KEY_DATA_POINT);
        assertEquals(DataType.MET_LEVEL, got.getDataType());
        assertEquals(3f, got.getValue(new Field("moderate", Field.FORMAT_FLOAT)).asFloat(), 0f);
        assertEquals(1234L, (long) got.getTimeInMs());
        assertEquals(DataSource.EnumDataSourceType.OTHER, got.getDataSource().getType());
        LanterenDataSet gotSet = received.get(1).getParcelable(LanterenApiClient.KEY_DATA_SET);
        assertEquals(7, gotSet.getDataPoints().get(0).getValue(DataType.STEP_COUNT.getFields().get(0)).asInt());
    }

    /** A point takes exactly one value per field, and is not sent without a timestamp. */
    @Test
    public void rejectsWrongValueCountAndMissingTimestamp() {
        LanterenDataPoint point = LanterenDataPoint.createLanterenDataPoint(DataType.HEART_RATE);
        assertThrows(IllegalStateException.class, () -> point.setFloatValues(1f, 2f));
        // The missing timestamp is refused when the point is written to a parcel.
        assertThrows(IllegalStateException.class, () -> point.writeToParcel(Parcel.obtain(), 0));
    }
}
