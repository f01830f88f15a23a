/*
 * Joins kotlinx.serialization.internal.e_2 to the real library: the code calls the nullable-serializer
 * constructor by a minifier's name (gaps.md §1b); this hands on to the public `nullable` extension.
 */
package kotlinx.serialization.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

fun <T : Any> e_2(serializer: KSerializer<T>): KSerializer<T?> = serializer.nullable
