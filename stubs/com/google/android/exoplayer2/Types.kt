// Stand-in for ExoPlayer's value types (ExoPlayer is not served here). The types that the plugin
// only names stay empty; a MediaItem keeps its Uri and MIME type.
package com.google.android.exoplayer2

import android.net.Uri

class DeviceInfo

class MediaMetadata

class PlaybackParameters

class Timeline

class Tracks

/**
 * There is no error code here, unlike ExoPlayer's PlaybackException, which takes one and exposes
 * it.
 */
class PlaybackException(message: String?, cause: Throwable?) : Exception(message, cause)

class MediaItem private constructor(val uri: Uri?, val mimeType: String?) {
    class Builder {
        private var uri: Uri? = null
        private var mimeType: String? = null

        fun setUri(uri: String?) = apply { this.uri = uri?.let(Uri::parse) }

        fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }

        fun build() = MediaItem(uri, mimeType)
    }

    companion object {
        fun fromUri(uri: Uri) = MediaItem(uri, null)

        fun fromUri(uri: String) = fromUri(Uri.parse(uri))
    }
}
