/*
 * Declares a developer-visible sensor trigger node for AhrAlgorithm that inherits all behaviour
 * from AbstractSensorTriggerTrigger and adds only four integer settings exposed through
 * FlowNodePropertyAnnotation. Each annotation default string repeats its Kotlin initializer, and
 * the class annotation requests the same two LANTEREN permissions as the other sensor triggers,
 * with weight 2050.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorTriggerTrigger
import com.lanteren.xs.triggeralgorithm.impl.algorithm.AhrAlgorithm

@FlowNodeAnnotation(category = "Sensors",
    name = "AHR Trigger",
    description = "AHR Trigger",
    weight = "2050",
    visibility = Level.DEVELOPER,
    androidPermissions = [
      "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH",
      "com.lanteren.xs.android.permission.LANTEREN_SENSOR"])
open class AhrAlgorithmTrigger : AbstractSensorTriggerTrigger<AhrAlgorithm>() {

  @FlowNodePropertyAnnotation(
      defaultValue = "20",
      name = "Maximum Time Without Triggers",
      description = "Maximum Time Without Triggers in [min] (MAX_WITHOUT).",
      validation = "required:true, digits:true",
      visibility = Level.DEVELOPER)
  var maximumTimeWithoutTrigger: Int? = 20

  @FlowNodePropertyAnnotation(
      defaultValue = "10",
      name = "Minimum Time Between Triggers",
      description = "Minimum Time Between Triggers in [min] (MINIMUN_DISTANCE_BETWEEN).",
      validation = "required:true, digits:true",
      visibility = Level.DEVELOPER)
  /**
   * At defaults this 10-minute minimum lies below the 20-minute maximum above; the class does not
   * check that ordering.
   */
  var minimumTimeBetweenTriggers: Int? = 10

  @FlowNodePropertyAnnotation(
      defaultValue = "3",
      name = "Minimum Time Between AHR Triggers",
      description = "Minimum Time Between AHR Triggers in [min].",
      validation = "required:true, digits:true",
      visibility = Level.DEVELOPER)
  /**
   * A separate, shorter 3-minute minimum that its description applies to AHR triggers.
   */
  var minimumTimeBetweenAhrTriggers: Int? = 3

  @FlowNodePropertyAnnotation(
      defaultValue = "23",
      name = "Query Adjuster at Start",
      description = "Start value of the adaptive regulator controlling the required heart rate increase. (CDIV_ONLINE)",
      validation = "required:true, digits:true, min:1, max:30",
      visibility = Level.DEVELOPER)
  /**
   * The only property here whose validation sets a range, 1 to 30; the default 23 falls inside it,
   * and any new default must as well.
   */
  var queryAdjusterAtStart: Int? = 23
}
