/*
 * Gives the code short names for view ids from the generated R class, each field copying an R.id
 * constant with the bb_ prefix. A field compiles only while a view with that id is declared in
 * some resource, so renaming or removing the id breaks the build here. The values are the ids
 * findViewById takes.
 */
package app;

import com.quavatia.babara.block.R;

/** View ids looked up by the code. */
public final class Ids {
    public static final int gameContainer = R.id.bb_game_container;
    public static final int splashLogo = R.id.bb_splash_logo;
    public static final int bannerContainer = R.id.bb_banner_container;
    public static final int bannerPlaceholder = R.id.bb_banner_placeholder;
    /**
     * An A id and a B id for each of six permission rows, numbered 1 to 6.
     */
    public static final int permissionRow1A = R.id.bb_permission_row1a;
    public static final int permissionRow1B = R.id.bb_permission_row1b;
    public static final int permissionRow2A = R.id.bb_permission_row2a;
    public static final int permissionRow2B = R.id.bb_permission_row2b;
    public static final int permissionRow3A = R.id.bb_permission_row3a;
    public static final int permissionRow3B = R.id.bb_permission_row3b;
    public static final int permissionRow4A = R.id.bb_permission_row4a;
    public static final int permissionRow4B = R.id.bb_permission_row4b;
    public static final int permissionRow5A = R.id.bb_permission_row5a;
    public static final int permissionRow5B = R.id.bb_permission_row5b;
    public static final int permissionRow6A = R.id.bb_permission_row6a;
    public static final int permissionRow6B = R.id.bb_permission_row6b;
    public static final int animationImage = R.id.bb_animation_image;
    /**
     * These two map to resource ids that carry a dialog_ part, which the field names leave out.
     */
    public static final int title = R.id.bb_dialog_title;
    public static final int back = R.id.bb_dialog_back;
    /**
     * The list id, then the icon, name and description ids.
     */
    public static final int appList = R.id.bb_app_list;
    public static final int icon = R.id.bb_app_icon;
    public static final int name = R.id.bb_app_name;
    public static final int description = R.id.bb_app_description;
    public static final int additionalLayoutContainer = R.id.bb_additional_layout_container;
    /**
     * The remaining fields keep their resource names with the bb_ prefix dropped, in camel case.
     */
    public static final int nameField = R.id.bb_name_field;
    public static final int titleText = R.id.bb_title_text;
    public static final int closeButton = R.id.bb_close_button;
    public static final int statusView = R.id.bb_status_view;
    public static final int goButton = R.id.bb_go_button;
    public static final int statusText = R.id.bb_status_text;
    public static final int progressBar = R.id.bb_progress_bar;
    public static final int scanButton = R.id.bb_scan_button;
    public static final int pairedList = R.id.bb_paired_list;
    public static final int foundList = R.id.bb_found_list;
    public static final int deviceName = R.id.bb_device_name;
    public static final int deleteButton = R.id.bb_delete_button;
}
