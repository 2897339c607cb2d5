// Stand-in for ExoPlayer's MimeTypes: the one type the plugin names.
package com.google.android.exoplayer2.util

object MimeTypes {
    const val APPLICATION_M3U8 = "application/x-mpegURL"
}
