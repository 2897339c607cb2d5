// Stand-in for ExoPlayer's Metadata, which the plugin only names.
package com.google.android.exoplayer2.metadata

/**
 * Empty, unlike ExoPlayer's Metadata, which holds entries.
 */
class Metadata
