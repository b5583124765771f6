package com.lanteren.xs.triggeralgorithm.spec.model

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import org.joda.time.Duration

/**
 * Data store that an ISynchronizer builds and passes to calculate. Adding data replaces older
 * entries, so the model keeps the latest values for each characteristic.
 */
interface IAlgorithmModel {

	/**
	 * Adds a list of [attributes] and replaces all data that is older than the one that will be added.
	 *
	 * @param attributes List with attribute data that will be added to the model.
	 */
	fun addAllData(attributes: HashMap<Long, AbstractData>)

	/**
	 * Adds [attribute] and replaces all data that is older than the one that will be added.
	 *
	 * @param attribute Attribute data that will be added to the model.
	 */
	fun addData(attribute: AbstractData)

	/**
	 * Returns all available data.
	 *
	 * @return All available data.
	 */
	fun getAllValues(): List<AbstractData>

	/**
	 * Returns all available data for [characteristic].
	 *
	 * @param characteristic Characteristic which identifies the data.
	 *
	 * @return All available data for [characteristic].
	 */
	fun getHashMapForCharacteristic(characteristic: BufferedCharacteristic<*, *>): HashMap<Long, AbstractData>

	/**
	 * Returns all available data for [characteristic].
	 *
	 * @param characteristic Characteristic which identifies the data.
	 *
	 * @return All available data for [characteristic].
	 */
	fun <T : AbstractData> getValuesForCharacteristic(characteristic: BufferedCharacteristic<*, T>): List<T>

	/**
	 * Checks if the model has enough data for all registered attributes to calculate the complete result.
	 *
	 * @param duration To calculate the duration.
	 *
	 * @return True, if the model has enough data for all registered attributes, otherwise false.
	 */
	fun modelIsComplete(duration: Duration): Boolean

}
