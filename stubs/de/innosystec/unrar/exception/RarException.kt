/* Stands in for de.innosystec.unrar.exception.RarException (see ../Archive.kt): junrar's exception. */
package de.innosystec.unrar.exception

typealias RarException = com.github.junrar.exception.RarException
