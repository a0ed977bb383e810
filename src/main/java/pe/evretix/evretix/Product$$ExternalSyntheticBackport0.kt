/*
 * Declares an empty class with no members or behavior.
 */
package pe.evretix.evretix

class `Product$$ExternalSyntheticBackport0` {
}
