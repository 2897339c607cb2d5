// Stand-in for ExoPlayer's AudioAttributes, which the plugin only names.
package com.google.android.exoplayer2.audio

/**
 * Empty, unlike ExoPlayer's AudioAttributes, which holds usage and content type.
 */
class AudioAttributes
