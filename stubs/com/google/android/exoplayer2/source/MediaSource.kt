// Stand-in for ExoPlayer's media sources: a source holds the item it plays. Reading the stream
// (RTMP included) is left to the player stand-in's MediaPlayer.
package com.google.android.exoplayer2.source

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource

class MediaSource(val mediaItem: MediaItem)

class ProgressiveMediaSource {
    /**
     * dataSourceFactory goes unused here; ExoPlayer reads the stream through it.
     */
    class Factory(private val dataSourceFactory: RtmpDataSource.Factory) {
        fun createMediaSource(mediaItem: MediaItem) = MediaSource(mediaItem)
    }
}
