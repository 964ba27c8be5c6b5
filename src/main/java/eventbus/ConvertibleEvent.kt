package eventbus

import com.calletro.eventbus.Event

//****************************************************************************************************
// Classes to convert data from native types to react-native types and back on the fly. Conversions
// are lazy - only if requested.
//
class ConvertibleEvent<T>(val event: Event<T>) {


    /**
     * Convert Event to Event<*>
     * The conversion does not involve data serialization into json. However a native object
     * will be reconstructed if needed to be converted into react native type
     */
    fun toUntyped(): Event<*> = Event<Any?>(converter.toNative(), event.source, event.name)

    /**
     * Returns a wrapped event with a value of the specified type
     */
    fun <R> withType(targetType: Class<R>) = Event<R>(getDataAs(targetType), event.source, event.name)

    /**
     * Returns event data converted as targetType
     */
    fun <R> getDataAs(targetType: Class<R>): R = converter.convert(targetType)

    /**
     * One converter per event, so its cached json tree and conversions are shared by all receivers
     * of that event.
     */
    private val converter = TypeConverter(event.value)
}
