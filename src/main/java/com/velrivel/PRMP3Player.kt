package com.velrivel

import android.media.MediaPlayer

/**
 * Plays one piece of music from the app's assets at a time, looping.
 */
class PRMP3Player {
    var mPlayer: MediaPlayer? = null
    var mVolume = 1.0f

    fun initialize() {
        mVolume = 1.0f
    }

    fun release() {
        mPlayer?.release()
        mPlayer = null
    }

    // Replaces what played before; an empty name only stops it.
    fun play(name: String) {
        release()
        if (name.isEmpty()) return
        try {
            val player = MediaPlayer()
            mPlayer = player
            VelriVel.getInstance().getMainActivity().assets.openFd(name).use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            player.isLooping = true
            player.setVolume(mVolume, mVolume)
            player.prepare()
            player.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setVolume(v: Float) {
        mVolume = v
        mPlayer?.setVolume(v, v)
    }

    companion object {
        // 单例
        val mInstance = PRMP3Player()

        @JvmStatic
        fun getInstance(): PRMP3Player {
            return mInstance
        }
    }
}
