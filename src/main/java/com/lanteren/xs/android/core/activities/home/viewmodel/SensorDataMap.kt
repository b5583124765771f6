/*
 * Wraps a name-keyed map; since it has no equals, each new instance counts as a change.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

class SensorDataMap(val map: HashMap<String, SensorData>)
