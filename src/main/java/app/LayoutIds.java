/*
 * Names the layout resources the code inflates or sets as content. Each field is the R.layout
 * constant of the same name in camel case, and a matching layout file must exist for the build to
 * pass. These ids go to setContentView or a LayoutInflater.
 */
package app;

import com.quavatia.babara.block.R;

/** Layouts inflated by the code. */
public final class LayoutIds {
    public static final int sceneLayout = R.layout.scene_layout;
    public static final int permissionDialog = R.layout.permission_dialog;
    public static final int animatedLoadingDialog = R.layout.animated_loading_dialog;
    public static final int backgroundAnimatedLoadingDialog = R.layout.background_animated_loading_dialog;
    public static final int appInfoDialog = R.layout.app_info_dialog;
    public static final int appInfoItem = R.layout.app_info_item;
    public static final int createGameDialog = R.layout.create_game_dialog;
    public static final int joinGameDialog = R.layout.join_game_dialog;
    public static final int helpDialog = R.layout.help_dialog;
    public static final int deviceListItem = R.layout.device_list_item;
}
