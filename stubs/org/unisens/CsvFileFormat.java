// Replacement for the Unisens library (org.unisens, not served by any registry): an entry stored as CSV,
// one row per sample: the sample stamp, then the values, split by the separator.
package org.unisens;

public class CsvFileFormat extends FileFormat {
    private String separator = ";";
    private String decimalSeparator = ".";

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }
}
