package android.support.v7.appcompat;

/**
 * Each field is the resource ID of a string, read through Resources.getString. Being constants,
 * they are inlined into classes that use them, so a changed value needs those classes recompiled
 * and must still match the resource table.
 */
public final class R$string {
    public static final int abc_action_bar_home_description = 2131558412;
    public static final int abc_action_bar_home_description_format = 2131558413;
    public static final int abc_action_bar_home_subtitle_description_format = 2131558414;
    public static final int abc_action_bar_up_description = 2131558415;
    public static final int abc_action_menu_overflow_description = 2131558416;
    public static final int abc_action_mode_done = 2131558417;
    public static final int abc_activity_chooser_view_see_all = 2131558418;
    public static final int abc_activitychooserview_choose_application = 2131558419;
    public static final int abc_searchview_description_clear = 2131558420;
    public static final int abc_searchview_description_query = 2131558421;
    public static final int abc_searchview_description_search = 2131558422;
    public static final int abc_searchview_description_submit = 2131558423;
    public static final int abc_searchview_description_voice = 2131558424;
    public static final int abc_shareactionprovider_share_with = 2131558425;
    public static final int abc_shareactionprovider_share_with_application = 2131558426;
    public static final int abc_toolbar_collapse_description = 2131558427;
}
