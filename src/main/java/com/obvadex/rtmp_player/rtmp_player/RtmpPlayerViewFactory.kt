package com.obvadex.rtmp_player.rtmp_player

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class RtmpPlayerViewFactory(private val binaryMessenger: BinaryMessenger) :
    PlatformViewFactory(
        StandardMessageCodec.INSTANCE
    ) {
    /**
     * The creation arguments in args are ignored, and a null context throws here.
     */
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return RtmpPlayerView(context!!, binaryMessenger, viewId)
    }
}
