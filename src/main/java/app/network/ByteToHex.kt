package app.network

/**
 * ByteToHex is a utility function that converts a byte to its hexadecimal
 * representation.
 */
object ByteToHex : (Byte) -> String {
    override fun invoke(byteValue: Byte): String {
        // Negative bytes print as unsigned and the output is always two characters, so -1 gives
        // "ff" and 10 gives "0a".
        return String.format("%02x", byteValue)
    }
}
