/* Stands in for de.innosystec.unrar.rarfile.FileHeader (see ../Archive.kt): junrar's entry header. */
package de.innosystec.unrar.rarfile

typealias FileHeader = com.github.junrar.rarfile.FileHeader
