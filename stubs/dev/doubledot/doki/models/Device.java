// Replacement for the Doki library (dev.doubledot.doki, no registry serves it): the running device.
package dev.doubledot.doki.models;

import android.os.Build;

public class Device {
    private final String manufacturer = Build.MANUFACTURER;
    private final String model = Build.MODEL;

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }
}
