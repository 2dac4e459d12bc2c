/*
 * Lets code in app.core name app.DialogBuilder without an import.
 */
package app.core

typealias DialogBuilder = app.DialogBuilder
