/*
 * Process-wide holder of the shared player. getOrCreate builds it lazily and releaseInstance tears
 * it down; close also calls releaseInstance.
 */
package com.calletro.quickbrickplayerplugin.playerexo

import androidx.lifecycle.MutableLiveData
import app.exoplayer.ExoPlayerHolder
import com.calletro.quickbrickplayerplugin.api.IPlayer

/**
 * Singleton holding the shared player state.
 */
class PlayerViewModel : ExoPlayerHolder() {
    companion object {
        private var instance: PlayerViewModel? = null

        @JvmStatic
        @Synchronized
        fun getOrCreate(): PlayerViewModel {
            if (instance == null) {
                instance = PlayerViewModel()
            }
            return instance!!
        }

        @Synchronized
        fun releaseInstance() {
            // Clears the live data before releasing the player, so observers such as PlayerService
            // see null first. Dropping the instance makes the next getOrCreate build a fresh one.
            val instance = instance
            val player = instance?.playerLiveData?.value
            instance?.playerLiveData?.value = null
            player?.release()
            this.instance = null
        }
    }

    val playerLiveData = MutableLiveData<IPlayer?>()

    override fun close() {
        super.close()

        releaseInstance()
    }
}
