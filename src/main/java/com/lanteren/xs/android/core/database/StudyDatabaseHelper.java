/*
 * Defines the study database schema through OrmLite and gives lazily cached access to one DAO per
 * table. onCreate builds every table for a fresh install. onUpgrade applies version-gated
 * migration steps from top to bottom, so a device several versions behind runs each step it
 * missed. Clearing is split into study tables and proband tables, and the two can be emptied
 * separately or together. close releases the connection and discards every cached DAO, so the next
 * getter call fetches a fresh one.
 */
package com.lanteren.xs.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanteren.xs.android.core.database.model.ConfigProperty;
import com.lanteren.xs.android.core.database.model.DBVariable;
import com.lanteren.xs.android.core.database.model.FlowConnection;
import com.lanteren.xs.android.core.database.model.FlowNodeModel;
import com.lanteren.xs.android.core.database.model.FlowNodePropertyModel;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.database.model.FormProperty;
import com.lanteren.xs.android.core.database.model.InformedConsent;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.database.model.Sensor;
import com.lanteren.xs.android.core.database.model.StaticLocation;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmSensor;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel;
import com.lanteren.xs.android.core.database.model.gamification.GamificationScoreEntry;
import com.lanteren.xs.android.core.database.model.gamification.GamificationStreak;
import com.lanteren.xs.android.core.database.model.processing.ProcessingFlowConnection;
import com.lanteren.xs.android.core.database.model.processing.ProcessingNode;
import com.lanteren.xs.android.core.database.model.processing.ProcessingNodeProperty;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.DBUtils;
import com.lanteren.xs.android.core.utils.UpdateUtils;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Abstraction layer to access the underlying DB itself. Called by Android.
 */
public class StudyDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private final String TAG = getClass().getSimpleName();

	/*
	 * Whenever there is any change in structure of the database, this version
	 * number must be incremented. It is used to upgrade the database when the
	 * application is updated.
	 */
	private static final String DATABASE_NAME = "study.db";
	/**
	 * Raising this value makes the framework call onUpgrade with the stored value as oldVersion.
	 * Each new migration therefore needs its own oldVersion < N block in onUpgrade, and onCreate
	 * must create the new shape as well.
	 */
	private static final int DATABASE_VERSION = 35;

	/**
	 * Each DAO field stays null until its getter first asks OrmLite for it, and close resets it to
	 * null.
	 */
	private Dao<FlowNodeModel, Integer> flowNodeDao = null;
	private Dao<FlowNodePropertyModel, Integer> flowNodePropertyDao = null;
	private Dao<ConfigProperty, Integer> configPropertyDao = null;
	private Dao<FlowConnection, Integer> flowConnectionDao = null;
	private Dao<Sensor, Integer> sensorDao = null;
	private Dao<Form, Integer> formDao = null;
	private Dao<FormProperty, Integer> formPropertyDao = null;
	private Dao<DBVariable, Integer> variableDao = null;
	private Dao<Lib, Integer> libDao = null;
	private Dao<InformedConsent, Integer> informedConsentDao = null;
	private Dao<Study, Integer> studyDao = null;

	private Dao<Algorithm, Integer> algorithmDao = null;
	private Dao<LanterenSensor, Integer> lanterenSensorDao = null;
	private Dao<AlgorithmSensor, Integer> algorithmSensorDao = null;
	private Dao<AlgorithmVariable, Integer> algorithmVariablesDao = null;

	private Dao<GamificationScoreEntry, Integer> scoreEntryDao = null;
	private Dao<GamificationLevel, Integer> levelDao = null;
	private Dao<GamificationStreak, Integer> streakDao = null;

	private Dao<ProcessingNode, Integer> processingNodeDao = null;
	private Dao<ProcessingNodeProperty, Integer> processingNodePropertyDao = null;
	private Dao<ProcessingFlowConnection, Integer> processingFlowConnectionDao = null;

	/**
	 * The id type here is StudyWarning.WarningType rather than Integer, so rows are looked up by
	 * warning type.
	 */
	private Dao<StudyWarning, StudyWarning.WarningType> warningDao = null;
	private Dao<StaticLocation, Integer> staticLocationDao = null;

	public StudyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Static and takes the connection source from the caller, so it works without a helper
	 * instance. It empties only the two sensor tables, which clearProbandTables also clears.
	 */
	public static void clearSensorTables(ConnectionSource cs) throws SQLException {
		Timber.d("Clear sensor tables...");

		TableUtils.clearTable(cs, AlgorithmSensor.class);
		TableUtils.clearTable(cs, LanterenSensor.class);
	}

	/**
	 * Study tables are emptied before proband tables. If any clearTable call throws, the tables
	 * after it keep their rows, since the calls are not wrapped in a transaction.
	 */
	public void clearAllTables() throws SQLException {
		clearStudyTables();
		clearProbandTables();
	}

	/**
	 * Empties all proband specific tables.
	 */
	public void clearProbandTables() throws SQLException {
		// Gamification, algorithm, sensor, warning, variable and static location tables count as
		// proband data. Flow, form, library, study, processing and consent tables are left to
		// clearStudyTables.
		Timber.d("Clear proband tables...");

		TableUtils.clearTable(getConnectionSource(), GamificationScoreEntry.class);
		TableUtils.clearTable(getConnectionSource(), GamificationLevel.class);
		TableUtils.clearTable(getConnectionSource(), GamificationStreak.class);

		TableUtils.clearTable(getConnectionSource(), Algorithm.class);
		TableUtils.clearTable(getConnectionSource(), AlgorithmVariable.class);
		TableUtils.clearTable(getConnectionSource(), AlgorithmSensor.class);
		TableUtils.clearTable(getConnectionSource(), LanterenSensor.class);

		TableUtils.clearTable(getConnectionSource(), StudyWarning.class);
		TableUtils.clearTable(getConnectionSource(), DBVariable.class);
		TableUtils.clearTable(getConnectionSource(), StaticLocation.class);

		// Also empties the in-memory Variables singleton, so its contents do not outlive the
		// DBVariable rows just deleted.
		Variables.getInstance().clear();
	}

	/**
	 * Empties all study related tables.
	 */
	public void clearStudyTables() throws SQLException {
		Timber.d("Clear study tables...");

		TableUtils.clearTable(getConnectionSource(), FlowNodeModel.class);
		TableUtils.clearTable(getConnectionSource(), FlowNodePropertyModel.class);
		TableUtils.clearTable(getConnectionSource(), ConfigProperty.class);
		TableUtils.clearTable(getConnectionSource(), FlowConnection.class);
		TableUtils.clearTable(getConnectionSource(), Sensor.class);
		TableUtils.clearTable(getConnectionSource(), Form.class);
		TableUtils.clearTable(getConnectionSource(), FormProperty.class);

		TableUtils.clearTable(getConnectionSource(), Lib.class);
		TableUtils.clearTable(getConnectionSource(), Study.class);

		TableUtils.clearTable(getConnectionSource(), ProcessingFlowConnection.class);
		TableUtils.clearTable(getConnectionSource(), ProcessingNode.class);
		TableUtils.clearTable(getConnectionSource(), ProcessingNodeProperty.class);
		TableUtils.clearTable(getConnectionSource(), InformedConsent.class);

	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The superclass closes the connection first. The DAO fields are then reset so that
		// getters fetch DAOs anew once the helper is opened again.
		super.close();
		flowNodeDao = null;
		flowNodePropertyDao = null;
		configPropertyDao = null;
		flowConnectionDao = null;
		sensorDao = null;
		formDao = null;
		formPropertyDao = null;
		variableDao = null;
		libDao = null;
		informedConsentDao = null;
		studyDao = null;

		algorithmDao = null;
		algorithmSensorDao = null;
		algorithmVariablesDao = null;
		lanterenSensorDao = null;

		scoreEntryDao = null;
		levelDao = null;
		streakDao = null;

		staticLocationDao = null;

		processingFlowConnectionDao = null;
		processingNodeDao = null;
		processingNodePropertyDao = null;

		warningDao = null;
	}

	/**
	 * Like every getter below, it returns the cached DAO or, on the first call after construction
	 * or close, fetches it from OrmLite and caches it.
	 */
	public Dao<Algorithm, Integer> getAlgorithmDao() throws SQLException {
		if (algorithmDao == null) {
			algorithmDao = getDao(Algorithm.class);
		}
		return algorithmDao;
	}

	public Dao<AlgorithmSensor, Integer> getAlgorithmSensorDao() throws SQLException {
		if (algorithmSensorDao == null) {
			algorithmSensorDao = getDao(AlgorithmSensor.class);
		}
		return algorithmSensorDao;
	}

	public Dao<AlgorithmVariable, Integer> getAlgorithmVariablesDao() throws SQLException {
		if (algorithmVariablesDao == null) {
			algorithmVariablesDao = getDao(AlgorithmVariable.class);
		}
		return algorithmVariablesDao;
	}

	public Dao<ConfigProperty, Integer> getConfigPropertyDao() throws SQLException {
		if (configPropertyDao == null) {
			configPropertyDao = getDao(ConfigProperty.class);
		}
		return configPropertyDao;
	}

	public Dao<FlowConnection, Integer> getFlowConnectionDao() throws SQLException {
		if (flowConnectionDao == null) {
			flowConnectionDao = getDao(FlowConnection.class);
		}
		return flowConnectionDao;
	}

	public Dao<FlowNodeModel, Integer> getFlowNodeDao() throws SQLException {
		if (flowNodeDao == null) {
			flowNodeDao = getDao(FlowNodeModel.class);
		}
		return flowNodeDao;
	}

	public Dao<FlowNodePropertyModel, Integer> getFlowNodePropertyDao() throws SQLException {
		if (flowNodePropertyDao == null) {
			flowNodePropertyDao = getDao(FlowNodePropertyModel.class);
		}
		return flowNodePropertyDao;
	}

	public Dao<Form, Integer> getFormDao() throws SQLException {
		if (formDao == null) {
			formDao = getDao(Form.class);
		}
		return formDao;
	}

	public Dao<FormProperty, Integer> getFormPropertyDao() throws SQLException {
		if (formPropertyDao == null) {
			formPropertyDao = getDao(FormProperty.class);
		}
		return formPropertyDao;
	}

	public Dao<InformedConsent, Integer> getInformedConsentDao() throws SQLException {
		if (informedConsentDao == null) {
			informedConsentDao = getDao(InformedConsent.class);
		}
		return informedConsentDao;
	}

	public Dao<GamificationLevel, Integer> getLevelDao() throws SQLException {
		if (levelDao == null) {
			levelDao = getDao(GamificationLevel.class);
		}
		return levelDao;
	}

	public Dao<Lib, Integer> getLibDao() throws SQLException {
		if (libDao == null) {
			libDao = getDao(Lib.class);
		}
		return libDao;
	}

	public Dao<LanterenSensor, Integer> getLanterenSensorDao() throws SQLException {
		if (lanterenSensorDao == null) {
			lanterenSensorDao = getDao(LanterenSensor.class);
		}
		return lanterenSensorDao;
	}

	public Dao<ProcessingFlowConnection, Integer> getProcessingFlowConnectionDao() throws SQLException {
		if (processingFlowConnectionDao == null) {
			processingFlowConnectionDao = getDao(ProcessingFlowConnection.class);
		}
		return processingFlowConnectionDao;
	}

	public Dao<ProcessingNode, Integer> getProcessingNodeDao() throws SQLException {
		if (processingNodeDao == null) {
			processingNodeDao = getDao(ProcessingNode.class);
		}
		return processingNodeDao;
	}

	public Dao<ProcessingNodeProperty, Integer> getProcessingNodePropertyDao() throws SQLException {
		if (processingNodePropertyDao == null) {
			processingNodePropertyDao = getDao(ProcessingNodeProperty.class);
		}
		return processingNodePropertyDao;
	}

	public Dao<GamificationScoreEntry, Integer> getScoreEntryDao() throws SQLException {
		if (scoreEntryDao == null) {
			scoreEntryDao = getDao(GamificationScoreEntry.class);
		}
		return scoreEntryDao;
	}

	public Dao<Sensor, Integer> getSensorDao() throws SQLException {
		if (sensorDao == null) {
			sensorDao = getDao(Sensor.class);
		}
		return sensorDao;
	}

	public Dao<StaticLocation, Integer> getStaticLocationDao() throws SQLException {
		if (staticLocationDao == null) {
			staticLocationDao = getDao(StaticLocation.class);
		}
		return staticLocationDao;
	}

	public Dao<GamificationStreak, Integer> getStreakDao() throws SQLException {
		if (streakDao == null) {
			streakDao = getDao(GamificationStreak.class);
		}
		return streakDao;
	}

	public Dao<Study, Integer> getStudyDao() throws SQLException {
		if (studyDao == null) {
			studyDao = getDao(Study.class);
		}
		return studyDao;
	}

	public Dao<DBVariable, Integer> getVariableDao() throws SQLException {
		if (variableDao == null) {
			variableDao = getDao(DBVariable.class);
		}
		return variableDao;
	}

	public Dao<StudyWarning, StudyWarning.WarningType> getWarningDao() throws SQLException {
		if (warningDao == null) {
			warningDao = getDao(StudyWarning.class);
		}
		return warningDao;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Creates the complete current schema in one pass. onUpgrade does not run on a fresh
			// database, so a table added later must appear here as well as in an upgrade step.
			TableUtils.createTable(connectionSource, FlowNodeModel.class);
			TableUtils.createTable(connectionSource, FlowNodePropertyModel.class);
			TableUtils.createTable(connectionSource, ConfigProperty.class);
			TableUtils.createTable(connectionSource, FlowConnection.class);
			TableUtils.createTable(connectionSource, Sensor.class);
			TableUtils.createTable(connectionSource, Form.class);
			TableUtils.createTable(connectionSource, FormProperty.class);
			TableUtils.createTable(connectionSource, DBVariable.class);
			TableUtils.createTable(connectionSource, Lib.class);

			TableUtils.createTable(connectionSource, InformedConsent.class);
			TableUtils.createTable(connectionSource, Study.class);

			TableUtils.createTable(connectionSource, ProcessingFlowConnection.class);
			TableUtils.createTable(connectionSource, ProcessingNode.class);
			TableUtils.createTable(connectionSource, ProcessingNodeProperty.class);

			TableUtils.createTable(connectionSource, Algorithm.class);
			TableUtils.createTable(connectionSource, LanterenSensor.class);
			TableUtils.createTable(connectionSource, AlgorithmSensor.class);
			TableUtils.createTable(connectionSource, AlgorithmVariable.class);

			TableUtils.createTable(connectionSource, StudyWarning.class);

			TableUtils.createTable(connectionSource, GamificationScoreEntry.class);
			TableUtils.createTable(connectionSource, GamificationLevel.class);
			TableUtils.createTable(connectionSource, GamificationStreak.class);

			TableUtils.createTable(connectionSource, StaticLocation.class);

			Timber.log(Log.INFO, "onCreate");
		} catch (SQLException e) {
			// The failure is rethrown unchecked because this override cannot declare SQLException,
			// which aborts opening the database.
			Timber.log(Log.ERROR, e, "Can't create database");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Upgrades the database, if necessary
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Timber.log(Log.INFO, "onUpgrade");

			// Blocks run top to bottom, and each runs only when the stored version predates it.
			// For example, oldVersion 30 runs the steps for 32, 33, 34 and 35 and skips the
			// earlier ones. This step drops and recreates the Lib table, so stored library rows
			// are lost.
			if (oldVersion < 22) {
				TableUtils.dropTable(connectionSource, Lib.class, true);
				TableUtils.createTable(connectionSource, Lib.class);
			}

			if (oldVersion < 23) {
				UpdateUtils.moveToInternalStorage();
			}

			if (oldVersion < 24) {
				getStudyDao().executeRaw("ALTER TABLE 'study' ADD COLUMN unreadMessages INTEGER;");
			}
			if (oldVersion < 25) {
				// For oldVersion below 24 the previous step already added the column, so this
				// check skips a second ALTER. For oldVersion 24, only this guarded step runs, and
				// it adds the column if it is absent.
				if (!DBUtils.existsColumnInTable(db, "study", "unreadMessages")) {
					getStudyDao().executeRaw("ALTER TABLE 'study' ADD COLUMN unreadMessages INTEGER;");
				}
			}

			if (oldVersion < 26) {
				// Creates the consent table and inserts a single row marked accepted, with no
				// signature required and empty HTML values, so existing installs start with an
				// accepted consent.
				TableUtils.createTable(connectionSource, InformedConsent.class);
				InformedConsent informedConsent = new InformedConsent();
				informedConsent.accepted = Boolean.TRUE;
				informedConsent.signatureRequired = Boolean.FALSE;
				informedConsent.studyHtmlValue = "";
				informedConsent.appHtmlValue = "";
				getInformedConsentDao().create(informedConsent);
			}
			if (oldVersion < 27) {
				// The column is added only if absent. Then only the first row returned by
				// queryForAll, if there is one, gets empty text in the new column.
				if (!DBUtils.existsColumnInTable(db, "informedConsent", "appHtmlValue")) {
					getInformedConsentDao()
							.executeRaw("ALTER TABLE 'informedConsent' ADD COLUMN appHtmlValue TEXT;");
					if (getInformedConsentDao().queryForAll().size() > 0) {
						InformedConsent informedConsent = getInformedConsentDao().queryForAll().get(0);
						informedConsent.appHtmlValue = "";
						getInformedConsentDao().update(informedConsent);
					}
				}
			}

			if (oldVersion < 28) {
				// Plain createTable, unlike the createTableIfNotExists used in the version 35
				// step, throws when the table already exists, and that aborts the upgrade through
				// the catch below.
				TableUtils.createTable(connectionSource, StudyWarning.class);

			}

			if (oldVersion < 29) {
				TableUtils.createTable(connectionSource, Algorithm.class);
				TableUtils.createTable(connectionSource, LanterenSensor.class);
				TableUtils.createTable(connectionSource, AlgorithmSensor.class);
				TableUtils.createTable(connectionSource, AlgorithmVariable.class);
			}

			if (oldVersion < 30) {
				TableUtils.createTable(connectionSource, StaticLocation.class);
			}
			if (oldVersion < 32) {
				// Drops and recreates the table even when the version 30 step has just created it,
				// so any stored static locations are discarded for databases below version 32.
				TableUtils.dropTable(connectionSource, StaticLocation.class, true);
				TableUtils.createTable(connectionSource, StaticLocation.class);
			}
			if (oldVersion < 33) {
				// The three columns are added only when all three are missing. If some already
				// exist, none is added and the existing sensors are not updated.
				if (!DBUtils.existsColumnInTable(db, "lanterenSensor", "firmwareVersion")
						&& !DBUtils.existsColumnInTable(db, "lanterenSensor", "firstConnect")
						&& !DBUtils.existsColumnInTable(db, "lanterenSensor", "lastMeasurementStatus")) {

					getLanterenSensorDao()
							.executeRaw("ALTER TABLE 'lanterenSensor' ADD COLUMN firmwareVersion TEXT;");

					getLanterenSensorDao()
							.executeRaw("ALTER TABLE 'lanterenSensor' ADD COLUMN firstConnect BOOL;");

					getLanterenSensorDao()
							.executeRaw("ALTER TABLE 'lanterenSensor' ADD COLUMN lastMeasurementStatus INTEGER;");

					// add existing values
					for (LanterenSensor s : getLanterenSensorDao().queryForAll()) {
						s.setFirmwareVersion("1.12.0");
						s.setFirstConnect(true);
						s.setLastMeasurementStatus((short) -32768);
						getLanterenSensorDao().update(s);
					}
				}
			}

			if (oldVersion < 34) {
				// Guarded by a column check, so the ALTER does not run where the column already
				// exists.
				if (!DBUtils.existsColumnInTable(db, "study", "unisensFileId")) {
					getStudyDao().executeRaw("ALTER TABLE 'study' ADD COLUMN unisensFileId INTEGER;");
				}
			}

			if (oldVersion < 35) {
				// The IfNotExists variant avoids failing on databases whose gamification tables
				// already exist.
				TableUtils.createTableIfNotExists(connectionSource, GamificationScoreEntry.class);
				TableUtils.createTableIfNotExists(connectionSource, GamificationLevel.class);
				TableUtils.createTableIfNotExists(connectionSource, GamificationStreak.class);
			}

		} catch (SQLException e) {
			// Any SQLException from any step stops the remaining steps and is rethrown unchecked,
			// which aborts opening the database.
			Timber.log(Log.ERROR, e, "Can't drop databases");
			throw new RuntimeException(e);
		}
	}

}
