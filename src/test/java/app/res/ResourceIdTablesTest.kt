package app.res

import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Modifier

/**
 * The holder classes keep resource ids as number literals; each must still name the resource of
 * the same name and type in the linked resources.
 */
@RunWith(RobolectricTestRunner::class)
class ResourceIdTablesTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val holders = mapOf(
        StringIds::class.java to "string",
        DimenResources::class.java to "dimen",
        ColorResources::class.java to "color",
        DrawableResources::class.java to "drawable",
        LayoutIds::class.java to "layout",
        MenuIds::class.java to "menu",
        StyleIds::class.java to "style",
        ViewIds::class.java to "id",
        app.resources.LayoutIds::class.java to "layout",
        app.resources.MenuIds::class.java to "menu",
        app.resources.StyleIds::class.java to "style",
        app.resources.ViewIds::class.java to "id",
        app.resources3.Attr::class.java to "attr",
        app.resources3.Bool::class.java to "bool",
        app.resources3.Dimen::class.java to "dimen",
        app.resources3.Drawable2::class.java to "drawable",
        app.resources2.ColorRes::class.java to "color",
        app.resources2.DimenRes::class.java to "dimen",
    )

    @Test
    fun everyLiteralIdNamesItsResource() {
        val resources = RuntimeEnvironment.getApplication().resources
        val wrong = mutableListOf<String>()
        for ((holder, type) in holders) {
            for (field in holder.declaredFields) {
                if (!Modifier.isStatic(field.modifiers) || field.type != Int::class.javaPrimitiveType) continue
                val id = field.getInt(null)
                // R field names stand for resource names with '.' written as '_'.
                val name = runCatching { resources.getResourceEntryName(id) }.getOrNull()?.replace('.', '_')
                val actualType = runCatching { resources.getResourceTypeName(id) }.getOrNull()
                if (name != field.name || actualType != type) {
                    wrong += "${holder.name}.${field.name}=0x${Integer.toHexString(id)} -> $actualType/$name"
                }
            }
        }
        assertEquals(wrong.joinToString("\n"), 0, wrong.size)
    }
}
