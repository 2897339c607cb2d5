/*
 * Registers a Flutter platform view factory so Dart code can embed the native video view, handing
 * the factory the engine's binary messenger.
 */
package com.obvadex.rtmp_player.rtmp_player

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class RtmpPlayerPlugin: FlutterPlugin {

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val messenger: BinaryMessenger = flutterPluginBinding.getBinaryMessenger()
    // This id must match the viewType string that the Dart side requests.
    flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("rtmp_player/video_player_view", RtmpPlayerViewFactory(messenger))
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }
}
