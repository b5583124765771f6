/*
 * Builds objects from a class name and a map of string properties. Create loads the class and
 * instantiates it, then hands the instance to setProperties. That method finds each named field
 * and assigns the string, converted by ObjectConverter to the field's type. Failures are logged
 * and shown as a toast rather than thrown: Create returns null, and setProperties skips the bad
 * property and goes on.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.forms.PresenterItemFormat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ObjectCreator {
    private final String TAG = getClass().getSimpleName();

    public static <T> T Create(Context context, String type, HashMap<String, String> properties) {
        return Create(context, type, properties, null, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T Create(Context context, String type, HashMap<String, String> properties, Class[] parameterTypes, Object[] data) {

        try {
            Class<?> classType = context.getClassLoader().loadClass(type);
            Object t;
            if (parameterTypes != null) {
                Constructor<?> constructor = classType.getConstructor(parameterTypes);
                t = (T) constructor.newInstance(data);
            } else {
                t = (T) classType.newInstance();
            }
            setProperties(context, t, properties);

            // This runs after properties are set, so those field values are already in place when
            // getPresenter is called with the application context.
            if (t instanceof PresenterItemFormat) {
                ((PresenterItemFormat) t).setPresenter(((PresenterItemFormat) t).getPresenter(context.getApplicationContext()));
            }
            return (T) t;
        } catch (Throwable e) {
            Timber.log(Log.ERROR, e, "Exception creating the class for type: " + type + " " + e.getMessage());
            // The toast shows only the text after the last dot of the type, e.g. a.b.Foo shows
            // Foo.
            lanterenXS.getInstance().showToast(context.getString(R.string.error_old_app) + (type.substring(type.lastIndexOf(".") + 1).trim()), Toast.LENGTH_LONG);

        }

        return null;
    }

    /**
     * Helperfunction for setting properties from a hashmap on an object.
     */
    public static void setProperties(Context context, Object instance, HashMap<String, String> properties) throws Exception {
        // Null properties leave the instance unchanged; entries are visited in HashMap order,
        // which is unspecified.
        if (properties != null)
            for (Map.Entry<String, String> property : properties.entrySet()) {
                String propertyName = property.getKey();
                String propertyValue = property.getValue();
                Field field = null;
                try {
                    try {
                        // getField finds public fields, inherited ones included; anything else
                        // falls through to the superclass walk below.
                        field = instance.getClass().getField(propertyName);
                    } catch (NoSuchFieldException e2) {
                        // A non-public field may be declared on a superclass (IntentAction's data and type
                        // on SensorTriggerStopSensor); Object has none, so an unknown name still throws.
                        Class<?> type = instance.getClass();
                        while (type != Object.class && Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(propertyName))) {
                            type = type.getSuperclass();
                        }
                        field = type.getDeclaredField(propertyName);
                        // Making the field accessible lets field.set below write a private or
                        // protected field.
                        field.setAccessible(true);
                    }

                } catch (Throwable e) {
                    Timber.log(Log.ERROR, e, "ObjectCreator", "Class Field " + propertyName + " not found");
                    lanterenXS.getInstance().showToast(context.getString(R.string.error_old_app) + propertyName, Toast.LENGTH_LONG);
                    continue;
                }
                try {
                    // The string is converted to the field's declared type, e.g. "5" into an int
                    // field through stringToInt; if that fails the field keeps its old value and
                    // the next property is processed.
                    Object fieldValue = ObjectConverter.convert(propertyValue, field.getType());
                    field.set(instance, fieldValue);
                } catch (Throwable e) {
                    Timber.log(Log.ERROR, e);
                    Timber.log(Log.ERROR, "ObjectCreator", "Conversion failed");
                    lanterenXS.getInstance().showToast(context.getString(R.string.error_old_app) + propertyName, Toast.LENGTH_LONG);
                }
            }
    }

}
