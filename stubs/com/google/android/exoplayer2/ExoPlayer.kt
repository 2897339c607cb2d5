// Stand-in for ExoPlayer, which is not served here: a player is a renderer and isn't rebuilt.
// This keeps ExoPlayer's states and listener callbacks and hands playback on to Android's
// MediaPlayer; it draws nothing on the texture view. Each batch of changes ends with one
// onEvents, posted to the main looper as ExoPlayer does.
package com.google.android.exoplayer2

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.video.VideoSize

class ExoPlayer private constructor(private val context: Context) : Player {
    class Builder(private val context: Context) {
        fun build() = ExoPlayer(context)
    }

    private val mediaPlayer = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<Player.Listener>()
    private var mediaItem: MediaItem? = null
    private var textureView: TextureView? = null
    private var playbackState = Player.STATE_IDLE
    private var prepared = false
    private var eventsPending = false

    override var videoSize = VideoSize(0, 0)
        private set
    override val duration: Long
        get() = if (prepared && mediaPlayer.duration >= 0) mediaPlayer.duration.toLong() else Long.MIN_VALUE + 1
    override val currentPosition: Long
        get() = if (prepared) mediaPlayer.currentPosition.toLong() else 0
    override val isPlaying: Boolean
        get() = playbackState == Player.STATE_READY && playWhenReady

    var repeatMode = Player.REPEAT_MODE_OFF
    var playWhenReady = false
        set(value) {
            if (field == value) return
            field = value
            // onIsPlayingChanged is never sent, here or anywhere else, unlike ExoPlayer, which
            // sends it whenever isPlaying flips.
            if (playbackState == Player.STATE_READY) if (value) mediaPlayer.start() else mediaPlayer.pause()
            notifyListeners { it.onPlayWhenReadyChanged(value, 1) }
        }

    init {
        mediaPlayer.setOnPreparedListener {
            prepared = true
            // The size is only stored here. ExoPlayer also reports it through onVideoSizeChanged,
            // which is never called in this stub.
            videoSize = VideoSize(it.videoWidth, it.videoHeight)
            setPlaybackState(Player.STATE_READY)
            if (playWhenReady) it.start()
        }
        mediaPlayer.setOnCompletionListener {
            if (repeatMode == Player.REPEAT_MODE_ONE) {
                it.seekTo(0)
                it.start()
                notifyListeners {}
            } else {
                setPlaybackState(Player.STATE_ENDED)
            }
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            fail(PlaybackException("MediaPlayer error $what, $extra", null))
            true
        }
    }

    override fun getPlaybackState() = playbackState

    fun setMediaItem(mediaItem: MediaItem) {
        this.mediaItem = mediaItem
    }

    fun setMediaSource(mediaSource: MediaSource) = setMediaItem(mediaSource.mediaItem)

    fun prepare() {
        val uri = mediaItem?.uri ?: return setPlaybackState(Player.STATE_ENDED)
        mediaPlayer.reset()
        prepared = false
        videoSize = VideoSize(0, 0)
        setPlaybackState(Player.STATE_BUFFERING)
        try {
            mediaPlayer.setDataSource(context, uri)
        } catch (e: Exception) {
            return fail(PlaybackException(e.message, e))
        }
        mediaPlayer.prepareAsync()
    }

    fun seekTo(positionMs: Long) {
        // A seek before preparation is dropped here, whereas ExoPlayer keeps it as the start
        // position.
        if (prepared) mediaPlayer.seekTo(positionMs.toInt())
        notifyListeners {}
    }

    fun stop() {
        mediaPlayer.reset()
        prepared = false
        setPlaybackState(Player.STATE_IDLE)
    }

    fun release() {
        listeners.clear()
        mediaPlayer.release()
    }

    fun addListener(listener: Player.Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Player.Listener) {
        listeners.remove(listener)
    }

    fun setVideoTextureView(textureView: TextureView?) {
        // The view is only kept and nothing is drawn on it, unlike ExoPlayer, which renders the
        // video there.
        this.textureView = textureView
    }

    fun clearVideoTextureView(textureView: TextureView?) {
        if (this.textureView == textureView) this.textureView = null
    }

    private fun fail(error: PlaybackException) {
        prepared = false
        notifyListeners { it.onPlayerError(error) }
        setPlaybackState(Player.STATE_IDLE)
    }

    private fun setPlaybackState(state: Int) {
        if (playbackState == state) return
        playbackState = state
        notifyListeners { it.onPlaybackStateChanged(state) }
    }

    private fun notifyListeners(event: (Player.Listener) -> Unit) {
        listeners.toList().forEach(event)
        if (eventsPending) return
        eventsPending = true
        handler.post {
            eventsPending = false
            // These Events are empty, while ExoPlayer's list the changes made in the batch.
            listeners.toList().forEach { it.onEvents(this, Player.Events()) }
        }
    }
}
