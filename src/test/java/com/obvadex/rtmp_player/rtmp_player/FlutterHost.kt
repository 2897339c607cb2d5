/*
 * Runs RtmpPlayerPlugin under Robolectric in place of the Flutter engine and Dart. The constructor
 * attaches the plugin, creates one view through its registered factory and listens on that view's
 * event channel, so every event goes into events and to onEvent. call invokes the view's method
 * handler and then idles the main looper, while run moves the looper clock on so timed playback
 * can happen.
 */
package com.obvadex.rtmp_player.rtmp_player

import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Plays the Flutter host and the Dart side under Robolectric: attaches the plugin, creates view
 * [viewId] through the factory it registers and listens on the view's event channel.
 */
class FlutterHost(val viewId: Int = 0, onEvent: (Map<*, *>) -> Unit = {}) {
    val messenger = BinaryMessenger()
    val registry = PlatformViewRegistry()
    val events = ArrayList<Map<*, *>>()
    var mediaPlayer: ShadowMediaPlayer? = null
    val view: PlatformView

    init {
        // This is set before the plugin attaches, so a MediaPlayer built while the view is created
        // is caught. Every new MediaPlayer overwrites the field, so it holds the latest shadow.
        ShadowMediaPlayer.setCreateListener { _, shadow -> mediaPlayer = shadow }
        RtmpPlayerPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger, registry))
        view = registry.factories.getValue("rtmp_player/video_player_view")
            .create(RuntimeEnvironment.getApplication(), viewId, null)
        // Both channel names end in viewId, but the event channel has _2 before it, so view 0
        // listens on ...FlutterView_20 and is called on ...FlutterView_0. getValue throws if the
        // plugin registered no handler under that name.
        messenger.streamHandlers.getValue("com.obvadex.rtmp_player.FlutterView_2$viewId").onListen(null) {
            events.add(it as Map<*, *>)
            onEvent(it)
        }
    }

    /** Calls [method] as Dart does, lets the main looper run what is due, and gives the reply. */
    fun call(method: String, vararg arguments: Pair<String, Any?>): Any? {
        var reply: Any? = null
        // reply stays null unless the handler calls success before this method returns.
        messenger.methodHandlers.getValue("com.obvadex.rtmp_player.FlutterView_$viewId")
            .onMethodCall(MethodCall(method, mapOf(*arguments))) { reply = it }
        // idle runs only the tasks that are due now, including the onEvents batches the player
        // posts; delayed work needs run.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /** Lets the main looper run for [ms] milliseconds, as the engine does on a phone. */
    fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // An event without a "state" key shows up here as null.
    fun states() = events.map { it["state"] }

    companion object {
        /** Lets the device play [uri] for [lengthMs] milliseconds. */
        fun registerStream(uri: String, lengthMs: Int) =
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), ShadowMediaPlayer.MediaInfo(lengthMs, 0))
    }
}
