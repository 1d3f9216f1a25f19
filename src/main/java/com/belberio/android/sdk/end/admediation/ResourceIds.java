/*
 * Gives library code fixed names for boolean resource ids taken from the app's generated R class.
 * EndMediationManager reads adMediationAppIsPortrait to check an advertiser's orientation against
 * the app's orientation.
 */
package com.belberio.android.sdk.end.admediation;

import com.belberio.apps.eq.free.R;

@SuppressWarnings("WeakerAccess")
public final class ResourceIds {
    public final static class BoolResources {
        /**
         * requestAdvertiser reads this resource to decide whether the app is portrait-only.
         */
        public final static int adMediationAppIsPortrait = R.bool.adMediationAppIsPortrait;

        public final static int abc_action_bar_embed_tabs = R.bool.abc_action_bar_embed_tabs;
        public final static int abc_config_actionMenuItemAllCaps = R.bool.abc_config_actionMenuItemAllCaps;
        public final static int abc_config_closeDialogWhenTouchOutside = R.bool.abc_config_closeDialogWhenTouchOutside;
        public final static int abc_config_showMenuShortcutsWhenKeyboardPresent = R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent;
    }
}
