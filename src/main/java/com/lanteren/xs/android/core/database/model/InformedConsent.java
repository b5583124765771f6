/*
 * Holds one informed-consent record: whether it was accepted, whether a signature is required, and
 * two HTML texts, one for the study and one for the app.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

public class InformedConsent {
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * Boolean rather than boolean, so the stored value can be null as well as true or false.
     */
    @DatabaseField
    public Boolean accepted;
    @DatabaseField
    public Boolean signatureRequired;

    /**
     * The database column is named htmlValue, not studyHtmlValue, so raw queries must use that
     * name.
     */
    @DatabaseField(columnName = "htmlValue")
    public String studyHtmlValue;
    @DatabaseField
    public String appHtmlValue;

    public InformedConsent() {
    }

    public InformedConsent(Boolean accepted, Boolean signatureRequired, String studyHtmlValue, String appHtmlValue) {
        this.accepted = accepted;
        this.signatureRequired = signatureRequired;
        this.studyHtmlValue = studyHtmlValue;
        this.appHtmlValue = appHtmlValue;
    }

    @Override
    public String toString() {
        return "InformedConsent{" +
                "accepted=" + accepted +
                ", signatureRequired=" + signatureRequired +
                ", studyHtmlValue='" + studyHtmlValue + '\'' +
                ", appHtmlValue='" + appHtmlValue + '\'' +
                '}';
    }
}
