// Stand-in for a library's enum helper.
package enums

object EnumSupport {
    /** The ordinal of [value], or -1 for null. */
    @JvmStatic
    fun ordinal(value: Enum<*>?) = value?.ordinal ?: -1
}
