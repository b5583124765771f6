/*
 * Builds a runnable graph of flow nodes from the study database and drives its lifecycle. The
 * constructor loads the global config, creates one node per stored row and wires the stored
 * connections by matching xml ids. A caller then runs init(), which initializes the root first and
 * then every other node, followed by start(), which activates the root, and finally stop(), which
 * deactivates and then destroys all nodes. Separate parse methods derive data for other components
 * from the same node list: algorithm rows and variables in the database, a permission string and
 * feature lists in shared preferences, and serialized third-party app descriptions.
 */
package com.lanteren.xs.android.core.sampling

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.BatteryLevelBuffered
import com.lanteren.movisensgattlib.attributes.BodyPositionBuffered
import com.lanteren.movisensgattlib.attributes.ChargingBuffered
import com.lanteren.movisensgattlib.attributes.EdaSclMeanBuffered
import com.lanteren.movisensgattlib.attributes.HrMeanBuffered
import com.lanteren.movisensgattlib.attributes.HrvIsValidBuffered
import com.lanteren.movisensgattlib.attributes.MetBuffered
import com.lanteren.movisensgattlib.attributes.MovementAccelerationBuffered
import com.lanteren.movisensgattlib.attributes.RmssdBuffered
import com.lanteren.movisensgattlib.attributes.SensorTemperatureBuffered
import com.lanteren.movisensgattlib.attributes.SkinTemperatureBuffered
import com.lanteren.movisensgattlib.attributes.StepsBuffered
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.ConfigProperty
import com.lanteren.xs.android.core.database.model.FlowConnection
import com.lanteren.xs.android.core.database.model.FlowNodePropertyModel
import com.lanteren.xs.android.core.database.model.Lib
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.informedconsent.fragments.FlowNodeData
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.utils.AdditionalPermissions
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.Config
import com.lanteren.xs.android.core.utils.FormUtil
import com.lanteren.xs.android.core.utils.ObjectCreator
import com.lanteren.xs.android.stdlib.sampling.conditions.BeaconCondition
import com.lanteren.xs.android.stdlib.sampling.conditions.LanterenSensorValueCondition
import com.lanteren.xs.android.stdlib.sampling.conditions.RootNode
import com.lanteren.xs.android.stdlib.sampling.helper.IThirdPartyAppFlowNode
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogBeaconCount
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorTrigger
import com.lanteren.xs.triggeralgorithm.impl.algorithm.GenericAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParameterValueType
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import timber.log.Timber
import java.lang.reflect.Type
import java.sql.SQLException
import java.util.HashSet
import java.util.LinkedList
import java.util.UUID

/**
 * The constructor does all loading and wiring, so a new instance already holds a fully connected
 * graph; only database reads in the init block can throw SQLException out of it.
 */
class FlowManager @Throws(SQLException::class) constructor(
    private val context: Context,
    private val dbHelper: StudyDatabaseHelper
) {

    /**
     * Nodes are held in database query order, and that order decides which node wins in findNode
     * and getRootNode and what getUniqueID returns; lookups are linear scans.
     */
    private val flowNodes: MutableList<FlowNode> = LinkedList()
    /**
     * Filled lazily by getRootNode; while no RootNode exists it stays null, and every getRootNode
     * call rescans the list.
     */
    private var rootNode: FlowNode? = null

    /**
     * These repositories are used only by algorithm parsing and by cleanUpDatabase.
     */
    private val algRepository = getFromDatabaseScope(AlgorithmRepository::class.java)
    private val algVarRepository =
        getFromDatabaseScope(AlgorithmVariableRepository::class.java)
    private val sensorRepository =
        getFromDatabaseScope(LanterenSensorRepository::class.java)

    init {
        Timber.d("Initializing")
        Lib.libsToString(dbHelper.libDao.queryForAll())
        // Config properties are read through the application-wide helper rather than the dbHelper
        // passed to this constructor.
        val config = ConfigProperty.toHashMap(lanterenXS.instance.dbHelper.configPropertyDao.queryForAll())
        // A fresh Config replaces the global one before its properties are set, so a failure in
        // setProperties is logged and construction continues with the fresh object in place.
        lanterenXS.instance.config = Config()
        try {
            ObjectCreator.setProperties(context, lanterenXS.instance.config, config)
        } catch (e: Throwable) {
            Timber.e(e)
        }

        // Both tables are read up front because every node must exist before initConnection can
        // look up both ends of a connection by id.
        val flowNodesDB = dbHelper.flowNodeDao.queryForAll()
        val connectionsDB = dbHelper.flowConnectionDao.queryForAll()

        for (flowNodeDB in flowNodesDB) {
            val properties =
                FlowNodePropertyModel.toHashMap(flowNodeDB.getProperties(dbHelper))
            // ObjectCreator builds the node from its stored type name and property map; a null
            // result is skipped without a log, so any connection naming that node later fails to
            // resolve and is logged in initConnection.
            val flowNode = ObjectCreator.Create(
                context, flowNodeDB.type, properties
            ) as FlowNode?
            if (flowNode != null) {
                // The xml id becomes the node id that findNode and the connection rows match
                // against.
                flowNode.setID(flowNodeDB.xmlId)
                flowNodes.add(flowNode)
            }
        }

        // Connections are wired only after the loop above, so the order of rows in either table
        // does not matter.
        for (connectionDB in connectionsDB) {
            initConnection(connectionDB)
        }
    }

    /**
     * For each stale algorithm, its variables (keyed by flowNodeId) are deleted first, then the
     * algorithm with its sensor link, then sensors with no remaining link; an empty list does
     * nothing.
     */
    private fun cleanUpDatabase(oldAlgs: List<Algorithm>) {
        for (alg in oldAlgs) {
            algVarRepository.deleteVariablesForAlgorithmId(alg.flowNodeId)
            algRepository.deleteAlgorithmAndSensorConnection(alg)
            sensorRepository.deleteUnusedSensors()
        }
    }

    /**
     * Returns the participant variables an algorithm needs for the chosen characteristic. Both MET
     * characteristics yield five: age, weight, height, sex and sensorLocation. Body position
     * yields only sensorLocation, and any other characteristic yields an empty list. Each variable
     * starts with a null value, is bound to a characteristic uuid, and sex and sensorLocation also
     * carry a null value type.
     */
    private fun getAlgorithmVariableFromCharacteristic(
        characteristic: BufferedCharacteristic<*, *>,
        algorithm: Algorithm
    ): List<AlgorithmVariable> {

        val algVars = mutableListOf<AlgorithmVariable>()
        // Matching is by equality against the library constants, so a characteristic not listed
        // here falls through to the empty list.
        when (characteristic) {
            LanterenCharacteristics.MET_BUFFERED, LanterenCharacteristics.MET_LEVEL_BUFFERED -> {
                algVars.add(
                    AlgorithmVariable(
                        "age",
                        "Age of participant (e.g. 24.2)",
                        null,
                        ParameterValueType.DOUBLE,
                        LanterenCharacteristics.AGE_FLOAT.uuid,
                        algorithm
                    )
                )

                algVars.add(
                    AlgorithmVariable(
                        "weight",
                        "Weight of participant in kg (e.g. 80.5 kg)",
                        null,
                        ParameterValueType.DOUBLE,
                        Characteristics.WEIGHT.uuid,
                        algorithm
                    )
                )
                algVars.add(

                    AlgorithmVariable(
                        "height",
                        "Height of participant in m (e.g. 1.82 m)",
                        null,
                        ParameterValueType.DOUBLE,
                        Characteristics.HEIGHT.uuid,
                        algorithm
                    )
                )
                algVars.add(
                    AlgorithmVariable(
                        "sex",
                        "Gender of participant",
                        null,
                        null,
                        Characteristics.GENDER.uuid,
                        algorithm
                    )
                )
                algVars.add(
                    AlgorithmVariable(
                        "sensorLocation",
                        "Sensor location of sensor",
                        null,
                        null,
                        LanterenCharacteristics.SENSOR_LOCATION.uuid,
                        algorithm
                    )
                )
            }
            LanterenCharacteristics.BODY_POSITION_BUFFERED -> {
                algVars.add(
                    AlgorithmVariable(
                        "sensorLocation",
                        "Sensor location of sensor",
                        null,
                        null,
                        LanterenCharacteristics.SENSOR_LOCATION.uuid,
                        algorithm
                    )
                )
            }
        }
        return algVars
    }

    /**
     * Maps the display string chosen on a LanterenSensorValueCondition to its buffered
     * characteristic; "Eda Counts" and "Eda Scl Mean" both map to the same one. A null or unlisted
     * string throws a RuntimeException with no message.
     */
    private fun getCharacteristicFromString(charString: String?): BufferedCharacteristic<*, *> =
        when (charString) {
            "Battery Level" -> BatteryLevelBuffered.CHARACTERISTIC
            "Body Position" -> BodyPositionBuffered.CHARACTERISTIC
            "Charging" -> ChargingBuffered.CHARACTERISTIC
            "Eda Counts", "Eda Scl Mean" -> EdaSclMeanBuffered.CHARACTERISTIC
            "HrMean" -> HrMeanBuffered.CHARACTERISTIC
            "Hrv Is Valid" -> HrvIsValidBuffered.CHARACTERISTIC
            "Met" -> MetBuffered.CHARACTERISTIC
            "Movement Acceleration" -> MovementAccelerationBuffered.CHARACTERISTIC
            "Rmssd" -> RmssdBuffered.CHARACTERISTIC
            "Sensor Temperature" -> SensorTemperatureBuffered.CHARACTERISTIC
            "Skin Temperature" -> SkinTemperatureBuffered.CHARACTERISTIC
            "Steps" -> StepsBuffered.CHARACTERISTIC
            else -> throw RuntimeException()
        }

    /**
     * Returns the first node in list order whose class is exactly RootNode and caches it, so later
     * calls skip the scan.
     */
    private fun getRootNode(): FlowNode? {
        if (rootNode != null) {
            return rootNode
        }
        for (flowNode in flowNodes) {
            if (isRootNode(flowNode)) {
                rootNode = flowNode
                return flowNode
            }
        }
        return null
    }

    /**
     * Connects the source node's output to the sink; if either id has no node, the edge is skipped
     * and logged instead of throwing, and the rest of the graph is still built.
     */
    private fun initConnection(flowConnection: FlowConnection) {
        val sourceNode = findNode(flowConnection.sourceXmlId)
        val sinkNode = findNode(flowConnection.sinkXmlId)
        if (sourceNode != null && sinkNode != null) {
            sourceNode.connectOutputTo(sinkNode)
        } else {
            Timber.e(Exception("Could not connect sink to source."))
            Timber.e(sourceNode?.toString() ?: "" + flowConnection.sourceXmlId)
            Timber.e(sinkNode?.toString() ?: "" + flowConnection.sinkXmlId)
        }
    }

    private fun initNode(flowNode: FlowNode) {
        // Context and dbHelper are injected before init() so the node has both available when it
        // initializes.
        flowNode.context = context
        flowNode.dbHelper = dbHelper
        try {
            flowNode.init()
        } catch (e: Throwable) {
            // The exception is caught per node, so one failing node does not stop the others from
            // being initialized.
            Timber.e(e, "Exception during FlowNode init: %s", e.message)
        }
    }

    /**
     * Compares the exact class name, so a subclass of RootNode does not count here, whereas
     * parsePermissions uses an is-check.
     */
    private fun isRootNode(flowNode: FlowNode): Boolean =
        "com.lanteren.xs.android.stdlib.sampling.conditions.RootNode" == flowNode.javaClass.name

    /**
     * Builds an Algorithm record for a sensor trigger from its FlowNodeAnnotation name, a readable
     * condition string, the algorithm's canonical class name, the node id as an int and the
     * characteristic uuids it reads. The node's class must carry FlowNodeAnnotation, and the node
     * must have a non-null id.
     */
    private fun parseAlgorithm(abstractSensorTrigger: AbstractSensorTrigger<*>): Algorithm {
        var characteristicString = ""
        var charactersitics: MutableSet<UUID> = HashSet()
        val clazz =
            abstractSensorTrigger.javaClass
        val flowAnnotation =
            clazz.getAnnotation(FlowNodeAnnotation::class.java)
        val algorithmClass = abstractSensorTrigger.algorithmClass

        // Try to get characteristic string
        if (abstractSensorTrigger is LanterenSensorValueCondition) {
            val movCondition = abstractSensorTrigger
            // For a value condition the label combines characteristic, operator and compare value;
            // for example "HrMean", ">" and 80 give "HrMean > 80". Other triggers use the
            // annotation name instead.
            characteristicString =
                movCondition.characteristicString + " " + movCondition.logicalOperatorString + " " + movCondition.firstCompareValue
        } else {
            characteristicString = flowAnnotation.name
        }
        val canonicalName = algorithmClass.canonicalName
        val flowNodeId = abstractSensorTrigger.id!!.toInt()
        // If the characteristics cannot be resolved, the error is logged and the algorithm is
        // still returned with an empty uuid set.
        try {
            charactersitics = parseCharacteristicsFromAlgorithm(
                abstractSensorTrigger,
                algorithmClass as Class<out AbstractAlgorithm?>?
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
        return Algorithm(
            flowAnnotation.name,
            characteristicString,
            canonicalName,
            flowNodeId,
            charactersitics
        )
    }

    /**
     * Derives the variables for an algorithm and replaces the stored ones only when the count
     * differs from what is stored. With equal counts the stored rows stay untouched, along with
     * any values they already hold.
     */
    private fun parseAlgorithmVariables(
        flowNode: FlowNode?,
        algorithm: Algorithm
    ) {
        val oldAlgVars = algVarRepository.getAlgorithmVariablesForAlgorithmId(algorithm.flowNodeId)
        // Generic algorithms take their variables from the selected characteristic, so the node
        // must be a LanterenSensorValueCondition here or the cast throws.
        val newAlgVar =
            if (algorithm.algorithmClass === GenericAlgorithm::class.java) {
                // Unlike in parseAlgorithm, an unknown characteristic string thrown here is not
                // caught and propagates out of parseAlgorithmsToDB.
                getAlgorithmVariableFromCharacteristic(
                    getCharacteristicFromString((flowNode as LanterenSensorValueCondition).characteristicString),
                    algorithm
                )
            } else {
                // Non-generic algorithms declare their variables through annotations, which the
                // Algorithm model reads itself.
                algorithm.getAlgorithmVariablesFromAnnotations()
            }
        if (oldAlgVars.size != newAlgVar.size) {
            algVarRepository.deleteVariablesForAlgorithmId(algorithm.flowNodeId)
            algVarRepository.saveVariables(newAlgVar)
        }
    }

    /**
     * A generic algorithm needs only the single characteristic selected on the node. Any other
     * algorithm class is instantiated through its constructor taking a MutableValueInterface,
     * using a stub that returns null for every read and ignores writes, only so that
     * necessaryAttributes() can be read. A missing constructor throws NoSuchMethodException from
     * reflection, and a null class fails the non-null assertion.
     */
    @Throws(Exception::class)
    private fun parseCharacteristicsFromAlgorithm(
        flowNode: FlowNode?,
        algorithm: Class<out AbstractAlgorithm?>?
    ): MutableSet<UUID> {
        val characteristics = HashSet<UUID>()
        if (algorithm === GenericAlgorithm::class.java) {
            // If we have a generic algorithm we only need the characteristic the user has selected

            val cu = getCharacteristicFromString((flowNode as LanterenSensorValueCondition).characteristicString)
            characteristics.add(cu.uuid)
        } else {
            val const = algorithm!!.getConstructor(MutableValueInterface::class.java)
            val instance = const.newInstance(object : MutableValueInterface {
                override fun getMutableValue(s: String): String? = null
                override fun setMutableValue(s: String, s1: String?) {}
            })
            for (necessaryAttribute in instance!!.necessaryAttributes()) {
                characteristics.add(necessaryAttribute.uuid)
            }
        }
        return characteristics
    }

    /**
     * Serializes the feature set to JSON with Gson, using a TypeToken so that the Set's element
     * type is kept, and stores it under the given key. commit() writes synchronously, so the value
     * is stored before this returns; its boolean result is ignored.
     */
    private fun writeFunctionsToSharedPreferences(
        key: String,
        features: Set<FlowNodeData>
    ) {
        val listOfObjects: Type = object :
            TypeToken<Set<FlowNodeData?>?>() {}.type

        // Convert to String using gson
        val gson = Gson()
        val jsonFeatures = gson.toJson(features, listOfObjects)

        // Save featreus to shared preferences
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = settings.edit()
        editor.putString(key, jsonFeatures)
        editor.commit()
    }

    /**
     * Joins the permissions with ";" and no trailing separator; for example {"A", "B"} gives
     * "A;B", in HashSet iteration order, so the order is not fixed. An empty set stores an empty
     * string. Removing "" changes the caller's set.
     */
    private fun writePermissionsToSharedPreferences(permissions: MutableSet<String>) {
        var stringPermissions = ""

        // Remove the empty string permission
        permissions.remove("")

        // Create Key set string
        val iter = permissions.iterator()
        while (iter.hasNext()) {
            stringPermissions += iter.next()
            if (iter.hasNext()) {
                stringPermissions += ";"
            }
        }

        // Save permissions to shared preferences
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = settings.edit()
        editor.putString("permissions", stringPermissions)
        editor.commit()
    }

    /**
     * Delivers an intent to the node with the given id, passing whether that node's source state
     * is currently true. The node must implement BroadcastReceivedListener, otherwise the intent
     * is only logged. All failures, including one thrown by the listener, are caught and logged,
     * so the caller never sees an exception.
     */
    fun broadcastIntent(intent: Intent, destination: Int) {
        try {
            val destinationNode = findNode(destination)
            if (destinationNode == null) {
                Timber.e(
                    Exception(
                        "Did not find broadcast destination (webId=" + destination + "). Intent:" + if (intent == null) "null" else intent.toString()
                    )
                )
                return
            }
            if (destinationNode is BroadcastReceivedListener) {
                (destinationNode as BroadcastReceivedListener).onBroadcastReceived(
                    intent,
                    destinationNode.sourceStateIsTrue()
                )
            } else {
                Timber.e(
                    Exception(
                        "Class \"" + destinationNode.javaClass + "\" does not implement the interface BroadcastReceivedListener"
                    )
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Timber.e(e, "Exception during broadcastIntent!")
        }
    }

    /**
     * Nodes without an id never match; if two nodes share an id, the one earlier in the list is
     * returned.
     */
    fun findNode(webId: Int): FlowNode? {
        for (node in flowNodes) {
            if (node.id != null && node.id == webId) {
                return node
            }
        }
        return null
    }

    /**
     * @param flowNode
     * @return unique id in this instance
     */
    fun getUniqueID(flowNode: FlowNode): Int {
        // indexOf compares with equals and returns -1 for a node not held here; since the list
        // only grows in the constructor, indices stay stable afterwards.
        return flowNodes.indexOf(flowNode)
    }

    /**
     * The root is initialized before every other node, and the others follow in list order.
     * Without a RootNode, the non-null assertion throws before any node is initialized.
     */
    fun init() {
        val rootNode = getRootNode()
        initNode(rootNode!!)
        for (f in flowNodes) {
            if (f != rootNode) {
                initNode(f)
            }
        }
        Timber.d("Initialized")
    }

    /**
     * Creates one Algorithm per sensor trigger and updates its variables as it goes. It then
     * removes from the stored list every algorithm equal to a new one; what is left is stale and
     * gets deleted. Every new algorithm is then saved with createOrUpdate. A SQLException is
     * logged, and variable changes already made stay in place.
     */
    fun parseAlgorithmsToDB() {
        val algsXml: MutableList<Algorithm> = ArrayList()
        for (flowNode in flowNodes) {
            if (flowNode is AbstractSensorTrigger<*>) {
                val algorithm = parseAlgorithm(flowNode)
                parseAlgorithmVariables(flowNode, algorithm)
                algsXml.add(algorithm)
            }
        }
        try {
            val oldAlgs = lanterenXS.instance.dbHelper.algorithmDao.queryForAll()
            oldAlgs.removeAll(algsXml)
            // Logging happens only when some stored algorithm is about to be deleted.
            if (oldAlgs.size > 0) {
                Timber.e("Delete unused algorithms " + oldAlgs)
                Timber.e("Add new algorithms " + algsXml)
            }
            // Clean up database and delete all old algorithms
            cleanUpDatabase(oldAlgs)
            // Add new algorithms to database
            for (algorithm in algsXml) {
                lanterenXS.instance.dbHelper.algorithmDao.createOrUpdate(algorithm)
            }
        } catch (e: SQLException) {
            Timber.e(e)
        }
    }

    /**
     * Collects the union of androidPermissions from every node's FlowNodeAnnotation, adds form
     * permissions, expands the custom bluetooth permission and adjusts the set for the running API
     * level. It then stores the permission string and the two feature sets for background location
     * and accessibility. The feature sets are HashSets, so how they are de-duplicated depends on
     * FlowNodeData equality.
     */
    fun parsePermissions() {
        val permissions = HashSet<String>()
        val backgroundLocationFeatures: MutableSet<FlowNodeData> = HashSet()
        val accessibilityFeatures: MutableSet<FlowNodeData> = HashSet()
        for (flowNode in flowNodes) {
            val annotations = flowNode.javaClass.annotations
            for (annotation in annotations) {
                if (annotation is FlowNodeAnnotation) {
                    // Get permission from annotation
                    val flowAnnotation = annotation
                    val annotationPermissions = flowAnnotation.androidPermissions.asIterable().toList()
                    permissions.addAll(annotationPermissions)

                    // Check if node is using background location
                    if (annotationPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        if (flowNode is AbstractSensorTrigger<*>) {
                            val feature = context.getString(R.string.background_location_bluetooth_feature_description)
                            backgroundLocationFeatures.add(FlowNodeData(feature, ""))
                        } else if (flowNode is BeaconCondition || flowNode is LogBeacon || flowNode is LogBeaconCount) {
                            val feature = context.getString(R.string.background_location_beacon_feature_description)
                            backgroundLocationFeatures.add(FlowNodeData(feature, ""))
                        } else {
                            val feature = context.getString(R.string.background_location_location_feature_description)
                            backgroundLocationFeatures.add(FlowNodeData(feature, ""))
                        }
                    }

                    // Check if node is using log apps (Accessibility features)
                    if (annotationPermissions.contains(Manifest.permission.GET_TASKS)) {
                        val feature = context.getString(R.string.accessibility_log_apps_feature_description)
                        accessibilityFeatures.add(FlowNodeData(feature, ""))
                    }
                    // Check if buildFlavor specific additional permissions are needed
                    accessibilityFeatures.addAll(AdditionalPermissions.parseFlavorSpecific(flowNode, context))
                }
            }
            // Check if flow nodes are locking apps (Accessibility features)
            if (flowNode is RootNode) {
                // lockApps must be non-null on the root; when it is false, the lock-apps
                // permission is dropped from the set instead of adding a feature.
                if (flowNode.lockApps!!) {
                    val feature = context.getString(R.string.accessibility_lock_apps_feature_description)
                    accessibilityFeatures.add(FlowNodeData(feature, ""))
                } else {
                    permissions.remove("com.lanteren.xs.android.permission.LOCK_OTHER_APPS")
                }
            }
        }
        try {
            // A failure to read form permissions is logged, and the permissions from the nodes are
            // still written.
            val formPermissions = FormUtil.getFormPermissions(context)
            permissions.addAll(formPermissions)
        } catch (e: Exception) {
            Timber.e(e)
        }
        // The custom bluetooth permission expands into platform permissions. From API 31 (S) these
        // are the runtime BLUETOOTH_CONNECT, SCAN and ADVERTISE; below it they are the legacy
        // BLUETOOTH and BLUETOOTH_ADMIN. Both branches add fine and background location, and the
        // custom permission itself stays in the set.
        if (permissions.contains("com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH")) {
            val bluetoothPermissions: List<String> =
                if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)) {
                    listOf(
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                } else {
                    listOf(
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                }
            permissions.addAll(bluetoothPermissions)
        }

        // ACTIVITY_RECOGNITION and ACCESS_BACKGROUND_LOCATION were added in API 29 (Q), so they
        // are removed below it, including when the bluetooth expansion above added background
        // location.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
            permissions.remove("com.lanteren.xs.android.permission.REMOVABLE_STORAGE")
        } else {
            // Remove the new permissions which are not defined in older android versions!
            permissions.remove(Manifest.permission.ACTIVITY_RECOGNITION)
            permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        writePermissionsToSharedPreferences(permissions)
        writeFunctionsToSharedPreferences(
            KEY_BACKGROUND_LOCATION_FEATURES,
            backgroundLocationFeatures
        )
        writeFunctionsToSharedPreferences(
            KEY_ACCESSIBILITY_FEATURES,
            accessibilityFeatures
        )
    }

    /**
     * Every node that is a third-party app node gets the context in a first pass, before any
     * description is read. Each description is then serialized with kotlinx Json as a list, and
     * the error entry is reset to an empty JSON array on each call.
     */
    fun parseThirdPartyAppNodes() {
        val thirdPartyApps: Iterable<FlowNode> = flowNodes
        val thirdPartyAppNodes: MutableList<IThirdPartyAppFlowNode<*, *>> =
            ArrayList()
        for (flowNode in thirdPartyApps) {
            if (flowNode is IThirdPartyAppFlowNode<*, *>) {
                thirdPartyAppNodes.add(flowNode)
            }
        }
        // Set contexts
        for (iThirdPartyAppFlowNode in thirdPartyAppNodes) {
            iThirdPartyAppFlowNode.context = context
        }
        // Set ThirdPartyApps to shared preferences and parse to json
        val thirdPartyArray = arrayListOf<ThirdPartyDescription<ThirdPartyInitialData>>()
        thirdPartyApps.forEach {
            if (it is IThirdPartyAppFlowNode<*, *>) {
                // Generic types are erased, so this cast checks only ThirdPartyDescription; a
                // different initial-data type would surface during serialization.
                @Suppress("UNCHECKED_CAST")
                thirdPartyArray.add(it.description as ThirdPartyDescription<ThirdPartyInitialData>)
            }

        }
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = settings.edit()
        editor.putString(
            KEY_THIRD_PARTY_APP_FEATURES,
            Json.encodeToString(ListSerializer(ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer())), thirdPartyArray)
        )
        editor.putString(
            "KEY_THIRD_PARTY_APPS_ERROR", "[]"
        )
        editor.commit()
    }

    fun start() {
        Timber.d("Starting...")
        try {
            // The root is activated by a true source state with no source node. Without a root,
            // the user sees a toast asking to synchronize again, and any exception during
            // activation is logged.
            getRootNode()?.onSourceStateChanged(null, true) ?: run {
                lanterenXS.instance.showToast(
                    "Could not start study, please synchronize again!", Toast.LENGTH_LONG
                )
            }
        } catch (e: Throwable) {
            Timber.e(e, "Exception during FlowNode activate!")
        }
        Timber.d("Started")
    }

    /**
     * Runs two passes: first every node whose state is true is deactivated, then every node is
     * destroyed, so no node is destroyed while others are still being deactivated. getState() ==
     * true also handles a null state, and each node's exception is caught separately so the loop
     * continues.
     */
    fun stop() {
        Timber.d("Stopping...")
        for (flowNode in flowNodes) {
            try {
                if (flowNode.getState() == true) {
                    flowNode.onSourceStateChanged(null, false)
                }
            } catch (e: Throwable) {
                Timber.e(e, "Exception during FlowNode deactivate!")
            }
        }

        for (flowNode in flowNodes) {
            try {
                flowNode.destroy()
            } catch (e: Throwable) {
                Timber.e(e, "Exception during FlowNode destroy!")
            }
        }
        Timber.d("Stopped")
    }

    companion object {
        const val HOMESCREEN_ID = -60
        const val DATERANGE_ID = -40
        const val SAMPLING_DAY = -20
        const val ROOT_ID = -100
        const val MISSING_ID = -80

        /**
         * These shared-preference keys are written by parsePermissions and
         * parseThirdPartyAppNodes, and readers must use the same strings.
         */
        const val KEY_BACKGROUND_LOCATION_FEATURES = "KEY_BACKGROUND_LOCATION_FEATURES"
        const val KEY_ACCESSIBILITY_FEATURES = "KEY_ACCESSIBILITY_FEATURES"
        const val KEY_THIRD_PARTY_APP_FEATURES = "KEY_THIRD_PARTY_APP_FEATURES"
    }
}
