// Replacement for the Unisens library (org.unisens, not served by any registry): how an entry's file is
// written; CsvFileFormat is the only one here.
package org.unisens;

public abstract class FileFormat {
}
