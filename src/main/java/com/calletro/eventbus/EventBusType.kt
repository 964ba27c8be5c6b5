package com.calletro.eventbus

/**
 * Used to associate data class with event type.
 */
annotation class EventBusType(val name: String)
