package com.calletro.eventbus

/**
 * Marks a method that receives events once its object is subscribed (see subscribeObject). The
 * event type comes from [event], or from the method's parameter class when it is empty.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Subscribe(val event: String = "")
