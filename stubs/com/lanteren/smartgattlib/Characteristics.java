// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib;

import com.lanteren.smartgattlib.attributes.BatteryLevel;
import com.lanteren.smartgattlib.attributes.DefaultAttribute;
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString;
import com.lanteren.smartgattlib.attributes.Gender;
import com.lanteren.smartgattlib.attributes.Height;
import com.lanteren.smartgattlib.attributes.Weight;
import com.lanteren.smartgattlib.helper.Characteristic;

/**
 * Standard GATT characteristics, under their assigned 16-bit numbers on the Bluetooth base UUID.
 */
public class Characteristics {
    public static final Characteristic<BatteryLevel> BATTERY_LEVEL = new Characteristic<>(sig(0x2A19), "Battery Level", BatteryLevel.class);
    public static final Characteristic<DefaultAttribute> CURRENT_TIME = new Characteristic<>(sig(0x2A2B), "Current Time", DefaultAttribute.class);
    public static final Characteristic<FirmwareRevisionString> FIRMWARE_REVISION_STRING = new Characteristic<>(sig(0x2A26), "Firmware Revision String", FirmwareRevisionString.class);
    public static final Characteristic<Gender> GENDER = new Characteristic<>(sig(0x2A8C), "Gender", Gender.class);
    public static final Characteristic<Height> HEIGHT = new Characteristic<>(sig(0x2A8E), "Height", Height.class);
    public static final Characteristic<Weight> WEIGHT = new Characteristic<>(sig(0x2A98), "Weight", Weight.class);

    private static String sig(int number) {
        return String.format("0000%04x-0000-1000-8000-00805f9b34fb", number);
    }
}
