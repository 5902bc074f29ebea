/*
 * Forwards a boolean to the interface's loadEvents stream through its suspending emit call.
 */
package app.web

suspend fun AdWebInterface.emitBoolean(value: Boolean) {

    loadEvents.emit(value)

}
