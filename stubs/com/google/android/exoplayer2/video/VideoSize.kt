// Stand-in for ExoPlayer's VideoSize: 0 while the size is unknown.
package com.google.android.exoplayer2.video

class VideoSize(val width: Int, val height: Int)
