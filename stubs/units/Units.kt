// Stand-ins for Compose's packed text unit helpers: the unit type sits in bits 32 to 39 and the
// value's float bits in the low 32.
package units

object PackedUnit {
    @JvmStatic
    fun getType(packed: Long) = packed and 0xFF00000000L

    @JvmStatic
    fun getValue(packed: Long) = Float.fromBits(packed.toInt())
}

object UnitType {
    @JvmStatic
    fun same(a: Long, b: Long) = a == b
}
