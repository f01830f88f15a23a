package accessibility.selector

import com.oplus.filemanager.simulateclick.engine.value.ScreenDisplayFlag

typealias ScreenDisplay = ScreenDisplayFlag
