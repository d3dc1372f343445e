/*
 * Manages one ExoPlayer instance, used either for HLS background music (setup) or for media shown
 * in a PlayerView (play). Each successful setup or play releases the previous player before
 * storing the new one, so only one player is live at a time. Volume is the alarm stream's current
 * level divided by its maximum. start and stop act on whichever player is current and do nothing
 * before the first setup or play.
 */
package jp.co.norratro.furari.system

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import jp.co.norratro.furari.R

class MusicPlayer {

    //プレイヤー
    private var simplePlayer: SimpleExoPlayer? = null

    //再開処理
    fun start() = simplePlayer?.play()

    //停止処理
    fun stop() = simplePlayer?.stop()

    //BGM処理
    fun setup(context: Context?, url: String) {

        //Contextの判定 nullならreturn
        if (context == null) {
            return
        }

        //urlが空なら処理を終了する
        if (url.isEmpty()) {
            return
        }

        // In silent or vibrate ringer mode, volume is null and setup returns without building a
        // player, leaving any earlier player in place.
        val vol = volume(context)
        vol?.let { v ->

            val p = SimpleExoPlayer.Builder(context).build()

            //音量の設定
            p.volume = gain(context, v)
            println("music☆${context.getString(R.string.url_lead) + url}")

            p.setMediaSource(bgm(context, context.getString(R.string.url_lead) + url))
            // The player is prepared but not started; start() begins playback.
            p.prepare()

            // Any earlier player assigned here is released and replaced.
            simplePlayer?.release()
            simplePlayer = p
            listener()
        }
    }

    //マナーモード設定 ボリューム指定の変更
    private fun volume(context: Context): Int? {

        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        when (am?.ringerMode) {

            // If AudioManager is unavailable, ringerMode is null, the else branch runs and the
            // level defaults to 5.
            AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE -> return null
            else -> return am?.getStreamVolume(AudioManager.STREAM_ALARM) ?: 5
        }
    }

    private fun gain(context: Context, v: Int): Float {
        val max = (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
            ?.getStreamMaxVolume(AudioManager.STREAM_ALARM) ?: 0
        // Example: level 5 with an alarm maximum of 7 gives about 0.714. A maximum of 0 falls back
        // to full volume 1f.
        return if (max > 0) (v.toFloat() / max).coerceIn(0f, 1f) else 1f
    }

    //BGM処理
    private fun bgm(context: Context, musicUrl: String): HlsMediaSource {

        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.getString(R.string.app_name))
        )
        // Wraps the URL as an HLS source, so the music URL must point to an HLS playlist.
        return HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(Uri.parse(musicUrl)))
    }

    //リスナー
    private fun listener() {

        simplePlayer?.addListener(object : Player.Listener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        })
    }


    /**
     * Unlike setup, play still builds a player in silent or vibrate mode and then leaves its
     * volume at the player default.
     */
    fun play(view: PlayerView, url: String, musicOnllyFlag: Boolean = false) {

        println("video☆${view.context.getString(R.string.url_lead) + url}")

        //urlが空なら処理を終了する
        if (url.isEmpty()) {
            return
        }

        //ボリューム調整
        val vol = volume(view.context)

        val p = SimpleExoPlayer.Builder(view.context).build()
        if (vol != null) {

            p.volume = gain(view.context, vol)
        }

        //ビデオプレイヤー
        p.setMediaItem(MediaItem.fromUri(view.context.getString(R.string.url_lead) + url))
        // The media is prepared but not started here.
        p.prepare()

        simplePlayer?.release()
        simplePlayer = p
        // A controller timeout of 0 (music only) keeps the controls from auto-hiding; otherwise
        // they hide after 1000 ms.
        view.setPlayer(p)

        //コントローラーの表示時間を設定する
        view.controllerShowTimeoutMs = if (musicOnllyFlag) 0 else 1000
    }
}
