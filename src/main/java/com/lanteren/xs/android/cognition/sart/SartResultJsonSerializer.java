package com.lanteren.xs.android.cognition.sart;

import com.google.gson.k_2;
import com.google.gson.m_2;
import com.google.gson.o_2;
import com.google.gson.p_2;
import com.google.gson.q_2;

import java.lang.reflect.Type;

public class SartResultJsonSerializer implements q_2 {

    @Override
    public k_2 serialize(Object src, Type typeOfSrc, p_2 context) {
        // Throws ClassCastException if src is not a SartResult.
        return serialize((SartResult) src, typeOfSrc, context);
    }

    public k_2 serialize(SartResult src, Type typeOfSrc, p_2 context) {
        m_2 result = new m_2();
        result.m("omissionErrors", new o_2(src.omissionErrors));
        // The field commissionErrors is written under the singular key "commissionError", which
        // matches the JSON description in SartResult.
        result.m("commissionError", new o_2(src.commissionErrors));
        result.m("errorSum", new o_2(src.errorSum));
        result.m("correct", new o_2(src.correct));
        return result;
    }
}
