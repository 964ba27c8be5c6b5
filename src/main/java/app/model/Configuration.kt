/*
 * Declares a type with no fields, so Gson keeps no values from the configuration object.
 */
package app.model

class Configuration
