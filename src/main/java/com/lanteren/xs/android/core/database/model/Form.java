package com.lanteren.xs.android.core.database.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.List;

/**
 * A form which is defined in the actions configuration
 * 
 * 
 */
public class Form {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(index = true)
	public int xmlId;

	@DatabaseField
	public String uri;

	public Form() {

	}

	public List<FormProperty> getProperties(Dao<FormProperty, Integer> dao) throws SQLException {
		// Queries the "form_id" foreign-key column; this form must already have its generated id.
		return dao.queryBuilder().where().eq("form_id", this).query();
	}

	@Override
	public String toString() {
		return "Action [xmlId=" + xmlId + "]";
	}

	/**
	 * Creates a form with the given xmlId and uri.
	 */
	public Form(int xmlId, String uri) {
		this.xmlId = xmlId;
		this.uri = uri;
	}

}
