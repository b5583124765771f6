/*
 * Walks the stored algorithms in query order, handing each one's flow node id to the view as the
 * page to show, along with whether it is the last. One list iterator, filled once at construction,
 * is the shared cursor for moving forward, going back and restoring a page, so these calls must
 * follow the pages actually shown. actualAlgorithmId holds the id last moved to, with
 * Int.MIN_VALUE meaning none.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import java.sql.SQLException

@Suppress("SpellCheckingInspection")
class InformedConsentCoupleSensorsPresenter @Throws(SQLException::class) constructor(private val view: InformedConsentCoupleSensorsContract.View,
                                            algorithmDao: Dao<Algorithm, Int>) : InformedConsentCoupleSensorsContract.Presenter {

    private val algorithmIterator: ListIterator<Algorithm> = algorithmDao.queryForAll().listIterator()
    private val connectionSource: ConnectionSource = algorithmDao.connectionSource
    private var actualAlgorithmId = Int.MIN_VALUE

    override fun start() {

    }

    override fun stop() {

    }

    override fun dropSensorTables() {
        StudyDatabaseHelper.clearSensorTables(connectionSource)
    }

    override fun getActualAlgorithmId(): Int = actualAlgorithmId

    override fun getNextAlgorithmId(): Int {
        // Throws when no element remains, so callers test hasNextAlgorithm first.
        actualAlgorithmId = algorithmIterator.next().flowNodeId
        return actualAlgorithmId
    }

    override fun hasNextAlgorithm(): Boolean = algorithmIterator.hasNext()

    override fun moveToPrevious() {
        if (algorithmIterator.hasPrevious()) {
            // Right after next(), previous() returns the page being left; the page gone back to
            // shows the one before it, or none on the overview.
            algorithmIterator.previous()
            actualAlgorithmId = if (algorithmIterator.hasPrevious()) algorithmIterator.previous().flowNodeId.also { algorithmIterator.next() } else Int.MIN_VALUE
        }
    }

    override fun navigateToNextAlgorithm(): Boolean {
        //navigate to the next algorithm in the list.
        if (hasNextAlgorithm()) {
            // The second argument is true when the page being opened is the last one.
            view.navigateTo(getNextAlgorithmId(), !hasNextAlgorithm())
            return true
        }
        return false
    }

    override fun setActualAlgorithmId(id: Int) {
        // Int.MIN_VALUE leaves the cursor where it is; any other id consumes elements from the
        // current position until one matches or the list ends.
        if (id != Int.MIN_VALUE) {
            // advance the iterator until the given algorithm is reached
            while (id != getNextAlgorithmId() && hasNextAlgorithm()) {

            }
        }
    }
}
