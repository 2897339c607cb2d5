// Stand-in for Flutter's platform views (the engine is not served here): the registry keeps each
// factory by its view type, and the host creates a view through it as Flutter does when Dart
// builds an AndroidView.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View?

    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    val factories = HashMap<String, PlatformViewFactory>()

    /**
     * A repeated type replaces its factory here, while Flutter's registry keeps the first and
     * returns false.
     */
    fun registerViewFactory(viewType: String, factory: PlatformViewFactory) {
        factories[viewType] = factory
    }
}
