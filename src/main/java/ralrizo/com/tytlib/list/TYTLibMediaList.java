/*
 * Keeps a caller-supplied list of media models and lets any code play, pause or restart one of
 * them by index, either directly or by sending a broadcast. The constructor runs init on every
 * model and registers one receiver. The static send helpers put an action name and an index into
 * an intent, and the receiver turns them back into startMedia, pauseMedia or restartMedia calls.
 * Start and restart only run when the model's type has sound enabled in shared preferences, which
 * is true by default. destroyAllList releases every player and unregisters the receiver, so it
 * must get the same context the constructor registered on.
 */
package ralrizo.com.tytlib.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;

import ralrizo.com.tytlib.activity.TYTLibActivity;
import ralrizo.com.tytlib.model.TYTLibMediaModel;
import ralrizo.com.tytlib.utils.TYTLibContants;
import ralrizo.com.tytlib.utils.TYTLibUtils;

public class TYTLibMediaList implements TYTLibContants
{
    /**
     * Holds the caller's list itself, not a copy; the constructor mutates its models through init,
     * and later index checks use its current size.
     */
    private ArrayList<TYTLibMediaModel> mediaList;

    public TYTLibMediaList(Context context, ArrayList<TYTLibMediaModel> mediaModels)
    {
        mediaList = mediaModels;
        for(int i = 0; i < mediaList.size(); i++)
        {
            mediaList.get(i).init(context);
        }

        IntentFilter filter = new IntentFilter(TYTLIB_BROADCAST_MEDIA_KEY);
        // Not exported where the platform allows it, so other apps can't send it commands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(mediaBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(mediaBroadcast, filter);
        }
    }

    public void startMedia(Context context, int position)
    {
        // Indexes outside the list are ignored rather than throwing, so a stale index in a
        // broadcast does nothing.
        if (position >= 0 && position < mediaList.size())
        {
            // A muted type skips playback entirely; pausing below is not gated, so a muted sound
            // that is already playing can still be paused.
            if(getSoundStatus(context, mediaList.get(position).getType()))
            {
                mediaList.get(position).start();
            }

        }
    }

    public void pauseMedia(int position)
    {
        if (position >= 0 && position < mediaList.size())
        {
            mediaList.get(position).pause();
        }
    }

    public void restartMedia(Context context, int position)
    {
        if (position >= 0 && position < mediaList.size())
        {
            if(getSoundStatus(context, mediaList.get(position).getType()))
            {
                // Pausing, seeking to 0 and starting always rewinds, even for looping models,
                // whose own start() does not rewind.
                mediaList.get(position).pause();
                mediaList.get(position).seekTo(0);
                mediaList.get(position).start();
            }
        }
    }

    public void destroyAllList(Context context)
    {
        for(int i = 0; i < mediaList.size(); i++)
        {
            mediaList.get(i).destroy();
        }

        // Throws IllegalArgumentException if the receiver is not registered on this context, for
        // example when this is called twice.
        context.unregisterReceiver(mediaBroadcast);
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    private BroadcastReceiver mediaBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                // A missing index extra defaults to 0, the first model.
                int position = intent.getIntExtra(TYTLIB_PRE_MEDIA_ID, 0);
                String actionName = intent.getStringExtra(TYTLIB_PRE_MEDIA_ACTION);
                // An intent without an action name is dropped before valueOf, which would throw on
                // null.
                if (actionName == null)
                {
                    return;
                }
                // An unknown action name makes valueOf throw IllegalArgumentException, which the
                // empty catch below absorbs, so such intents are silently ignored.
                TYTLibMediaModel.TYTLIB_MEDIA_ACTION action = TYTLibMediaModel.TYTLIB_MEDIA_ACTION.valueOf(actionName);
                if (position >= 0 && position < mediaList.size())
                {
                    switch (action)
                    {
                        case PLAY:
                            startMedia(context, position);
                            break;
                        case PAUSE:
                            pauseMedia(position);
                            break;
                        case RESTART:
                            restartMedia(context, position);
                            break;
                    }
                }
            }
            catch (IllegalArgumentException e)
            {

            }
        }
    };


    public static final void startMediaFromBroadcast(Context context, int position)
    {
        Intent broadcastIntent = new Intent(
                TYTLibMediaList.TYTLIB_BROADCAST_MEDIA_KEY);
        broadcastIntent.putExtra(TYTLIB_PRE_MEDIA_ACTION, TYTLibMediaModel.TYTLIB_MEDIA_ACTION.PLAY.toString());
        broadcastIntent.putExtra(TYTLIB_PRE_MEDIA_ID, position);
        context.sendBroadcast(broadcastIntent);
    }

    public static final void pauseMediaFromBroadcast(TYTLibActivity context, int position)
    {
        Intent broadcastIntent = new Intent(
                TYTLibMediaList.TYTLIB_BROADCAST_MEDIA_KEY);
        broadcastIntent.putExtra(TYTLIB_PRE_MEDIA_ACTION, TYTLibMediaModel.TYTLIB_MEDIA_ACTION.PAUSE.toString());
        broadcastIntent.putExtra(TYTLIB_PRE_MEDIA_ID, position);
        context.sendBroadcast(broadcastIntent);
    }

    public static final void restartMediaFromBroadcast(Context context, int position)
    {
        Intent broadcastIntent = new Intent(
                TYTLibMediaList.TYTLIB_BROADCAST_MEDIA_KEY);
        broadcastIntent.putExtra(TYTLIB_PRE_MEDIA_ACTION, TYTLibMediaModel.TYTLIB_MEDIA_ACTION.RESTART.toString());
        broadcastIntent.putExtra(TYTLIB_PRE_MEDIA_ID, position);
        context.sendBroadcast(broadcastIntent);
    }

    public static boolean getSoundStatus(Context context, TYTLibMediaModel.TYTLIB_MEDIA_TYPE type)
    {
        // The key is the prefix followed by the enum name, for example the prefix plus
        // "BACKGROUND", so each type has its own flag; it is true until set otherwise.
        return TYTLibUtils.getDataPre(context, TYTLIB_PRE_SETTING_SOUND_ENABLE + type.toString(), true);
    }

    public static void setSoundStatus(Context context, TYTLibMediaModel.TYTLIB_MEDIA_TYPE type, boolean status)
    {
        TYTLibUtils.setDataPre(context, TYTLIB_PRE_SETTING_SOUND_ENABLE + type.toString(), status);
    }
}
