/*
 * Tests RtmpPlayerView through FlutterHost. A test registers a stream of a given length, opens it
 * with setDataSource, and then checks the Robolectric media player shadow, the method replies and
 * the state maps sent on the event channel. Every test builds its own host, because the shadow
 * player and its events belong to that one view.
 */
package com.obvadex.rtmp_player.rtmp_player

import android.view.TextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RtmpPlayerViewTest {
    private val url = "https://example.com/clip.mp4"

    /**
     * The stream must be registered before setDataSource. Extra arguments such as isLoop go
     * straight into that call.
     */
    private fun playing(lengthMs: Int = 10000, vararg arguments: Pair<String, Any?>): FlutterHost {
        FlutterHost.registerStream(url, lengthMs)
        return FlutterHost().apply { call("setDataSource", "playUrl" to url, *arguments) }
    }

    @Test
    fun attachingRegistersAFactoryWhoseViewShowsATextureView() {
        assertTrue(FlutterHost().view.getView() is TextureView)
    }

    @Test
    fun setDataSourcePlaysTheStreamAndStartsByItself() {
        // No run is needed here. A preparation delay of 0 and the idle inside call are enough for
        // prepare and start to finish.
        val player = playing().mediaPlayer!!
        assertEquals(DataSource.toDataSource(url), player.dataSource)
        assertTrue(player.isReallyPlaying)
    }

    @Test
    fun playPauseSeekToAndStopActOnPlayback() {
        val host = playing()
        val player = host.mediaPlayer!!
        host.call("pause")
        assertFalse(player.isReallyPlaying)
        host.call("seekTo", "msec" to 4000)
        // currentPositionRaw is the position set by the seek, read without letting playback time
        // pass.
        assertEquals(4000, player.currentPositionRaw)
        host.call("play")
        assertTrue(player.isReallyPlaying)
        host.call("stop")
        assertEquals(State.IDLE, player.state)
    }

    @Test
    fun gettersReplyWithTheStreamsValues() {
        val host = playing()
        host.run(2500)
        assertEquals(10000L, host.call("getDuration"))
        // Playback starts at 0, so 2500 ms of clock time gives position 2500.
        assertEquals(2500L, host.call("getCurrentPosition"))
        assertEquals(true, host.call("isPlaying"))
    }

    @Test
    fun eventChannelGetsTheStateMaps() {
        val host = playing()
        assertEquals(listOf("buffering", "ready", "ready2", "playing"), host.states())
        // The third event, ready2, carries the position and the length under the key "Duration".
        assertEquals(mapOf("state" to "ready2", "currentPosition" to 0L, "Duration" to 10000L), host.events[2])
        host.call("pause")
        assertEquals("pause", host.states().last())
        host.call("play")
        // Playing resumes near 0, so 10000 ms reaches the end of the 10000 ms stream.
        host.run(10000)
        assertEquals("end", host.states().last())
    }

    @Test
    fun disposeStopsAndReleasesThePlayerAndUnregistersTheMethodHandler() {
        val host = playing()
        host.view.dispose()
        assertEquals("idle", host.states().last())
        // In Robolectric, END is the state of a released MediaPlayer.
        assertEquals(State.END, host.mediaPlayer!!.state)
        assertTrue(host.messenger.methodHandlers.isEmpty())
        assertNull(host.view.getView())
    }

    @Test
    fun rtmpUrlsOpenAsGivenAndOtherUrlsAsHttps() {
        // Only the address in the second column is registered. Each case therefore plays only if
        // rtmps is opened unchanged and http is rewritten to https.
        for ((playUrl, opened) in listOf(
            "rtmps://example.com/live/key" to "rtmps://example.com/live/key",
            "http://example.com/live.m3u8" to "https://example.com/live.m3u8",
            "http://example.com/clip.mp4" to "https://example.com/clip.mp4"
        )) {
            FlutterHost.registerStream(opened, 10000)
            val host = FlutterHost()
            host.call("setDataSource", "playUrl" to playUrl)
            assertEquals(playUrl, DataSource.toDataSource(opened), host.mediaPlayer!!.dataSource)
            assertEquals(playUrl, "playing", host.states().last())
        }
    }

    @Test
    fun isLoopTruePlaysAgainWhileFalseOrMissingEnds() {
        for (isLoop in listOf(true, false, null)) {
            val host = playing(10000, "isLoop" to isLoop)
            // 12000 ms passes the 10000 ms end once. With looping the stream restarts instead of
            // ending.
            host.run(12000)
            // A missing isLoop is expected to behave like false.
            assertEquals("isLoop $isLoop", isLoop == true, "end" !in host.states())
            assertEquals("isLoop $isLoop", isLoop == true, host.call("isPlaying"))
        }
    }

    @Test
    fun seekToWithoutMsecGoesToTheStart() {
        val host = playing()
        host.run(3000)
        host.call("seekTo")
        assertEquals(0L, host.call("getCurrentPosition"))
    }

    @Test
    fun setDataSourceWithoutPlayUrlEnds() {
        val host = FlutterHost()
        host.call("setDataSource")
        // Without a playUrl, no buffering is expected, only end.
        assertEquals(listOf("end"), host.states())
    }

    @Test
    fun aStreamTheDeviceCannotOpenSendsError() {
        val host = FlutterHost()
        host.call("setDataSource", "playUrl" to url)
        // Nothing is registered for url, so opening it fails, and the expected states are
        // buffering, then error, then idle.
        assertEquals(listOf("buffering", "error", "idle"), host.states())
    }

    @Test
    fun aLiveStreamSendsNoDurationMap() {
        // A length of -1 gives no usable duration, so no Duration map is sent and getDuration
        // replies Long.MIN_VALUE + 1.
        val host = playing(-1)
        assertTrue(host.events.none { "Duration" in it })
        assertEquals(Long.MIN_VALUE + 1, host.call("getDuration"))
    }

    @Test
    fun ready2CarriesTheVideoSizeOnceAWidthIsKnown() {
        FlutterHost.registerStream(url, 10000)
        val host = FlutterHost()
        // The size is written into the shadow before preparing, so the prepared listener reads 640
        // by 360.
        ReflectionHelpers.setField(host.mediaPlayer, "videoWidth", 640)
        ReflectionHelpers.setField(host.mediaPlayer, "videoHeight", 360)
        host.call("setDataSource", "playUrl" to url)
        assertEquals(mapOf("state" to "ready2", "videoWidth" to 640, "videoHeight" to 360), host.events[2])
    }
}
