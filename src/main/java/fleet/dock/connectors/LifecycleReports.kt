/*
 * Registers usage-statistics events for the app opening and closing, and provides a timer for a
 * suspending block. Both events take a Long duration in milliseconds, the same unit timeMeasured
 * hands to its op callback. The open event also records whether the app runs as desktop or server.
 */
package fleet.dock.connectors

import com.jetbrains.fus.reporting.schema.EnumEventField
import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventId2
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.LongEventField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.Serializable

internal object LifecycleReports {
  val EventGroup: EventLogGroup = EventLogGroup("fleet.lifecycle", 9, EventLogGroup.Type.COUNTER)

  @Serializable
  enum class AppType {
    Desktop,
    Server,
  }

  /**
   * Shared by both events, so open and close durations are reported under the same field name.
   */
  private val DurationField: LongEventField =
    EventFields.Long("total_duration_ms", "duration in ms")

  private val AppTypeField: EnumEventField<AppType> =
    EventFields.Enum<AppType>("type", AppType::class.java, "application type")

  val AppOpenedEvent: EventId2<AppType, Long> =
    EventGroup.registerEvent("app.opened", AppTypeField, DurationField)
  val AppClosedEvent: EventId1<Long> =
    EventGroup.registerEvent("app.closed", DurationField)

  // Runs body and reports its duration in milliseconds to op, also when body fails.
  suspend fun timeMeasured(
    body: suspend CoroutineScope.() -> Unit,
    op: suspend (Long) -> Unit,
  ) {
    val startTime = System.nanoTime()
    try {
      // coroutineScope returns only after every child launched by body finishes, so the timing
      // covers them too.
      coroutineScope(body)
    }
    finally {
      val endTime = System.nanoTime()
      // Integer division truncates, so 2,499,999 ns becomes 2 ms.
      val durationInMillis = (endTime - startTime) / (1000 * 1000)
      op(durationInMillis)
    }
  }
}
