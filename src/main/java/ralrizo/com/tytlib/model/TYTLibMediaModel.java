/*
 * Wraps one MediaPlayer for a sound taken either from a raw resource id or from an asset path. The
 * constructor used decides which source init loads. init builds the player, sets looping, and
 * leaves it paused. start, pause, seekTo and destroy do nothing until init has built a player and
 * after destroy has released it.
 */
package ralrizo.com.tytlib.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class TYTLibMediaModel
{
    public enum TYTLIB_MEDIA_TYPE
    {
        ACTION,
        BACKGROUND
    }

    public enum TYTLIB_MEDIA_ACTION
    {
        PLAY,
        PAUSE,
        RESTART
    }

    private int source;

    private String assetsSource;

    private boolean loop;

    private TYTLIB_MEDIA_TYPE type;

    private MediaPlayer player = null;

    private boolean isAssetsFile = false;

    public TYTLibMediaModel(int loadSource, boolean loadLoop, TYTLIB_MEDIA_TYPE loadType)
    {
        isAssetsFile = false;
        setSource(loadSource);
        setLoop(loadLoop);
        setType(loadType);
    }

    public TYTLibMediaModel(String loadSource, boolean loadLoop, TYTLIB_MEDIA_TYPE loadType)
    {
        // This flag alone selects the asset branch in init; source and assetsSource are never both
        // used.
        isAssetsFile = true;
        setAssetsSource(loadSource);
        setLoop(loadLoop);
        setType(loadType);
    }

    /**
     * Any failure during setup releases the player and leaves it null, and every other method then
     * does nothing instead of throwing.
     */
    public void init(Context context)
    {
        try
        {
            if(isAssetsFile)
            {
                // Only the asset branch checks for an existing player, so calling init again here
                // keeps the current one.
                if(player == null)
                {
                    player = new MediaPlayer();
                    AssetFileDescriptor descriptor = context.getAssets().openFd(getAssetsSource());
                    try
                    {
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    }
                    finally
                    {
                        // The descriptor can be closed once setDataSource has taken it, before
                        // prepare, and is closed when it fails too.
                        descriptor.close();
                    }
                    // MediaPlayer.create() returns an already prepared player, so only prepare here
                    player.prepare();
                }
            }
            else
            {
                // MediaPlayer.create returns null when loading fails, which the null check below
                // handles.
                player = MediaPlayer.create(context, getSource());
            }


            if(player != null)
            {
                player.setLooping(isLoop());
                // Starting and then pausing right away leaves the player paused, the state from
                // which a later start() resumes.
                player.start();
                player.pause();
            }
        }
        catch (Exception e)
        {
            if(player != null)
            {
                player.release();
            }
            player = null;
        }
    }

    public void pause()
    {
        if(player != null && player.isPlaying())
        {
            player.pause();
        }
    }

    public void start()
    {
        // If the sound is already playing, a non-looping one is paused and rewound so it plays
        // again from the beginning, while a looping one resumes from where it was.
        if(player != null)
        {
            if(player.isPlaying())
            {
                pause();
                if(!loop)
                {
                    player.seekTo(0);
                }
            }

            player.start();
        }
    }

    public void destroy()
    {
        if(player != null)
        {
            if(player.isPlaying())
            {
                // stop is only needed while playing; release then frees the player and the null
                // marks the model as unusable until init runs again.
                player.stop();
            }
            player.release();
            player = null;
        }
    }


    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getAssetsSource() {
        return assetsSource;
    }

    public void setAssetsSource(String assetsSource) {
        this.assetsSource = assetsSource;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setType(TYTLIB_MEDIA_TYPE type) {
        this.type = type;
    }

    public TYTLIB_MEDIA_TYPE getType() {
        return type;
    }

    public void seekTo(int position)
    {
        if(player != null)
        {
            player.seekTo(position);
        }
    }

}
