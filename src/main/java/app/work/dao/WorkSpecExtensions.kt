/*
 * Converts a WorkSpec into a WorkSpecId built from its id and generation().
 */
package app.work.dao

fun WorkSpec.toWorkSpecId() = WorkSpecId(id, generation())
