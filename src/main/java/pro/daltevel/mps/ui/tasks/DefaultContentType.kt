/*
 * Maps any argument to null, so every item shares one content type.
 */
package pro.daltevel.mps.ui.tasks

internal val DefaultContentType: (Any?) -> Any? = { null }
