// Stand-in for ijkplayer's player interface (tv.danmaku.ijk, not served here and native; a player).
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
