package com.belberio.player.library;

/*
 * This static list aim is to access resources from the theme
 */
public final class AppResources {

    /**
     * The strings from the library
     */
    public static final class StringIds {
        /**
         * These are literal resource ids. Each must match the id generated for the named resource,
         * or a lookup returns another resource or throws.
         */
        public static final int app_name = 2131099717;
        public static final int unknown_title = 2131099805;
        public static final int unknown_artist = 2131099804;
    }

    /**
     * The IDs of all views used in the layout
     */
    public static final class ViewIds {

        public static final int player_cover = 2131493070;
        public static final int player_title_track = 2131493021;
        public static final int player_artist_track = 2131493022;

        public static final int player_previous_button = 2131493020;
        public static final int player_play_pause_button = 2131493023;
        public static final int player_next_button = 2131493024;
    }

    public static final class Styleable {
        /**
         * PlayerView holds one attribute, so PlayerView_playerLayout is its index 0 in this array.
         */
        public static final int[] PlayerView = new int[]{2130772192};
        public static final int PlayerView_playerLayout = 0;
    }

}
