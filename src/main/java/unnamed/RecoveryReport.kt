/*
 * Three string lists sorting items into recovered, already known and discarded.
 */
package unnamed

class RecoveryReport(
    @JvmField val recovered: List<String>,
    @JvmField val alreadyKnown: List<String>,
    @JvmField val discarded: List<String>,
)
