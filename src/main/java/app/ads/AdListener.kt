package app.ads

/**
 * Marker for every listener that a load or a view hands its results to.
 */
interface AdListener
