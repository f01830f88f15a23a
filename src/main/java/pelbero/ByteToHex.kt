package pelbero

// Formats a byte as two lowercase hex digits
val byteToHex: (Byte) -> String = { byte ->
    ("%02x").format(byte)
}
