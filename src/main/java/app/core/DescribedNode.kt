/*
 * Declared nodes render as text through describe, which toString also uses.
 */
package app.core

sealed class DescribedNode : Node() {
    abstract fun describe(): String
    override fun toString(): String = describe()
}
