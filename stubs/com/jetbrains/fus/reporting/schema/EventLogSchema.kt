/*
 * Stand-in for the usage-statistics schema library, which is not available here: only the members
 * this project calls. A group records each event it registers, with the fields the event carries.
 */
package com.jetbrains.fus.reporting.schema

abstract class EventField<T>(val name: String, val description: String)

class LongEventField(name: String, description: String) : EventField<Long>(name, description)

class EnumEventField<T : Enum<*>>(name: String, val enumClass: Class<T>, description: String) : EventField<T>(name, description)

object EventFields {
  fun Long(name: String, description: String): LongEventField = LongEventField(name, description)

  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>, description: String): EnumEventField<T> =
    EnumEventField(name, enumClass, description)
}

class EventId1<T>(val group: EventLogGroup, val eventId: String)

class EventId2<T1, T2>(val group: EventLogGroup, val eventId: String)

class EventLogGroup(val id: String, val version: Int, val type: Type) {
  enum class Type { COUNTER }

  /** Each registered event's id, with the fields it carries. */
  val events: MutableMap<String, List<EventField<*>>> = LinkedHashMap()

  fun <T> registerEvent(eventId: String, field: EventField<T>): EventId1<T> {
    events[eventId] = listOf(field)
    return EventId1(this, eventId)
  }

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>): EventId2<T1, T2> {
    events[eventId] = listOf(field1, field2)
    return EventId2(this, eventId)
  }
}
