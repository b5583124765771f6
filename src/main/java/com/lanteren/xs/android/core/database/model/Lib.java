package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * Model Class for the lib-table.
 * The url is the url where the lib should be downloaded, the filePath
 * is the physical path where it is stored.
 * 
 * 
 */
public class Lib {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField()
	public String url;

	@DatabaseField
	public String filePath;

	@DatabaseField
	public int minAppVersion;
	
	/**
	 * Indexed so rows can be looked up by version; minAppVersion is kept separately.
	 */
	@DatabaseField(index = true)
	public int version;

	public Lib() {
		// ormlite empty constructor
	}

	/**
	 * Joins file paths, each followed by ":", so the result ends with a trailing colon; an empty
	 * list gives "".
	 */
	public static String libsToString(List<Lib> libs) {
		String libString = "";
		for (Lib lib : libs) {
			libString += lib.filePath + ":";
		}
		return libString;

	}

	@Override
	public String toString() {
		return "Lib [version=" + version + ", url=" + url + "]";
	}

	public Lib(int version, int minAppVersion, String url) {
		this.version = version;
		this.minAppVersion = minAppVersion;
		this.url = url;
	}

}
