/*
 * Supplies the property values a JavaRosa form can read, such as device id, trigger details and
 * participant id, from one map filled in the constructor. Lookups go through getSingularProperty
 * and the single-value setProperty. The other IPropertyManager methods throw
 * UnsupportedOperationException, so callers cannot use multi-value properties or rules.
 */
package org.raltalor.collect.android.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.sampling.TriggerInfo;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.javarosa.core.model.utils.DateUtils;
import org.javarosa.core.services.IPropertyManager;
import org.javarosa.core.services.properties.IPropertyRules;

import timber.log.Timber;

public class PropertyManager implements IPropertyManager {
    private Context mContext;

    private static final String DEVICE_ID_PROPERTY = "deviceid";
    private static final String SUBSCRIBER_ID_PROPERTY = "subscriberid";
    private static final String SIM_SERIAL_PROPERTY = "simserial";
    private static final String PHONE_NUMBER_PROPERTY = "phonenumber";
    private static final String PROBAND_ID_PROPERTY = "probandid";
    private HashMap<String, String> mProperties;


    /**
     * Fills the map in a fixed order: sampling variables, then device id, trigger data and
     * participant id. A later put replaces an earlier value under the same key, for example a
     * variable named deviceid.
     */
    public PropertyManager(Context mContext, Intent i) {
        Timber.log(Log.INFO, "calling constructor");
        this.mContext = mContext;
        mProperties = new HashMap<>();

        // gather variables and their values. put them into the Properties hashmap
        for (Map.Entry<String, Variable> entry : Variables.getInstance().entrySet()) {
            // Values are stored as each variable's toString text, so a form sees strings whatever
            // the variable's type.
            mProperties.put(entry.getKey(), entry.getValue().toString());
        }

        setProperty(DEVICE_ID_PROPERTY, lanterenXS.getInstance().getDeviceID());

        // Trigger Info via Intent
        if (i != null && i.hasExtra("bundle")) {
            Bundle extras = i.getBundleExtra("bundle");
            if (extras.containsKey("TriggerInfo")) {
                TriggerInfo triggerInfo = (TriggerInfo) extras.getSerializable("TriggerInfo");
                if (triggerInfo != null) {
                    // The trigger date is stored as ISO 8601 text, and the time zone as its id
                    // rather than as an offset.
                    String date = DateUtils.formatDateTime(triggerInfo.date, DateUtils.FORMAT_ISO8601);

                    this.setProperty("Trigger", triggerInfo.name);
                    this.setProperty("TriggerCounter", String.valueOf(triggerInfo.counter));
                    this.setProperty("TriggerDateTime", date);
                    this.setProperty("TriggerTimeZone", triggerInfo.timeZone.getId());
                }
            }
        }

        try {
            // Reads the first study row. With an empty table, get(0) throws, and the catch turns
            // that into a toast. probandid then stays unset and construction still completes.
            Study study = lanterenXS.getInstance().getDbHelper().getStudyDao().queryForAll().get(0);

           this.setProperty("probandid", study.probandSimpleId);
        } catch (Exception e) {
            lanterenXS.getInstance().showToast("Error receiving participant id. Please synchronize study!", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void addRules(IPropertyRules arg0) {
        throw new UnsupportedOperationException();        
    }

    /**
     * Name of this property manager
     * @return type name for this property manager
     */
    public String getName() {
        return "Property Manager";
    }

    @Override
    public Vector<String> getProperty(String arg0) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Vector<IPropertyRules> getRules() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSingularProperty(String arg0) {
        // Returns null for any key that was never set, since this is a plain HashMap lookup.
        return mProperties.get(arg0);
    }

    @Override
    public void setProperty(String arg0, String arg1) {
        mProperties.put(arg0, arg1);
    }

    @Override
    public void setProperty(String arg0, java.util.List<String> arg1) {
        throw new UnsupportedOperationException();
    }

}
