/*
 * Shows sensor readings as title/value rows. SensorValue carries either a literal name or a string
 * resource id, a display string and a weight that orders values in ascending order.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

public class SensorValueAdapter extends AbstractMaterialExpandableViewAdapter<SensorValueAdapter.SensorValue> {

    @Override
    public void bindItem(SensorValue sensorValue, View view) {
        // This is false only when the id equals no_data_available. An object built with a literal
        // name keeps id 0, so it counts as true and gets "Buffered" stripped.
        boolean hasNameStringId = SensorValue.nameStringIdOf(sensorValue) != R.string.no_data_available;

        TextView titleTextView = view.findViewById(R.id.sensor_value_title);
        // replace drops every occurrence, e.g. "AccelerometerBuffered" becomes "Accelerometer".
        titleTextView.setText(hasNameStringId ? sensorValue.getName(titleTextView.getContext()).replace("Buffered", "") : sensorValue.getName(titleTextView.getContext()));
        ((TextView) view.findViewById(R.id.sensor_value_value)).setText(sensorValue.getValue());
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class SensorValue implements Comparable<SensorValue> {

        // Each constructor sets either name or nameStringId, leaving the other null or 0.
        private String name;
        private int nameStringId;
        private String value;
        private int weight;

        public SensorValue(int weight, int nameStringId, String value) {
            this.weight = weight;
            this.nameStringId = nameStringId;
            this.value = value;
        }

        public SensorValue(int weight, String name, String value) {
            this.weight = weight;
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        // An empty name counts as absent and falls through to the resource lookup.
        public String getName(Context context) {
            if (name != null && !name.isEmpty()) {
                return name;
            } else {
                return context.getString(nameStringId);
            }
        }

        static int nameStringIdOf(SensorValue sensorValue) {
            return sensorValue.nameStringId;
        }

        public int getNameStringId() {
            return nameStringId;
        }

        public String getValue() {
            return value;
        }

        public int getWeight() {
            return weight;
        }

        public void setValue(String value) {
            this.value = value;
        }

        // Integer.compare avoids the overflow a subtraction would hit, e.g. with Integer.MIN_VALUE
        // against 1. Equal weights compare as 0.
        @Override
        public int compareTo(SensorValue o) {
            return Integer.compare(weight, o.weight);
        }

    }
}
