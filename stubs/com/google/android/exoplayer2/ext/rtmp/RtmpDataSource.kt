// Stand-in for ExoPlayer's RTMP extension, which is not served here: the player stand-in's
// MediaPlayer opens the rtmp:// address itself.
package com.google.android.exoplayer2.ext.rtmp

/**
 * Reads nothing, unlike ExoPlayer's RtmpDataSource, which pulls the RTMP stream itself.
 */
class RtmpDataSource {
    class Factory
}
