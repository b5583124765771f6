// Replacement for the Unisens library (org.unisens, not served by any registry): an entry stored as
// little-endian binary rows: the sample stamp (int64), then one value per channel in the entry's type.
package org.unisens;

/**
 * Has no endianess setting, so binary rows here are always little-endian, while the Unisens
 * library's BinFileFormat lets the byte order be set.
 */
public class BinFileFormat extends FileFormat {
}
