/*
 * Converts values between common types through a table of one-argument static methods, looked up
 * by source and destination type names. convert first tries a plain cast, then an enum lookup by
 * name, and only then the table. The static initializer fills that table by reflection from this
 * class's own methods, so adding any one-parameter method here, public or private, registers it as
 * a converter.
 */
package com.lanteren.xs.android.core.utils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ObjectConverter {
    /**
     * Keys are the parameter type name, an underscore and the return type name, e.g.
     * java.lang.String_java.lang.Integer for stringToInteger or java.lang.String_int for
     * stringToInt; a second method with the same pair would overwrite the first.
     */
    private static final Map<String, Method> CONVERTERS = new HashMap<>();

    static {
        for (Method currentMethod : ObjectConverter.class.getDeclaredMethods()) {
            if (1 == currentMethod.getParameterTypes().length) {
                CONVERTERS.put(currentMethod.getParameterTypes()[0].getName()
                        + "_"
                        + currentMethod.getReturnType().getName(), currentMethod);
            }
        }
    }

    private ObjectConverter() {
    }

    public static Double bigDecimalToDouble(final BigDecimal inBigDecimal) {
        return Double.valueOf(inBigDecimal.doubleValue());
    }

    public static int booleanToInt(final Boolean inBoolean) {
        return booleanToInteger(inBoolean).intValue();
    }

    public static Integer booleanToInteger(final Boolean inBoolean) {
        // A null Boolean throws NullPointerException when unboxed here, and booleanToInt inherits
        // that.
        return inBoolean ? Integer.valueOf(1) : Integer.valueOf(0);
    }

    public static String booleanToString(final Boolean inBoolean) {
        return inBoolean.toString();
    }

    /**
     * Converts the given Object to the specified Class if possible.
     *
     * @param source    to convert.
     * @param destClass the Class to convert to.
     * @return the converted Object.
     * @throws Exception if the value of source cannot be converted to an instance of destClass.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(final Object source,
                                final Class<T> destClass) throws Exception {
        if (source == null) return null;
        T result = null;
        if (destClass.isAssignableFrom(source.getClass())) {
            result = destClass.cast(source);
        } else if (destClass.isEnum()) {
            // The constant is found by the source's toString(); a name with no matching constant
            // throws IllegalArgumentException, which is not wrapped like the converter errors
            // below.
            result = (T) Enum.valueOf((Class) destClass, source.toString());
        } else {
            // The key uses the source's runtime class, always a reference type, while destClass
            // may be primitive, e.g. a String headed for an int field looks up
            // java.lang.String_int.
            Method converter = CONVERTERS.get(source.getClass().getName()
                    + "_"
                    + destClass.getName());
            if (converter == null) {
                throw new Exception("Cannot convert from " + source.getClass().getName()
                        + " to " + destClass.getName()
                        + ". Requested converter does not exist.");
            }
            try {
                // The converters are static, so the first argument to invoke is ignored. Their
                // return type is destClass (boxed by invoke for primitives, which cast() rejects).
                result = (T) converter.invoke(destClass, source);
            } catch (Exception e) {
                // An exception thrown inside the converter arrives wrapped in
                // InvocationTargetException and is wrapped again here, keeping it as the cause.
                throw new Exception("Cannot convert from " + source.getClass().getName()
                        + " to " + destClass.getName()
                        + ". Conversion failed with " + e.getMessage(), e);
            }
        }
        return result;
    }

    public static BigDecimal doubleToBigDecimal(final Double inDouble) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
        return new BigDecimal(inDouble.doubleValue());
    }

    public static Boolean intToBoolean(final int inInt) {
        return integerToBoolean(Integer.valueOf(inInt));
    }

    public static String intToString(final int inInt) {
        return integerToString(Integer.valueOf(inInt));
    }

    public static Boolean integerToBoolean(final Integer inInteger) {
        // Any non-zero value, negatives included, maps to true.
        return Boolean.valueOf(inInteger.intValue() != 0);
    }

    public static String integerToString(final Integer inInteger) {
        return inInteger.toString();
    }

    public static Boolean stringToBoolean(final String inString) {
        // Boolean.valueOf gives true only for "true" in any case; every other text, null included,
        // gives false.
        return Boolean.valueOf(inString);
    }

    public static Date stringToDate(final String inString) {
        // Patterns are tried in order, and SimpleDateFormat.parse succeeds when only a prefix of
        // the text matches, so the longer time pattern must come first: 08:15:30 matches HH:mm:ss,
        // while 08:15 fails it and then matches HH:mm. Parsing uses the default locale and time
        // zone, and time-only patterns give a time on the epoch day.
        String[] patterns = {"HH:mm:ss", "HH:mm", "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "yyyy-MM-dd", "dd.MM.yyyy"};
        Date result = null;
        for (String pattern : patterns) {
            try {
                result = new SimpleDateFormat(pattern).parse(inString);
                break;
            } catch (ParseException e) {
                continue;
            }
        }
        if (result == null) {
            // Called through convert, this exception ends up as the cause of the wrapped Exception
            // thrown there.
            throw new RuntimeException("Unable to convert String " + inString + " to Date");
        }
        return result;
    }

    public static Double stringToDouble(final String inString) {
        // Non-numeric text throws NumberFormatException here, as in the other string-to-number
        // converters below.
        return Double.valueOf(inString);
    }

    public static Float stringToFloat(final String inString) {
        return Float.valueOf(inString);
    }

    public static int stringToInt(final String inString) {
        return stringToInteger(inString).intValue();
    }

    public static Integer stringToInteger(final String inString) {
        return Integer.valueOf(inString);
    }

    public static Long stringToLong(final String inString) {
        return Long.valueOf(inString);
    }

}
