package scratch

import com.oplus.filemanager.KoinModuleRegistry
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KoinGapsScratch {
    @After fun t() { stopKoin() }
    @Test fun list() {
        val koin = GlobalContext.get()
        val out = StringBuilder()
        File("/tmp/inject-types.txt").readLines().forEach { n ->
            val c = runCatching { Class.forName(n) }.getOrNull()
            if (c == null) { out.append("NOCLASS $n\n"); return@forEach }
            val r = runCatching { koin.get<Any>(c.kotlin, null) }
            out.append(if (r.isSuccess) "OK $n -> ${r.getOrNull()?.javaClass?.name}\n" else "UNBOUND $n\n")
        }
        KoinModuleRegistry.getModules().flatMap { it.mappings.values }.forEach {
            val d = it.beanDefinition
            out.append("BOUND ${d.primaryType.qualifiedName} ${d.secondaryTypes.map { s -> s.qualifiedName }}\n")
        }
        File("/tmp/koin-gaps.txt").writeText(out.toString())
    }
}
