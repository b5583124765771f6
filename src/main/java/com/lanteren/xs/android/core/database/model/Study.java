/*
 * Holds one study configuration row. It has only the implicit no-argument constructor, so callers
 * fill its public fields directly; the version is kept as indexed text, and toString shows only
 * name and version.
 */
package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * 
 * The Study entity for the db aka configurations
 * 
 * 
 */
public class Study {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String probandGroup;

	@DatabaseField
	public String serverId;

	@DatabaseField
	public String url;

	@DatabaseField(index = true)
	public String version;

	@DatabaseField
	public int unisensFileId;

	@DatabaseField
	public int probandId;

	@DatabaseField
	public String probandSimpleId;

	@DatabaseField
	public int unreadMessages;

	@Override
	public String toString() {
		return "Study [name=" + name + ", version=" + version + "]";
	}
}
