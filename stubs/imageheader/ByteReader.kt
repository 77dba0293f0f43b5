// Stand-in for an image loader's header reader.
package imageheader

interface ByteReader {
    fun readUInt8(): Int
    fun readUInt16(): Int
    fun skip(count: Long): Long
}
