/*
 * Holds shared keys and values that classes pick up by implementing this interface: preference
 * names, the media broadcast action and its extras, durations and flags.
 */
package ralrizo.com.tytlib.utils;

public interface TYTLibContants
{
    //pre key
    public static final String TYTLIB_PRE_DEFAULT_KEY = "tytlib_pre_default_key";
    /**
     * A prefix, not a full key: the media list appends a media type name to it to get one sound
     * flag per type.
     */
    public static final String TYTLIB_PRE_SETTING_SOUND_ENABLE = "tytlib_pre_setting_sound_enable";
    public static final String TYTLIB_PRE_BARNER_PARTY = "tytlib_pre_barnner_party";
    public static final String TYTLIB_ADMOBVIEW_BACKGROUND_COLOR = "#AAAAAAAA";


    //broadcast key
    public static final String TYTLIB_BROADCAST_MEDIA_KEY = "tytlib_broadcast_media_key";

    //broadcast args key
    public static final String TYTLIB_PRE_MEDIA_ACTION = "tytlib_pre_media_action";
    /**
     * The sender helpers write these two extras and the media receiver reads them back under the
     * same names.
     */
    public static final String TYTLIB_PRE_MEDIA_ID = "tytlib_pre_media_id";



    //animation duration
    public static final int TYTLIB_ANIMATION_DURATION_NONE = 0;
    public static final int TYTLIB_ANIMATION_THEME_NULL = 0;

    //domain link
    public static final String TYTLIB_DOMAIN_LINK_VI = "https://studio.example";
    public static final String TYTLIB_DOMAIN_LINK_EN = "https://studio.example";
    public static final String TYTLIB_MARKET_VN_LINK = "https://studio.example/#id2";
    public static final String TYTLIB_MARKET_EN_LINK = "https://studio.example/#id2";

    //flash shower time limit
    public static final int TYTLIB_DURATION_FLASH_SHOWER = 4000;


    //loop to show ads
    public static final int TYTLIB_LOOP_TO_SHOW_ADS = 1;
}
