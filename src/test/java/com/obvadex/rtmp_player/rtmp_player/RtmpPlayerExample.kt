/*
 * Plays one scripted session against view 0 and prints each reply and event instead of asserting.
 * The defaults come from system properties. The registered streamUri has to be the address the
 * plugin really opens, which for the http playUrl default is its https form.
 */
package com.obvadex.rtmp_player.rtmp_player

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Plays the plugin as a Flutter app would: the host creates view 0, the device has one stream,
 * and Dart drives the view over its method channel while every event map is printed.
 * Run: mvn -q test -Dtest=RtmpPlayerExample [-DplayUrl=... -DisLoop=... -DstreamUri=... -DstreamLengthMs=...]
 */
@RunWith(RobolectricTestRunner::class)
class RtmpPlayerExample {
    @Test
    fun run() {
        val playUrl = System.getProperty("playUrl", "http://example.com/live/stream.m3u8")
        val isLoop = System.getProperty("isLoop", "false").toBoolean()
        val streamUri = System.getProperty("streamUri", "https://example.com/live/stream.m3u8")
        val lengthMs = System.getProperty("streamLengthMs", "10000").toInt()
        val host = FlutterHost { println("event: $it") }
        FlutterHost.registerStream(streamUri, lengthMs)
        println("device: $streamUri, $lengthMs ms; Dart: setDataSource $playUrl, isLoop $isLoop")

        fun call(method: String, vararg arguments: Pair<String, Any?>) {
            val reply = host.call(method, *arguments)
            println("$method${arguments.toMap()} -> $reply")
            // Each call is followed by one second of playback, so position and events move between
            // calls.
            host.run(1000)
        }
        call("setDataSource", "playUrl" to playUrl, "isLoop" to isLoop)
        call("getDuration")
        call("getCurrentPosition")
        call("isPlaying")
        call("pause")
        call("isPlaying")
        // This seeks to half the stream, 5000 ms with the default length of 10000.
        call("seekTo", "msec" to lengthMs / 2)
        call("getCurrentPosition")
        call("play")
        // Running the full length after play lets a stream that does not loop reach its end before
        // isPlaying is asked.
        host.run(lengthMs.toLong())
        call("isPlaying")
        call("stop")
        host.view.dispose()
        println("after dispose, getView() -> ${host.view.getView()}")
    }
}
