/*
 * Hosts an ExoPlayer inside a Flutter platform view, rendering video into a TextureView and
 * passing control and state between Dart and the player. The init block builds the view, the
 * player and two channels for this view. Dart calls arrive through onMethodCall, which picks a
 * source by the URL's shape and drives playback. PlayStatusListener turns player callbacks into
 * small state maps pushed through the event sink. That sink exists only while Dart listens on the
 * event channel, so events sent before a listen or after a cancel are dropped. dispose detaches
 * and releases everything, after which the query calls return their defaults.
 */
package com.obvadex.rtmp_player.rtmp_player

import android.content.Context
import android.net.Uri
import android.view.TextureView
import android.view.View

import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoSize

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * Built once per platform view; viewId is folded into both channel names so each view gets its own
 * pair.
 */
class RtmpPlayerView(context: Context, private val binaryMessenger: BinaryMessenger, viewId: Int) :
    PlatformView, MethodChannel.MethodCallHandler {
    private var exoPlayer: ExoPlayer? = null
    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null
    /**
     * Becomes true on the first change of playWhenReady to true and is never reset; dispose checks
     * it before calling stop.
     */
    private var isInitialized = false
    /**
     * Set by onListen and cleared by onCancel; every send is a null-safe call, so state changes
     * made while nobody listens are lost.
     */
    private var eventSink: EventChannel.EventSink?=null
    private var mTextureView : TextureView?=null
    /**
     * Held as a single instance so dispose removes exactly the listener that init added.
     */
    private val mPlayStatusListener=PlayStatusListener()
    /**
     * Returns null once dispose has run.
     */
    override fun getView(): View? {
        return mTextureView
    }

    override fun dispose() {
        // With no braces, only stop depends on isInitialized; the clearing and release steps below
        // always run.
        if(isInitialized)
        exoPlayer?.stop()
        // Must run before mTextureView is nulled, because the player clears its texture view only
        // when passed the one it currently holds.
        exoPlayer?.clearVideoTextureView(mTextureView)
        mTextureView=null
        exoPlayer?.removeListener(mPlayStatusListener)
        // A released player cannot be reused, so the reference is dropped straight after.
        exoPlayer?.release()
        exoPlayer=null
        // Unhooking the handlers stops later Dart calls and listens from reaching this disposed
        // view.
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)

    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "setDataSource" -> {
                val playUrl = methodCall.argument<String>("playUrl")
                // A missing isLoop is treated like false; REPEAT_MODE_ONE replays the current item
                // each time it ends.
                val isLoop=methodCall.argument<Boolean>("isLoop")
                if(isLoop==null){
                    exoPlayer?.repeatMode = Player.REPEAT_MODE_OFF
                }else{
                    if(isLoop){
                        exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
                    }else{
                        exoPlayer?.repeatMode = Player.REPEAT_MODE_OFF
                    }
                }

                when {
                    // Branch order matters: any URL starting with rtmp, including rtmps, comes
                    // here even if it ends in .m3u8, and the RTMP data source is wrapped in a
                    // progressive source.
                    playUrl != null && playUrl.startsWith("rtmp") -> {
                        val videoSource: MediaSource = ProgressiveMediaSource.Factory( RtmpDataSource.Factory())
                            .createMediaSource(MediaItem.fromUri(Uri.parse(playUrl)))
                        exoPlayer?.setMediaSource(videoSource)
                    }
                    // Only an exact .m3u8 suffix selects HLS; a URL with a query string after
                    // .m3u8 falls to the generic branch, which sets no MIME type.
                    playUrl != null && playUrl.endsWith(".m3u8") -> {
                        // Upgrade plain http addresses to https
                        var url = playUrl
                        if (!playUrl.startsWith("https")) {
                            url = playUrl.replaceFirst(Regex("^http:"), "https:")
                        }
                        val mediaItemBuilder = MediaItem.Builder()
                        mediaItemBuilder.setUri(url)
                        mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8)
                        exoPlayer?.setMediaItem(mediaItemBuilder.build())
                    }
                    // A null playUrl matches no branch, so the player keeps whatever media it had
                    // and prepare below still runs.
                    playUrl != null -> {
                        var url = playUrl
                        if (!playUrl.startsWith("https")) {
                            url = playUrl.replaceFirst(Regex("^http:"), "https:")
                        }

                        exoPlayer?.setMediaItem(MediaItem.fromUri(url))
                    }
                }
                // Set before prepare so playback starts once the source reaches READY; if the
                // value changes from false, onPlayWhenReadyChanged also sets isInitialized.
                exoPlayer?.playWhenReady=true
                exoPlayer?.prepare()
            }
            "getDuration" -> if (exoPlayer == null) {
                result.success(0)
            } else {
                // Reported in milliseconds; while the duration is unknown, ExoPlayer returns its
                // unset constant rather than 0.
                result.success(exoPlayer!!.duration)
            }
            "getCurrentPosition" -> if (exoPlayer == null) {
                result.success(0)
            } else {
                result.success(exoPlayer!!.currentPosition)
            }
            "seekTo"->{
                // msec arrives as an Int and is widened to Long, so 90000 seeks to 1.5 minutes; a
                // missing value seeks to the start.
                val msec = methodCall.argument<Int>("msec")
                if(msec==null){
                    exoPlayer?.seekTo(0)
                }else{
                    exoPlayer?.seekTo(msec.toLong())
                }

            }
            "play"->{
                exoPlayer?.playWhenReady = true
            }
            "pause" -> {
                exoPlayer?.playWhenReady = false
            }
            "stop" -> exoPlayer?.stop()
            "isPlaying" -> if (exoPlayer == null) {
                result.success(false)
            } else {
                result.success(exoPlayer!!.isPlaying)
            }
            else -> {}
        }
    }

    /**
     * Declared inner so its callbacks can reach the outer eventSink and isInitialized.
     */
    inner class PlayStatusListener : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            super.onEvents(player, events)
            // onEvents fires for every batch of changes, so while the player is READY these maps
            // can be sent many times, such as on each seek or play/pause toggle.
            when(player.getPlaybackState()){
                Player.STATE_READY->{

                    // A width of 0 means no video size is known yet, as for audio-only streams or
                    // before the video format is read.
                    if(player.videoSize.width!=0){
                        val map = HashMap<String, Any>()
                        map["state"] = "ready2"
                        map["videoWidth"]=player.videoSize.width
                        map["videoHeight"] = player.videoSize.height
                        eventSink?.success(map)
                    }

                    // Unknown durations are not positive, so this map goes out only for sources
                    // with a known length; the key is Duration with a capital D.
                    if (player.duration > 0) {
                        val map = HashMap<String, Any>()
                        map["state"] = "ready2"
                        map["currentPosition"] = player.currentPosition
                        map["Duration"] = player.duration
                        eventSink?.success(map)
                    }

                    // While READY, isPlaying is false when playWhenReady is false or playback is
                    // suppressed, and both cases are reported as pause.
                    if(player.isPlaying){
                        val map = HashMap<String, Any>()
                        map["state"] = "playing"
                        eventSink?.success(map)
                    }else{
                        val map = HashMap<String, Any>()
                        map["state"] = "pause"
                        eventSink?.success(map)
                    }
                }
            }
        }

        /**
         * This override and the others that only call super keep the interface defaults and send
         * nothing to Dart.
         */
        override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
            super.onAudioAttributesChanged(audioAttributes)
        }

        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
            super.onAvailableCommandsChanged(availableCommands)
        }

        override fun onCues(cueGroup: CueGroup) {
            super.onCues(cueGroup)
        }

        override fun onCues(cues: MutableList<Cue>) {
            super.onCues(cues)
        }

        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
            super.onDeviceInfoChanged(deviceInfo)
        }

        override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
            super.onDeviceVolumeChanged(volume, muted)
        }


        override fun onIsLoadingChanged(isLoading: Boolean) {
            super.onIsLoadingChanged(isLoading)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            super.onLoadingChanged(isLoading)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            super.onMediaItemTransition(mediaItem, reason)
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            super.onMediaMetadataChanged(mediaMetadata)
        }

        override fun onMetadata(metadata: Metadata) {
            super.onMetadata(metadata)
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            super.onPlaybackParametersChanged(playbackParameters)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            // Plain state names; READY here sends ready, distinct from the ready2 maps built in
            // onEvents.
            when (playbackState) {
                Player.STATE_IDLE -> {
                    val map = HashMap<String, Any>()
                    map["state"] = "idle"
                    eventSink?.success(map)
                }
                Player.STATE_BUFFERING -> {
                    val map = HashMap<String, Any>()
                    map["state"] = "buffering"
                    eventSink?.success(map)
                }
                Player.STATE_READY -> {

                    val map = HashMap<String, Any>()
                    map["state"] = "ready"
                    eventSink?.success(map)
                }
                Player.STATE_ENDED -> {
                    val map = HashMap<String, Any>()
                    map["state"] = "end"
                    eventSink?.success(map)
                }
            }
        }

        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
            super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            // Only the error state is sent; the exception's code and message are not forwarded.
            val map = HashMap<String, Any>()
            map["state"] = "error"
            eventSink?.success(map)
        }

        override fun onPlayerErrorChanged(error: PlaybackException?) {
            super.onPlayerErrorChanged(error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            // Only a change to true sets the flag; a later pause does not clear it.
            if(playWhenReady){
                isInitialized=true
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            super.onPositionDiscontinuity(reason)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            super.onRepeatModeChanged(repeatMode)
        }

        override fun onSeekProcessed() {
            super.onSeekProcessed()
        }

        override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
            super.onSkipSilenceEnabledChanged(skipSilenceEnabled)
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {
            super.onSurfaceSizeChanged(width, height)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            super.onTimelineChanged(timeline, reason)
        }

        override fun onTracksChanged(tracks: Tracks) {
            super.onTracksChanged(tracks)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)

        }

        override fun onVolumeChanged(volume: Float) {
            super.onVolumeChanged(volume)
        }
    }

    init {

        // The texture view is created before the player so setVideoTextureView has a surface to
        // render into; getView hands this same view to Flutter.
        mTextureView=TextureView(context)
        exoPlayer=ExoPlayer.Builder(context).build()
        exoPlayer?.setVideoTextureView(mTextureView)
        // For viewId 5 the method channel is "com.obvadex.rtmp_player.FlutterView_5".
        methodChannel = MethodChannel(binaryMessenger, "com.obvadex.rtmp_player.FlutterView_$viewId")
        methodChannel!!.setMethodCallHandler(this)
        exoPlayer?.addListener(mPlayStatusListener)
        // The event channel name puts a literal 2 before viewId, so viewId 5 yields
        // com.obvadex.rtmp_player.FlutterView_25.
        eventChannel = EventChannel(
            binaryMessenger,
            "com.obvadex.rtmp_player.FlutterView_2$viewId"
        )
        eventChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        })
    }
}
