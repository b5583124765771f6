package com.lanteren.xs.android.cognition.pvt;

import com.google.gson.k_2;
import com.google.gson.m_2;
import com.google.gson.o_2;
import com.google.gson.p_2;
import com.google.gson.q_2;

import java.lang.reflect.Type;

public class SummaryResultJsonSerializer implements q_2 {

    /**
     * Returns NaN and infinities as their text form (for example "NaN"), since a JSON number
     * cannot hold them. Otherwise rounds to that many decimal places: with 2, 1.23456 becomes
     * round(123.456) / 100 = 1.23. Zero or less rounds to a whole number.
     */
    private o_2 round(Double input, double significantDigits){
        if (input.isNaN() || input.isInfinite()){
            return new o_2(input.toString());
        }

        if (significantDigits > 0) {
            double round = Math.pow(10, significantDigits);
            return new o_2(Math.round(round*input)/round);
        } else {
            return new o_2(Math.round(input));
        }
    }

    @Override
    public k_2 serialize(Object src, Type typeOfSrc, p_2 context) {
        return serialize((SummaryResult) src, typeOfSrc, context);
    }

    public k_2 serialize(SummaryResult src, Type typeOfSrc, p_2 context) {
        m_2 result = new m_2();
        result.m("meanReactionTime", round(src.meanReactionTime, 0.0));
        result.m("meanResponseSpeed", round(src.meanResponseSpeed, 2.0));

        result.m("medianReactionTime", round(src.medianReactionTime, 0.0));
        result.m("medianResponseSpeed", round(src.medianResponseSpeed, 2.0));

        result.m("meanTop10PercentResponseSpeed", round(src.meanTop10PercentResponseSpeed, 2.0));
        result.m("meanBottom10PercentResponseSpeed",round(src.meanBottom10PercentResponseSpeed, 2.0));

        // The lapses field is written under the key "minorLapses". Counts are not rounded.
        result.m("minorLapses", context.b(src.lapses));
        result.m("totalReactions", context.b(src.totalReactions));
        result.m("validReactions", context.b(src.validReactions));
        result.m("falseStarts", context.b(src.falseStarts));

        return result;

    }
}
