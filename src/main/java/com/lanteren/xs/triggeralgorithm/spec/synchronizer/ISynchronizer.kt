package com.lanteren.xs.triggeralgorithm.spec.synchronizer

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import org.joda.time.Duration

interface ISynchronizer {

    /**
     * Returns an [IAlgorithmModel] for the data, which is put into the synchronizer, with all synchronized data.
     * The duration has to be given to calculate the duration of necessary data, which is before [abstractData]s timestamp.
     *
     * @param abstractData The attribute that is put into the algorithm model.
     * @param duration How many data has to be available.
     *
     * @return Returns the algorithm model
     */
    fun putAttributeAndSynchronize(abstractData: AbstractData, duration: Duration): IAlgorithmModel? {
        // The attribute must be added before synchronize so that it is part of the model returned
        // here. It is then subject to the pruning that synchronize does afterwards, which keeps
        // only the latest value for each data.
        putAttribute(abstractData)
        return synchronize(duration)
    }

    /**
     * Returns an [IAlgorithmModel] for the data, which is put into the synchronizer.
     * All data which is currently holded is used for this model.
     *
     * Afterwards the synchronizer will remove all data from the model, except the latest value for every
     * data. Also [AbstractAlgorithm]s might not try to make a result for every value.
     *
     * @param duration How much data is needed so that the model is accepted.
     *
     * @return Returns the algorithm model
     */
    fun synchronize(duration: Duration): IAlgorithmModel?

    /**
     * Puts data in the synchronizer to sync it and add it to the algorithm model.
     *
     * @param abstractData The attribute that is put into the algorithm model.
     */
    fun putAttribute(abstractData: AbstractData)

}
