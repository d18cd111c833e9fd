package app.kotlin.support

/**
 * Marker annotation for classes, kept at runtime.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class TypeMarker
