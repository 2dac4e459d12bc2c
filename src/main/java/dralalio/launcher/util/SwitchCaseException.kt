/*
 * Thrown when a branch meets a value it has no case for, and names that value in its message.
 */
package dralalio.launcher.util

class SwitchCaseException(private val variableName: String?) : RuntimeException() {
    /**
     * The enum is recorded by ordinal, so the message shows a number such as "case 2", and a null
     * enum gives "case null".
     */
    constructor(e: Enum<*>?) : this(e?.ordinal)
    constructor(int: Int?) : this(int?.toString())

    override val message: String?
        get() = "switch default type error: case $variableName"
}
