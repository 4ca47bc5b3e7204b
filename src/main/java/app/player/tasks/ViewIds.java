/*
 * Collects named int constants that code in this package can refer to by name instead of by raw
 * number. Every name it shares with app.welcome.PopupViewIds, such as chronometer, title or
 * action_bar, carries exactly the same value in both classes. An edit to one of those shared
 * values here therefore has to be mirrored there, or the two classes will disagree. Names found
 * only here, such as bt_play, youtubeplayer or streamYoutube, have no counterpart in that class.
 */
package app.player.tasks;

/**
 * Every field is static final and set from a literal, so each is a compile-time constant. Java
 * copies the number into each class that reads it, so a changed value only reaches callers that
 * are compiled again.
 */
public final class ViewIds {

    /**
     * Differs from PopupViewIds.parent in both name and value: 2131297025 here against 2131297021
     * there, with parentPanel's 2131297023 in between. The two cannot stand in for each other.
     */
    public static final int parentView = 2131297025;
    public static final int chronometer = 2131296563;
    public static final int wrap_content = 2131297463;
    public static final int uniform = 2131297399;
    public static final int topPanel = 2131297331;
    public static final int textSpacerNoTitle = 2131297268;
    public static final int textSpacerNoButtons = 2131297267;
    public static final int title_template = 2131297317;
    public static final int title = 2131297306;
    public static final int titleDividerNoCustom = 2131297307;
    public static final int time = 2131297303;
    public static final int tabMode = 2131297234;
    public static final int submit_area = 2131297226;
    public static final int submenuarrow = 2131297225;
    public static final int split_action_bar = 2131297204;
    public static final int start = 2131297213;
    public static final int src_over = 2131297211;
    public static final int src_in = 2131297210;
    public static final int src_atop = 2131297209;
    public static final int spacer = 2131297198;
    public static final int shortcut = 2131297183;
    public static final int select_dialog_listview = 2131297170;
    /**
     * Exists only in this class; its 2131297169 is one below select_dialog_listview's 2131297170,
     * even though it is declared after it.
     */
    public static final int seekBarProgress = 2131297169;
    public static final int search_voice_btn = 2131297166;
    public static final int search_src_text = 2131297165;
    public static final int search_plate = 2131297164;
    public static final int search_mag_icon = 2131297163;
    public static final int search_go_btn = 2131297162;
    public static final int search_edit_frame = 2131297161;
    public static final int search_close_btn = 2131297159;
    public static final int search_button = 2131297158;
    public static final int search_bar = 2131297155;
    public static final int search_badge = 2131297154;
    public static final int scrollView = 2131297146;
    public static final int scrollIndicatorUp = 2131297145;
    public static final int scrollIndicatorDown = 2131297144;
    public static final int screen = 2131297142;
    public static final int right_side = 2131297132;
    public static final int right_icon = 2131297131;
    public static final int right = 2131297129;
    public static final int radio = 2131297082;
    public static final int progressBarWait = 2131297071;
    public static final int progress_horizontal = 2131297080;
    public static final int progress_circular = 2131297079;
    public static final int parentPanel = 2131297023;
    public static final int notification_main_column_container = 2131296999;
    public static final int notification_main_column = 2131296998;
    public static final int notification_background = 2131296997;
    public static final int normal = 2131296993;
    public static final int none = 2131296992;
    public static final int navBar = 2131296976;
    public static final int multiply = 2131296975;
    public static final int message = 2131296939;
    public static final int list_item = 2131296918;
    public static final int listMode = 2131296903;
    public static final int linearLayoutMediaController = 2131296878;
    public static final int line3 = 2131296852;
    public static final int line1 = 2131296851;
    public static final int left = 2131296848;
    public static final int italic = 2131296829;
    /**
     * Declarations are not sorted by value: this 2131296796 sits between italic's 2131296829 and
     * info's 2131296820. Find a constant by its name, not by its place in the list.
     */
    public static final int imageViewPauseIndicator = 2131296796;
    public static final int info = 2131296820;
    public static final int image = 2131296783;
    public static final int idVideo = 2131296779;
    public static final int icon_group = 2131296773;
    public static final int icon = 2131296771;
    public static final int home = 2131296763;
    public static final int group_divider = 2131296747;
    public static final int forever = 2131296726;
    public static final int frameLayoutRoot = 2131296734;
    public static final int expanded_menu = 2131296696;
    public static final int expand_activities_button = 2131296692;
    public static final int end = 2131296683;
    public static final int edit_query = 2131296674;
    public static final int default_activity_button = 2131296628;
    public static final int decor_content_parent = 2131296627;
    public static final int bt_fullscreen = 2131296474;
    public static final int bt_play = 2131296494;
    public static final int closePlayerContainer = 2131296577;
    public static final int close = 2131296575;
    public static final int clearTransparent = 2131296571;
    public static final int childClosePlayerContainer = 2131296556;
    public static final int checkbox = 2131296554;
    public static final int buttonPanel = 2131296536;
    public static final int blocking = 2131296439;
    public static final int async = 2131296425;
    public static final int alertTitle = 2131296400;
    public static final int add = 2131296397;
    public static final int activity_chooser_view_content = 2131296396;
    public static final int actions = 2131296395;
    public static final int action_text = 2131296394;
    public static final int action_mode_close_button = 2131296393;
    public static final int action_mode_bar_stub = 2131296392;
    /**
     * Listed among the action_ constants but outside their span of 2131296378 to 2131296394; its
     * own value is 2131297229.
     */
    public static final int surfaceViewFrame = 2131297229;
    public static final int action_mode_bar = 2131296391;
    public static final int action_menu_presenter = 2131296390;
    public static final int action_menu_divider = 2131296389;
    public static final int action_image = 2131296388;
    public static final int action_divider = 2131296387;
    public static final int action_context_bar = 2131296386;
    public static final int action_container = 2131296385;
    public static final int action_bar_title = 2131296384;
    public static final int action_bar_subtitle = 2131296383;
    public static final int action_bar_spinner = 2131296382;
    public static final int action_bar_root = 2131296381;
    public static final int action_bar_container = 2131296380;
    public static final int action_bar_activity_content = 2131296379;
    public static final int action_bar = 2131296378;
    /**
     * Holds the largest value in this class, 2131297467; the smallest is action_bar's 2131296378.
     */
    public static final int youtubeplayer = 2131297467;
    public static final int videoView1 = 2131297426;
    /**
     * txtClosePlayer through txtVideoContainer take the five consecutive values 2131297351 to
     * 2131297355, but they are declared in reverse order.
     */
    public static final int txtVideoContainer = 2131297355;
    public static final int txtTitleVideo = 2131297354;
    public static final int txtDescVideo = 2131297353;
    public static final int txtDescContainer = 2131297352;
    public static final int txtClosePlayer = 2131297351;
    /**
     * textViewPlayed and textViewLength are likewise adjacent, 2131297282 and 2131297281, with the
     * higher value declared first.
     */
    public static final int textViewPlayed = 2131297282;
    public static final int textViewLength = 2131297281;
    public static final int text2 = 2131297261;
    public static final int text = 2131297259;
    public static final int tag_unhandled_key_listeners = 2131297249;
    public static final int tag_unhandled_key_event_manager = 2131297248;
    public static final int tag_transition_group = 2131297247;
    public static final int top = 2131297330;
    /**
     * bottom, bottomBar and bottomView run 2131296440, 2131296441 and 2131296442. Only bottom also
     * exists in PopupViewIds, with the same number.
     */
    public static final int bottom = 2131296440;
    public static final int bottomBar = 2131296441;
    public static final int bottomView = 2131296442;
    public static final int customPanel = 2131296620;
    public static final int custom = 2131296619;
    public static final int content = 2131296614;
    public static final int contentPanel = 2131296615;
    public static final int up = 2131297401;
    /**
     * The three stream constants are consecutive but declared out of order: streamNormal is
     * 2131297221, streamYoutube 2131297222 and streamlocal 2131297223.
     */
    public static final int streamlocal = 2131297223;
    public static final int streamNormal = 2131297221;
    public static final int streamYoutube = 2131297222;
}
