// Stand-in for ExoPlayer's Player interface (ExoPlayer is not served here): its states, repeat
// modes and the listener callbacks the plugin overrides, each empty by default.
package com.google.android.exoplayer2

import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.video.VideoSize

interface Player {
    val videoSize: VideoSize
    val duration: Long
    val currentPosition: Long
    val isPlaying: Boolean

    fun getPlaybackState(): Int

    /**
     * Empty here; ExoPlayer's Events holds the set of changes and answers contains and
     * containsAny.
     */
    class Events

    class Commands

    class PositionInfo

    interface Listener {
        fun onEvents(player: Player, events: Events) {}
        fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}
        fun onAvailableCommandsChanged(availableCommands: Commands) {}
        fun onCues(cueGroup: CueGroup) {}
        fun onCues(cues: MutableList<Cue>) {}
        fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
        fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
        fun onIsLoadingChanged(isLoading: Boolean) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onLoadingChanged(isLoading: Boolean) {}
        fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
        fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
        fun onMetadata(metadata: Metadata) {}
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
        fun onPlayerError(error: PlaybackException) {}
        fun onPlayerErrorChanged(error: PlaybackException?) {}
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
        fun onPositionDiscontinuity(reason: Int) {}
        fun onPositionDiscontinuity(oldPosition: PositionInfo, newPosition: PositionInfo, reason: Int) {}
        fun onRenderedFirstFrame() {}
        fun onRepeatModeChanged(repeatMode: Int) {}
        fun onSeekProcessed() {}
        fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
        fun onSurfaceSizeChanged(width: Int, height: Int) {}
        fun onTimelineChanged(timeline: Timeline, reason: Int) {}
        fun onTracksChanged(tracks: Tracks) {}
        fun onVideoSizeChanged(videoSize: VideoSize) {}
        fun onVolumeChanged(volume: Float) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val REPEAT_MODE_OFF = 0
        const val REPEAT_MODE_ONE = 1
    }
}
