// Stand-in for Flutter's FlutterPlugin (the engine is not served here): the host attaches a
// plugin with a binding that carries its messenger and platform-view registry.
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * This binding carries only the messenger and the registry; Flutter's also gives the
     * application context.
     */
    class FlutterPluginBinding(
        private val binaryMessenger: BinaryMessenger,
        private val platformViewRegistry: PlatformViewRegistry
    ) {
        fun getBinaryMessenger() = binaryMessenger

        fun getPlatformViewRegistry() = platformViewRegistry
    }
}
