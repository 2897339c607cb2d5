// Stand-in for ExoPlayer's subtitle cues, which the plugin only names.
package com.google.android.exoplayer2.text

/**
 * Empty, unlike ExoPlayer's Cue, which holds text and layout.
 */
class Cue

class CueGroup
