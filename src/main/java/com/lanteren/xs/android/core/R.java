package com.lanteren.xs.android.core;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int cycle_7 = 2130771992;

        public static final int fade_in = 2130771999;

        public static final int fade_out = 2130772000;

        public static final int popup_hide = 2130772023;

        public static final int popup_show = 2130772024;

        public static final int push_in_bottom = 2130772025;

        public static final int push_left_in = 2130772026;

        public static final int push_left_out = 2130772027;

        public static final int push_out_bottom = 2130772028;

        public static final int push_right_in = 2130772029;

        public static final int push_right_out = 2130772030;

        public static final int shake = 2130772031;
    }

    public static final class animator {
        private animator() {
        }

        public static final int scale_with_alpha = 2130837549;
    }

    public static final class array {
        private array() {
        }

        public static final int font_size_entries = 2130903040;

        public static final int font_size_entry_values = 2130903041;

        public static final int storage_location_entries = 2130903042;
    }

    public static final class attr {
        private attr() {
        }

        public static final int ci_animator = 2130968835;

        public static final int ci_animator_reverse = 2130968836;

        public static final int ci_drawable = 2130968837;

        public static final int ci_drawable_unselected = 2130968838;

        public static final int ci_gravity = 2130968839;

        public static final int ci_height = 2130968840;

        public static final int ci_margin = 2130968841;

        public static final int ci_orientation = 2130968842;

        public static final int ci_width = 2130968843;

        public static final int enableLinks = 2130969221;

        public static final int enableProgressBar = 2130969222;

        public static final int enableSwipeToRefresh = 2130969223;

        public static final int horizontalSpacing = 2130969441;

        public static final int indefinite_completable_text = 2130969463;

        public static final int layout_breakLine = 2130969549;

        public static final int layout_horizontalSpacing = 2130969608;

        public static final int msl_alwaysFillThumb = 2130969866;

        public static final int msl_discreteMode = 2130969867;

        public static final int msl_fontFamily = 2130969868;

        public static final int msl_interpolator = 2130969869;

        public static final int msl_maxValue = 2130969870;

        public static final int msl_minValue = 2130969871;

        public static final int msl_primaryColor = 2130969872;

        public static final int msl_secondaryColor = 2130969873;

        public static final int msl_showThumb = 2130969874;

        public static final int msl_stepValue = 2130969875;

        public static final int msl_textColor = 2130969876;

        public static final int msl_textSize = 2130969877;

        public static final int msl_textStyle = 2130969878;

        public static final int msl_thumbBorderSize = 2130969879;

        public static final int msl_thumbColor = 2130969880;

        public static final int msl_thumbFocusRadius = 2130969881;

        public static final int msl_thumbRadius = 2130969882;

        public static final int msl_trackCap = 2130969883;

        public static final int msl_trackSize = 2130969884;

        public static final int msl_transformAnimDuration = 2130969885;

        public static final int msl_travelAnimDuration = 2130969886;

        public static final int msl_value = 2130969887;

        public static final int openLinksOutsideOfWebview = 2130969915;

        public static final int verticalSpacing = 2130970547;
    }

    public static final class bool {
        private bool() {
        }

        public static final int is21 = 2131034118;

        public static final int isLessThan21 = 2131034119;
    }

    public static final class color {
        private color() {
        }

        public static final int background_material_light = 2131099693;

        public static final int deactivated_button_grey_opacity = 2131099739;

        public static final int deactivated_button_grey_solid = 2131099740;

        public static final int deactivated_gray = 2131099741;

        public static final int design_textinput_error_color = 2131099780;

        public static final int divider = 2131099785;

        public static final int primary_color = 2131100633;

        public static final int primary_color_dark = 2131100634;

        public static final int primary_color_transparent = 2131100635;

        public static final int signatureBackground = 2131100650;

        public static final int solid_blue = 2131100651;

        public static final int solid_green = 2131100652;

        public static final int solid_red = 2131100653;

        public static final int solid_yellow = 2131100654;

        public static final int textDarkDisabled = 2131100661;

        public static final int textDarkPrimary = 2131100662;

        public static final int textDarkSecondary = 2131100663;

        public static final int toast_color = 2131100669;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int SeekBarHint_popupWidth = 2131165184;

        public static final int SeekBarHint_yOffset = 2131165185;

        public static final int fab_margin = 2131165373;

        public static final int floating_button_elevation = 2131165380;

        public static final int text_size_small = 2131166315;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int alarm = 2131230840;

        public static final int baseline_expand_less_black_24 = 2131230843;

        public static final int baseline_expand_more_black_24 = 2131230844;

        public static final int baseline_fast_forward_black_36 = 2131230845;

        public static final int baseline_fast_rewind_black_36 = 2131230846;

        public static final int baseline_pause_black_36 = 2131230847;

        public static final int baseline_play_arrow_black_36 = 2131230848;

        public static final int baseline_search_white_24 = 2131230849;

        public static final int baseline_view_list_black_24 = 2131230850;

        public static final int baseline_visibility_off_black_24 = 2131230851;

        public static final int black = 2131230852;

        public static final int blue = 2131230853;

        public static final int bluetooth_foreground_notification = 2131230854;

        public static final int chronorecord_awake_noun_project_3516 = 2131230863;

        public static final int chronorecord_bed_awake_noun_project_18304 = 2131230864;

        public static final int chronorecord_bed_sleep_noun_project_18304 = 2131230865;

        public static final int circle = 2131230866;

        public static final int colorwheel = 2131230867;

        public static final int drop_shadow = 2131230893;

        public static final int eq5d_scale = 2131230894;

        public static final int fab_selector = 2131230897;

        public static final int green = 2131230901;

        public static final int home_btn_finish = 2131230902;

        public static final int home_btn_finish_default = 2131230903;

        public static final int home_btn_finish_disabled = 2131230904;

        public static final int home_btn_finish_pressed = 2131230905;

        public static final int home_btn_pause = 2131230906;

        public static final int home_btn_pause_default = 2131230907;

        public static final int home_btn_pause_disabled = 2131230908;

        public static final int home_btn_pause_pressed = 2131230909;

        public static final int home_btn_recouple = 2131230910;

        public static final int home_btn_recouple_default = 2131230911;

        public static final int home_btn_recouple_disabled = 2131230912;

        public static final int home_btn_recouple_pressed = 2131230913;

        public static final int home_btn_start = 2131230914;

        public static final int home_btn_start_default = 2131230915;

        public static final int home_btn_start_disabled = 2131230916;

        public static final int home_btn_start_pressed = 2131230917;

        public static final int home_btn_sync = 2131230918;

        public static final int home_btn_sync_default = 2131230919;

        public static final int home_btn_sync_disabled = 2131230920;

        public static final int home_btn_sync_pressed = 2131230921;

        public static final int home_btn_uncouple = 2131230922;

        public static final int home_btn_uncouple_default = 2131230923;

        public static final int home_btn_uncouple_disabled = 2131230924;

        public static final int home_btn_uncouple_pressed = 2131230925;

        public static final int home_btn_upload = 2131230926;

        public static final int home_btn_upload_default = 2131230927;

        public static final int home_btn_upload_disabled = 2131230928;

        public static final int home_btn_upload_pressed = 2131230929;

        public static final int ic_add_white_24dp = 2131230930;

        public static final int ic_alarm_black_24dp = 2131230931;

        public static final int ic_alarm_black_36dp = 2131230932;

        public static final int ic_alarm_delay = 2131230933;

        public static final int ic_alarm_dismiss = 2131230934;

        public static final int ic_alarm_take = 2131230935;

        public static final int ic_alarm_white_24dp = 2131230936;

        public static final int ic_arrow_back_white_24dp = 2131230951;

        public static final int ic_arrow_forward_white_24dp = 2131230953;

        public static final int ic_battery_20_white_24dp = 2131230954;

        public static final int ic_battery_30_white_24dp = 2131230955;

        public static final int ic_battery_50_white_24dp = 2131230956;

        public static final int ic_battery_60_white_24dp = 2131230957;

        public static final int ic_battery_80_white_24dp = 2131230958;

        public static final int ic_battery_90_white_24dp = 2131230959;

        public static final int ic_battery_charging_20_white_24dp = 2131230960;

        public static final int ic_battery_charging_30_white_24dp = 2131230961;

        public static final int ic_battery_charging_50_white_24dp = 2131230962;

        public static final int ic_battery_charging_60_white_24dp = 2131230963;

        public static final int ic_battery_charging_80_white_24dp = 2131230964;

        public static final int ic_battery_charging_90_white_24dp = 2131230965;

        public static final int ic_battery_charging_full_white_24dp = 2131230966;

        public static final int ic_battery_full_white_24dp = 2131230967;

        public static final int ic_battery_std_white_24dp = 2131230968;

        public static final int ic_battery_unknown_white_24dp = 2131230969;

        public static final int ic_chat_white_24dp = 2131230976;

        public static final int ic_check_black_24dp = 2131230977;

        public static final int ic_check_black_36dp = 2131230978;

        public static final int ic_check_white_24dp = 2131230979;

        public static final int ic_clear_white_36dp = 2131230981;

        public static final int ic_close_black_24dp = 2131230983;

        public static final int ic_close_black_36dp = 2131230984;

        public static final int ic_close_white_24dp = 2131230985;

        public static final int ic_done_white_24dp = 2131230986;

        public static final int ic_ic_battery_alert_white_w_color = 2131230991;

        public static final int ic_ic_chat_0 = 2131230992;

        public static final int ic_ic_chat_1 = 2131230993;

        public static final int ic_ic_chat_10 = 2131230994;

        public static final int ic_ic_chat_2 = 2131230995;

        public static final int ic_ic_chat_3 = 2131230996;

        public static final int ic_ic_chat_4 = 2131230997;

        public static final int ic_ic_chat_5 = 2131230998;

        public static final int ic_ic_chat_6 = 2131230999;

        public static final int ic_ic_chat_7 = 2131231000;

        public static final int ic_ic_chat_8 = 2131231001;

        public static final int ic_ic_chat_9 = 2131231002;

        public static final int ic_info_outline_black_24dp = 2131231003;

        public static final int ic_keyboard_arrow_down_black_24dp = 2131231004;

        public static final int ic_keyboard_arrow_right_white_24dp = 2131231005;

        public static final int ic_launcher = 2131231007;

        public static final int ic_maps_indicator_current_position = 2131231011;

        public static final int ic_more_vert_white_24dp = 2131231012;

        public static final int ic_pause_white_36dp = 2131231018;

        public static final int ic_play_arrow_white_36dp = 2131231019;

        public static final int ic_record_audio_service = 2131231022;

        public static final int ic_refresh_white_24dp = 2131231023;

        public static final int ic_replay_10_white_24dp = 2131231024;

        public static final int ic_replay_10_white_36dp = 2131231025;

        public static final int ic_stat_connected = 2131231029;

        public static final int ic_stat_disconnected = 2131231030;

        public static final int ic_volume_up_black_24dp = 2131231035;

        public static final int ic_xs_notification = 2131231036;

        public static final int idle_state_selector = 2131231037;

        public static final int intro_background = 2131231039;

        public static final int intro_smartphone = 2131231040;

        public static final int item_chronosheet_vas_depressed = 2131231043;

        public static final int item_chronosheet_vas_manic = 2131231044;

        public static final int lightslategray = 2131231045;

        public static final int lightslategray_shadow = 2131231046;

        public static final int marker = 2131231067;

        public static final int next = 2131231129;

        public static final int outline_directions_run_white_24 = 2131231144;

        public static final int qrcode = 2131231146;

        public static final int questionnaire = 2131231147;

        public static final int red = 2131231148;

        public static final int screen_background_black = 2131231149;

        public static final int sensor = 2131231150;

        public static final int sharp_send_white_24 = 2131231152;

        public static final int toast = 2131231154;

        public static final int translucent_background = 2131231157;

        public static final int translucent_shadow = 2131231158;

        public static final int transparent_background = 2131231159;

        public static final int transparent_shadow = 2131231160;

        public static final int white = 2131231161;

        public static final int white_radius = 2131231162;

        public static final int yellow = 2131231163;
    }

    public static final class id {
        private id() {
        }

        public static final int accessibilityPermissionFragment = 2131296278;

        public static final int action_accessibility_permission = 2131296316;

        public static final int action_background_permission = 2131296317;

        public static final int action_configured_informed_consent = 2131296325;

        public static final int action_couple_sensor = 2131296328;

        public static final int action_couple_sensor_overview = 2131296329;

        public static final int action_forward = 2131296331;

        public static final int action_next_app = 2131296338;

        public static final int action_permissions = 2131296339;

        public static final int action_scan_devices = 2131296340;

        public static final int action_search = 2131296341;

        public static final int action_show_device_information = 2131296342;

        public static final int action_show_device_information_overview = 2131296343;

        public static final int action_signature = 2131296344;

        public static final int action_third_party_app_overview = 2131296346;

        public static final int addButton = 2131296350;

        public static final int add_calendar_entry = 2131296351;

        public static final int add_tag = 2131296352;

        public static final int add_tags_layout = 2131296353;

        public static final int agenda_calendar_view = 2131296359;

        public static final int alarmDelayButton = 2131296362;

        public static final int alarmDismissButton = 2131296363;

        public static final int alarmLinearLayout = 2131296364;

        public static final int alarmTakeButton = 2131296365;

        public static final int alarmTitle = 2131296366;

        public static final int alarm_sound = 2131296367;

        public static final int animated_progress_bar = 2131296379;

        public static final int answerBtn = 2131296380;

        public static final int answerText = 2131296381;

        public static final int back_button = 2131296399;

        public static final int backgroundPermissionFragment = 2131296401;

        public static final int barcode_layout = 2131296402;

        public static final int battery_level = 2131296405;

        public static final int ble_devices = 2131296412;

        public static final int ble_name_text = 2131296413;

        public static final int bold = 2131296415;

        public static final int bold_italic = 2131296416;

        public static final int butt = 2131296427;

        public static final int button1 = 2131296428;

        public static final int button2 = 2131296429;

        public static final int button3 = 2131296430;

        public static final int button4 = 2131296431;

        public static final int button5 = 2131296432;

        public static final int button_group_item_title = 2131296436;

        public static final int calendar_date_layout = 2131296439;

        public static final int calendar_dialog = 2131296440;

        public static final int calendar_item_date = 2131296441;

        public static final int calendar_item_end_time = 2131296442;

        public static final int calendar_item_end_time_layout = 2131296443;

        public static final int calendar_item_start_time = 2131296444;

        public static final int calendar_item_title = 2131296445;

        public static final int calendar_start_time_layout = 2131296446;

        public static final int cancel_location = 2131296451;

        public static final int cardviewDescription = 2131296452;

        public static final int cardviewIcon = 2131296453;

        public static final int cardviewTitle = 2131296454;

        public static final int check_sensor = 2131296474;

        public static final int chip_group = 2131296477;

        public static final int circular_button_placeholder = 2131296481;

        public static final int clearButton = 2131296482;

        public static final int color_picker_image = 2131296489;

        public static final int coloredPadding = 2131296490;

        public static final int constraintLayout3 = 2131296496;

        public static final int content = 2131296499;

        public static final int continueButton = 2131296511;

        public static final int control_appVersionCode = 2131296513;

        public static final int control_appVersionName = 2131296514;

        public static final int control_probandId = 2131296515;

        public static final int control_samplingDay = 2131296516;

        public static final int control_service_form_tester = 2131296517;

        public static final int control_service_menu_preferences = 2131296518;

        public static final int control_service_variable_editor = 2131296519;

        public static final int control_studyId = 2131296520;

        public static final int control_study_versionId = 2131296521;

        public static final int coordinatorLayout = 2131296524;

        public static final int count_animation_textView = 2131296526;

        public static final int coupleButtonParticipant = 2131296528;

        public static final int coupleButtonResearcher = 2131296529;

        public static final int coupleDemoButton = 2131296530;

        public static final int coupleFragment = 2131296531;

        public static final int coupleLayout = 2131296532;

        public static final int coupleLanterenSensorFragment = 2131296533;

        public static final int coupleSensorOverviewFragment = 2131296534;

        public static final int couple_sensor_edit_text = 2131296535;

        public static final int couple_sensor_spinner = 2131296536;

        public static final int couple_sensor_spinner_descr = 2131296537;

        public static final int crashSwitch = 2131296539;

        public static final int current_level_view = 2131296541;

        public static final int cv = 2131296546;

        public static final int debug_information = 2131296550;

        public static final int debug_log_generate_files_fragment = 2131296551;

        public static final int debug_log_informed_consent = 2131296552;

        public static final int debug_log_issue_description = 2131296553;

        public static final int debug_log_navigation = 2131296554;

        public static final int debug_logs_consent_webview = 2131296555;

        public static final int delayBtn = 2131296560;

        public static final int delayDivider = 2131296561;

        public static final int demoButton = 2131296563;

        public static final int detail_content = 2131296571;

        public static final int deviceCompatibilityFragment = 2131296575;

        public static final int deviceCompatibilityFragmentOverview = 2131296576;

        public static final int disableBatteryOptimizations = 2131296584;

        public static final int disableHibernation = 2131296585;

        public static final int dismissBtn = 2131296591;

        public static final int dismissDivider = 2131296592;

        public static final int display_web_page_reload_button = 2131296593;

        public static final int display_web_page_webview = 2131296594;

        public static final int divider = 2131296595;

        public static final int dividerCrash = 2131296599;

        public static final int edit_name = 2131296618;

        public static final int eight = 2131296621;

        public static final int eighteen = 2131296622;

        public static final int element_container = 2131296624;

        public static final int eleven = 2131296625;

        public static final int enableBluetoothButton = 2131296627;

        public static final int enableLocationButton = 2131296628;

        public static final int end_label = 2131296632;

        public static final int event_description_container = 2131296638;

        public static final int event_time = 2131296639;

        public static final int event_title = 2131296640;

        public static final int expandable_arrow = 2131296643;

        public static final int expandable_icon = 2131296644;

        public static final int expandable_items = 2131296645;

        public static final int expandable_layout = 2131296646;

        public static final int expandable_list_card_view = 2131296647;

        public static final int expandable_title = 2131296648;

        public static final int fab = 2131296650;

        public static final int fifteen = 2131296655;

        public static final int five = 2131296665;

        public static final int font_size = 2131296671;

        public static final int formEntryLayout = 2131296674;

        public static final int formEntryProgress = 2131296675;

        public static final int form_name = 2131296676;

        public static final int form_recycler_view = 2131296677;

        public static final int form_scrollview = 2131296678;

        public static final int form_tester_fragment = 2131296679;

        public static final int forward_button = 2131296680;

        public static final int four = 2131296681;

        public static final int fourteen = 2131296682;

        public static final int frameLayout = 2131296684;

        public static final int gamification_score_view = 2131296687;

        public static final int gathered_score_streak_layout = 2131296688;

        public static final int gathered_score_view = 2131296689;

        public static final int grantBackgroundLocation = 2131296693;

        public static final int grantButtonLayout = 2131296694;

        public static final int grantExactAlarmPermission = 2131296695;

        public static final int grantLockAppsOverlayButton = 2131296696;

        public static final int grantNotificationAccess = 2131296697;

        public static final int grantNotificationPolicyAccess = 2131296698;

        public static final int grantPermissionButton = 2131296699;

        public static final int grantPushNotificationAccess = 2131296700;

        public static final int grantRemovableStorage = 2131296701;

        public static final int guideline = 2131296707;

        public static final int guideline10 = 2131296708;

        public static final int guideline11 = 2131296709;

        public static final int guideline2 = 2131296710;

        public static final int guideline3 = 2131296711;

        public static final int guideline4 = 2131296712;

        public static final int guideline5 = 2131296713;

        public static final int guideline6 = 2131296714;

        public static final int guideline7 = 2131296715;

        public static final int guideline8 = 2131296716;

        public static final int guideline9 = 2131296717;

        public static final int guideline_33_percent = 2131296718;

        public static final int guideline_66_percent = 2131296719;

        public static final int header_content = 2131296722;

        public static final int high = 2131296732;

        public static final int home_btn_finish = 2131296735;

        public static final int home_btn_recouple = 2131296736;

        public static final int home_btn_startpause = 2131296737;

        public static final int home_btn_sync = 2131296738;

        public static final int home_btn_upload = 2131296739;

        public static final int home_screen = 2131296740;

        public static final int home_screen_menu_battery = 2131296741;

        public static final int home_screen_menu_imprint = 2131296742;

        public static final int home_screen_menu_preferences = 2131296743;

        public static final int home_screen_menu_privacy_policy = 2131296744;

        public static final int home_screen_menu_start_intro = 2131296745;

        public static final int home_screen_menu_study_control = 2131296746;

        public static final int home_screen_menu_tos = 2131296747;

        public static final int horizontal = 2131296749;

        public static final int imageView1 = 2131296761;

        public static final int imgButton = 2131296762;

        public static final int indefinite_completable_progress_bar = 2131296765;

        public static final int indefinite_completable_progress_finished_image = 2131296766;

        public static final int indefinite_completable_progress_layout = 2131296767;

        public static final int indefinite_completable_show_file = 2131296768;

        public static final int indefinite_completable_text = 2131296769;

        public static final int indefinite_device_exit_reasons = 2131296770;

        public static final int indefinite_device_information_log = 2131296771;

        public static final int indefinite_issue_log = 2131296772;

        public static final int indefinite_logcat_log = 2131296773;

        public static final int indefinite_lanteren_log = 2131296774;

        public static final int indefinite_variables_log = 2131296775;

        public static final int indicator = 2131296777;

        public static final int informedConsentFragment = 2131296780;

        public static final int informed_consent_accept_button = 2131296781;

        public static final int informed_consent_couple_sensor_navigation = 2131296782;

        public static final int informed_consent_navigation = 2131296783;

        public static final int informed_consent_permission_navigation = 2131296784;

        public static final int informed_consent_permissions = 2131296785;

        public static final int informed_consent_third_party_app_navigation = 2131296786;

        public static final int install_play_services = 2131296788;

        public static final int italic = 2131296792;

        public static final int label_new_static_location_map_view_container = 2131296797;

        public static final int label_new_static_location_next = 2131296798;

        public static final int label_new_static_location_previous = 2131296799;

        public static final int label_new_static_location_time = 2131296800;

        public static final int likertButtonLayout = 2131296807;

        public static final int linearLayout1 = 2131296811;

        public static final int linearLayout2 = 2131296812;

        public static final int list_item_desc = 2131296815;

        public static final int list_item_hide = 2131296816;

        public static final int list_item_title = 2131296817;

        public static final int lit_item_text_layout = 2131296819;

        public static final int llBottom = 2131296820;

        public static final int location_accept = 2131296822;

        public static final int location_buttons = 2131296823;

        public static final int location_show = 2131296824;

        public static final int location_status = 2131296825;

        public static final int lockedAppDesc = 2131296826;

        public static final int lockedAppName = 2131296827;

        public static final int low = 2131296828;

        public static final int lv_available_devices = 2131296830;

        public static final int mac = 2131296832;

        public static final int mac_name_text = 2131296833;

        public static final int main = 2131296834;

        public static final int mainlayout = 2131296836;

        public static final int map = 2131296839;

        public static final int mediDose = 2131296883;

        public static final int mediListView = 2131296884;

        public static final int mediName = 2131296885;

        public static final int mediTaken = 2131296886;

        public static final int mediType = 2131296887;

        public static final int mediaplayer_layout = 2131296889;

        public static final int menu_item_refresh = 2131296890;

        public static final int menu_refresh = 2131296891;

        public static final int message = 2131296892;

        public static final int middle = 2131296893;

        public static final int lanterenInformedConsentFragment = 2131296907;

        public static final int lanterenSwipeToRefreshLayout = 2131296908;

        public static final int lanterenWebViewPlaceholder = 2131296909;

        public static final int lanterenWebViewProgressBar = 2131296910;

        public static final int lanteren_battery_level = 2131296911;

        public static final int lanteren_sensor_name = 2131296912;

        public static final int lanteren_tag_view = 2131296913;

        public static final int name = 2131296939;

        public static final int nav_host_fragment = 2131296941;

        public static final int neutral_label = 2131296953;

        public static final int neutral_layout = 2131296954;

        public static final int new_level_view = 2131296958;

        public static final int new_tag_text = 2131296959;

        public static final int next_action = 2131296961;

        public static final int nine = 2131296962;

        public static final int nineteen = 2131296963;

        public static final int normal = 2131296967;

        public static final int one = 2131296979;

        public static final int open_application_settings = 2131296980;

        public static final int ownSmartphone = 2131297002;

        public static final int parameter_placeholder = 2131297005;

        public static final int pattern_lock_view = 2131297013;

        public static final int pbHeaderProgress = 2131297015;

        public static final int permissionFragment = 2131297018;

        public static final int pin_layout_root = 2131297020;

        public static final int pincode = 2131297021;

        public static final int placeholder = 2131297022;

        public static final int points_overlay_view = 2131297023;

        public static final int prepareSmartphone = 2131297030;

        public static final int progress = 2131297032;

        public static final int progressBar1 = 2131297033;

        public static final int qrdecoderview = 2131297036;

        public static final int repeat_sound_visualizer = 2131297049;

        public static final int reset_variables = 2131297051;

        public static final int reset_warning_visibility = 2131297052;

        public static final int rl = 2131297059;

        public static final int round = 2131297060;

        public static final int rssi_name_text = 2131297063;

        public static final int scale = 2131297070;

        public static final int scanDevicesFragment = 2131297071;

        public static final int scan_fragment = 2131297072;

        public static final int scoreView = 2131297073;

        public static final int scrollIndicatorGroup = 2131297077;

        public static final int select_sensor_layout = 2131297095;

        public static final int selected_color = 2131297097;

        public static final int send_crash_logs = 2131297099;

        public static final int send_debug_log_issue_description_field = 2131297100;

        public static final int send_debug_logs = 2131297101;

        public static final int sensor_connected_icon = 2131297102;

        public static final int sensor_name = 2131297103;

        public static final int sensor_name_title = 2131297104;

        public static final int sensor_value_title = 2131297105;

        public static final int sensor_value_value = 2131297106;

        public static final int seven = 2131297107;

        public static final int seventeen = 2131297108;

        public static final int signatureArea = 2131297115;

        public static final int signatureAreaLayout = 2131297116;

        public static final int signatureFragment = 2131297117;

        public static final int signatureLayout = 2131297118;

        public static final int signatureTextView = 2131297119;

        public static final int six = 2131297122;

        public static final int sixteen = 2131297123;

        public static final int skip_couple_sensors = 2131297127;

        public static final int skip_device_information = 2131297128;

        public static final int snackbar = 2131297135;

        public static final int square = 2131297149;

        public static final int startStudyButton = 2131297157;

        public static final int start_label = 2131297161;

        public static final int streak_view = 2131297168;

        public static final int ten = 2131297202;

        public static final int text = 2131297205;

        public static final int textLayout = 2131297208;

        public static final int textView = 2131297213;

        public static final int textView1 = 2131297214;

        public static final int textView10 = 2131297215;

        public static final int textView11 = 2131297216;

        public static final int textView6 = 2131297220;

        public static final int textView7 = 2131297221;

        public static final int textView8 = 2131297222;

        public static final int thirdPartyAppFragment = 2131297232;

        public static final int thirdPartyAppOverview = 2131297233;

        public static final int thirteen = 2131297234;

        public static final int three = 2131297235;

        public static final int timerItem = 2131297237;

        public static final int timerMinutes = 2131297238;

        public static final int timerSeconds = 2131297239;

        public static final int timerSeparator = 2131297240;

        public static final int toolbar = 2131297245;

        public static final int tv_bt_discovery_in_progress = 2131297265;

        public static final int tv_bt_discovery_state = 2131297266;

        public static final int twelve = 2131297267;

        public static final int twenty = 2131297268;

        public static final int twentyone = 2131297269;

        public static final int twentythree = 2131297270;

        public static final int twentytwo = 2131297271;

        public static final int two = 2131297272;

        public static final int ui_container = 2131297273;

        public static final int variable_name = 2131297280;

        public static final int variable_value = 2131297281;

        public static final int variable_value_edit_text = 2131297282;

        public static final int vertical = 2131297283;

        public static final int videoFragment = 2131297285;

        public static final int videoView = 2131297286;

        public static final int webViewLayout = 2131297309;

        public static final int webViewMessage = 2131297310;

        public static final int webViewPlaceholder = 2131297311;

        public static final int webViewRelativeLayout = 2131297312;

        public static final int zero = 2131297326;
    }

    public static final class layout {
        private layout() {
        }

        public static final int actionbar_indeterminate_progress = 2131492892;

        public static final int activity_barcodescanner = 2131492893;

        public static final int activity_bluetooth_discovery = 2131492894;

        public static final int activity_gamification = 2131492895;

        public static final int activity_informed_consent_host = 2131492896;

        public static final int activity_informed_consent_nested_host = 2131492897;

        public static final int activity_scan_devices = 2131492898;

        public static final int activity_videoplayback = 2131492899;

        public static final int add_calendar_item_dialog = 2131492900;

        public static final int alarm = 2131492902;

        public static final int alarm_extension = 2131492903;

        public static final int appcompat_autocompletetextview = 2131492904;

        public static final int appcompat_button = 2131492905;

        public static final int appcompat_edittext = 2131492906;

        public static final int appintro_slide_alarms = 2131492910;

        public static final int appintro_slide_intro = 2131492911;

        public static final int appintro_slide_questions = 2131492912;

        public static final int base_card = 2131492913;

        public static final int base_with_desc_cardview = 2131492914;

        public static final int button_cardview = 2131492915;

        public static final int button_group_view_item = 2131492916;

        public static final int card_ble_device = 2131492917;

        public static final int card_coupled_sensor_status = 2131492918;

        public static final int circular_button = 2131492919;

        public static final int colorpicker_itemformat = 2131492920;

        public static final int control_service = 2131492921;

        public static final int control_service_fragment = 2131492922;

        public static final int control_service_fragment_container_view = 2131492923;

        public static final int couple = 2131492924;

        public static final int couple_fragment = 2131492925;

        public static final int couple_fragment_container_view = 2131492926;

        public static final int couple_sensor_edit_text = 2131492927;

        public static final int couple_sensor_fragment = 2131492928;

        public static final int couple_sensor_spinner = 2131492929;

        public static final int debug = 2131492931;

        public static final int device_list_item = 2131492947;

        public static final int dialog_bluetooth_discovery = 2131492948;

        public static final int dialog_edit_variables = 2131492949;

        public static final int divider = 2131492950;

        public static final int expandable_list_cardview = 2131492959;

        public static final int form_cardview = 2131492960;

        public static final int form_entry = 2131492961;

        public static final int form_tester_activity = 2131492962;

        public static final int form_tester_fragment = 2131492963;

        public static final int fragment_couple_sensor_overview = 2131492964;

        public static final int fragment_debug_log_generate_files = 2131492965;

        public static final int fragment_debug_log_informed_consent = 2131492966;

        public static final int fragment_debug_log_issue_description = 2131492967;

        public static final int fragment_permission_sensor = 2131492968;

        public static final int fragment_preferences = 2131492969;

        public static final int fragment_scan_devices = 2131492970;

        public static final int fragment_videoplayback = 2131492971;

        public static final int geopointmapv2_layout = 2131492972;

        public static final int homescreen = 2131492973;

        public static final int indefinite_finishable = 2131492977;

        public static final int informed_consent_device_compatibility = 2131492978;

        public static final int informed_consent_device_compatibility_overview = 2131492979;

        public static final int informed_consent_fragment_container = 2131492980;

        public static final int informed_consent_nested_host_fragment_container = 2131492981;

        public static final int item_calendar = 2131492982;

        public static final int item_calendar_add_entry = 2131492983;

        public static final int item_chronorecord_sleep = 2131492984;

        public static final int item_chronorecord_sleep_box = 2131492985;

        public static final int item_display_gamification_score = 2131492986;

        public static final int item_form = 2131492987;

        public static final int item_format_display_web_page = 2131492988;

        public static final int item_format_eq5d = 2131492989;

        public static final int item_format_label_new_static_location = 2131492990;

        public static final int item_format_pattern = 2131492991;

        public static final int item_format_repeat_sound = 2131492992;

        public static final int item_medilist_adapter_medicine = 2131492993;

        public static final int item_medilist_dialog_fragment_enter_taken_medicine = 2131492994;

        public static final int item_medilist_dialog_fragment_new_medicine = 2131492995;

        public static final int item_medilist_layout = 2131492996;

        public static final int item_variable = 2131492997;

        public static final int level_up_view = 2131492998;

        public static final int material_expandable_recycler_view = 2131493014;

        public static final int material_expandable_view = 2131493015;

        public static final int message = 2131493042;

        public static final int lanteren_tag_view = 2131493043;

        public static final int lanteren_webview = 2131493044;

        public static final int overlay = 2131493093;

        public static final int pin_dialog = 2131493094;

        public static final int popup = 2131493096;

        public static final int proband_type = 2131493113;

        public static final int sampling_not_running_cardview = 2131493115;

        public static final int scale_labels = 2131493117;

        public static final int send_debug_logs_fragment_container = 2131493121;

        public static final int sensor_content = 2131493122;

        public static final int sensor_value_view_item = 2131493123;

        public static final int signature_fragment = 2131493124;

        public static final int status_textview = 2131493125;

        public static final int study_warning_view_item = 2131493126;

        public static final int support_simple_spinner_dropdown_item_disabled = 2131493128;

        public static final int timer_cardview = 2131493129;

        public static final int title_view = 2131493130;

        public static final int toast_view = 2131493131;

        public static final int view_agenda_date_event = 2131493133;

        public static final int webview = 2131493140;

        public static final int webview_informedconsent = 2131493141;

        public static final int webview_informedconsent_background_location = 2131493142;

        public static final int webview_informedconsent_lanteren = 2131493143;
    }

    public static final class menu {
        private menu() {
        }

        public static final int control_service_menu = 2131623936;

        public static final int couple_main = 2131623937;

        public static final int edit_variables_menu = 2131623938;

        public static final int form_entry_menu = 2131623939;

        public static final int home_screen_menu = 2131623940;

        public static final int menu_scan_devices = 2131623941;

        public static final int messaging_menu = 2131623942;
    }

    public static final class navigation {
        private navigation() {
        }

        public static final int debug_log_navigation = 2131689472;

        public static final int informed_consent_couple_sensor_navigation = 2131689473;

        public static final int informed_consent_navigation = 2131689474;

        public static final int informed_consent_permission_navigation = 2131689475;

        public static final int informed_consent_third_party_app_navigation = 2131689476;
    }

    public static final class raw {
        private raw() {
        }

        public static final int beep = 2131820544;

        public static final int platinum = 2131820547;
    }

    public static final class string {
        private string() {
        }

        public static final int Retry = 2131886080;

        public static final int access_error = 2131886108;

        public static final int accessibility_lock_apps_feature_description = 2131886109;

        public static final int accessibility_log_apps_feature_description = 2131886110;

        public static final int accessibility_log_keyboard_input_description = 2131886111;

        public static final int accessibility_service_description = 2131886112;

        public static final int accessibility_service_disabled = 2131886113;

        public static final int accessibility_service_enable = 2131886114;

        public static final int accessibility_service_enabled = 2131886115;

        public static final int accessibility_service_request_error = 2131886116;

        public static final int accessibility_service_skip = 2131886117;

        public static final int accessibility_service_summary = 2131886118;

        public static final int activate_accessibility_description = 2131886119;

        public static final int activate_accessibility_title = 2131886120;

        public static final int activity_not_found = 2131886121;

        public static final int activity_recognition_notification_content = 2131886122;

        public static final int activity_recognition_notification_title = 2131886123;

        public static final int add_calendar_item_dialog_date = 2131886124;

        public static final int add_calendar_item_dialog_end_time = 2131886125;

        public static final int add_calendar_item_dialog_event_not_edited = 2131886126;

        public static final int add_calendar_item_dialog_event_overlaps = 2131886127;

        public static final int add_calendar_item_dialog_start_end_not_valid = 2131886128;

        public static final int add_calendar_item_dialog_start_time = 2131886129;

        public static final int add_calendar_item_dialog_title = 2131886130;

        public static final int add_tag_button_text = 2131886131;

        public static final int advanced_preference_category = 2131886132;

        public static final int alarm_action_answer = 2131886138;

        public static final int alarm_action_delay = 2131886139;

        public static final int alarm_action_dismiss = 2131886140;

        public static final int alarm_answer = 2131886141;

        public static final int alarm_delay = 2131886142;

        public static final int alarm_delay_message = 2131886143;

        public static final int alarm_dismiss = 2131886144;

        public static final int alarm_sound = 2131886145;

        public static final int alarmcard_description = 2131886146;

        public static final int already_coupled = 2131886147;

        public static final int answer_invalid_error = 2131886151;

        public static final int answer_required_error = 2131886152;

        public static final int api_error = 2131886153;

        public static final int app_crash_detected = 2131886154;

        public static final int app_name = 2131886160;

        public static final int app_not_installed = 2131886161;

        public static final int app_url = 2131886162;

        public static final int audio_capture = 2131886164;

        public static final int audio_capture_stop = 2131886165;

        public static final int audio_choose = 2131886166;

        public static final int audio_classifier_condition_false_config = 2131886167;

        public static final int audio_file_error = 2131886168;

        public static final int audio_file_invalid = 2131886169;

        public static final int audio_item_instructions = 2131886170;

        public static final int audio_play = 2131886171;

        public static final int audio_replace = 2131886172;

        public static final int back = 2131886173;

        public static final int background_location_beacon_feature_description = 2131886174;

        public static final int background_location_bluetooth_feature_description = 2131886175;

        public static final int background_location_location_feature_description = 2131886176;

        public static final int background_location_title = 2131886177;

        public static final int barcode_capture = 2131886178;

        public static final int barcode_replace = 2131886179;

        public static final int barcode_scanner_error = 2131886180;

        public static final int beacon_service_message = 2131886181;

        public static final int beacon_transmission_error = 2131886182;

        public static final int bluetooth_notification_content = 2131886183;

        public static final int bluetooth_notification_content_sensors = 2131886184;

        public static final int bluetooth_notification_title = 2131886185;

        public static final int bt_discovery_in_progress = 2131886191;

        public static final int button_select_sensor = 2131886192;

        public static final int calendar_item_error_event_already_changed = 2131886193;

        public static final int calendar_item_error_event_already_started = 2131886194;

        public static final int camera_error = 2131886202;

        public static final int camera_service_error = 2131886203;

        public static final int cancel = 2131886204;

        public static final int change_default_alarm_sound = 2131886205;

        public static final int change_font_size = 2131886206;

        public static final int change_variable_convert_error = 2131886207;

        public static final int check_sensor_is_valid_message = 2131886211;

        public static final int check_sensor_is_valid_title = 2131886212;

        public static final int clear_sensors_error = 2131886213;

        public static final int clear_sensors_success = 2131886214;

        public static final int client = 2131886216;

        public static final int color_string_input_error = 2131886219;

        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131886220;

        public static final int com_google_firebase_crashlytics_version_control_info = 2131886221;

        public static final int composio_action_error = 2131886240;

        public static final int connected = 2131886241;

        public static final int continue_form = 2131886242;

        public static final int control_service_form_tester = 2131886243;

        public static final int control_service_variable_editor = 2131886244;

        public static final int could_not_randomize_forms = 2131886246;

        public static final int could_not_show_page_indicator = 2131886247;

        public static final int couple_button_participant = 2131886248;

        public static final int couple_button_researcher = 2131886249;

        public static final int couple_camera_permission_dialog_message = 2131886250;

        public static final int couple_camera_permission_dialog_negative = 2131886251;

        public static final int couple_camera_permission_dialog_title = 2131886252;

        public static final int couple_demo_button = 2131886253;

        public static final int couple_error_old_app = 2131886254;

        public static final int couple_error_old_lib = 2131886255;

        public static final int couple_fetching_form = 2131886256;

        public static final int couple_fetching_manifest = 2131886257;

        public static final int couple_fetching_manifest_file = 2131886258;

        public static final int couple_sensor_title = 2131886259;

        public static final int couple_text = 2131886260;

        public static final int coupling_progess_get_device_information = 2131886261;

        public static final int coupling_progress_uploading = 2131886262;

        public static final int crash_report_dialog_message = 2131886263;

        public static final int crash_report_dialog_title = 2131886264;

        public static final int crash_report_title = 2131886265;

        public static final int crash_toast_text = 2131886266;

        public static final int csv_format_error = 2131886267;

        public static final int data_available_stopped_message = 2131886268;

        public static final int data_available_stopped_message_delete = 2131886269;

        public static final int data_available_stopped_title = 2131886270;

        public static final int date_calendar_event_default_title = 2131886271;

        public static final int debug_information = 2131886273;

        public static final int debug_log_issue_description_hint = 2131886274;

        public static final int debug_log_issue_description_label = 2131886275;

        public static final int debug_logs_consent = 2131886276;

        public static final int debug_logs_device_info_spinner_description = 2131886277;

        public static final int debug_logs_exit_reasons_spinner_description = 2131886278;

        public static final int debug_logs_issue_mutable_value_description = 2131886279;

        public static final int debug_logs_issue_spinner_description = 2131886280;

        public static final int debug_logs_logcat_spinner_description = 2131886281;

        public static final int debug_logs_lanteren_log_spinner_description = 2131886282;

        public static final int debug_logs_upload_dialog_message = 2131886283;

        public static final int debug_logs_upload_dialog_title = 2131886284;

        public static final int debug_logs_upload_failed_message = 2131886285;

        public static final int debug_logs_upload_retry = 2131886286;

        public static final int debug_logs_upload_successful_message = 2131886287;

        public static final int debug_mail_subject = 2131886288;

        public static final int default_web_client_id = 2131886291;

        public static final int delete_sensor_data_successful = 2131886293;

        public static final int demo_text = 2131886294;

        public static final int development_preference_category = 2131886296;

        public static final int device_compatability_title = 2131886297;

        public static final int device_information_overview_description = 2131886298;

        public static final int device_overview_skip = 2131886299;

        public static final int dialog_change_variable_title = 2131886300;

        public static final int disable_battery_optimizations = 2131886301;

        public static final int disable_battery_optimizations_optional = 2131886302;

        public static final int disable_hibernation = 2131886303;

        public static final int disable_hibernation_instruction_android11 = 2131886304;

        public static final int disable_hibernation_instruction_android12 = 2131886305;

        public static final int disable_hibernation_instruction_other = 2131886306;

        public static final int disable_silent_mode = 2131886307;

        public static final int disconnected = 2131886308;

        public static final int display_offline_video_not_available = 2131886309;

        public static final int display_offline_video_start = 2131886310;

        public static final int downloading_data = 2131886320;

        public static final int draw_overlay_request_error = 2131886321;

        public static final int duplicated_tag_warning = 2131886327;

        public static final int enable_bluetooth = 2131886329;

        public static final int enable_location = 2131886330;

        public static final int eq5d_best = 2131886331;

        public static final int eq5d_sum = 2131886332;

        public static final int eq5d_sum_start = 2131886333;

        public static final int eq5d_worst = 2131886334;

        public static final int error_coupling_error_other = 2131886336;

        public static final int error_coupling_no_internet = 2131886337;

        public static final int error_empty_input = 2131886338;

        public static final int error_location_disabled = 2131886340;

        public static final int error_occured = 2131886341;

        public static final int error_old_app = 2131886342;

        public static final int error_old_app_itemformat = 2131886343;

        public static final int error_play_services = 2131886344;

        public static final int external_item_no_result = 2131886348;

        public static final int external_item_result_ok = 2131886349;

        public static final int file_fetch_failed = 2131886353;

        public static final int file_invalid = 2131886354;

        public static final int file_missing = 2131886355;

        public static final int finish_content_description = 2131886356;

        public static final int finish_study_dialog_message = 2131886357;

        public static final int finish_study_dialog_title = 2131886358;

        public static final int firebase_database_url = 2131886359;

        public static final int font_size = 2131886360;

        public static final int font_size_extra_large = 2131886361;

        public static final int font_size_extra_small = 2131886362;

        public static final int font_size_large = 2131886363;

        public static final int font_size_medium = 2131886364;

        public static final int font_size_small = 2131886365;

        public static final int form_action_incomplete = 2131886366;

        public static final int form_loading = 2131886367;

        public static final int form_parse_error = 2131886368;

        public static final int form_reminder_message = 2131886369;

        public static final int form_reminder_title = 2131886370;

        public static final int form_saved_error = 2131886371;

        public static final int form_saving = 2131886372;

        public static final int formcard_description = 2131886373;

        public static final int formcard_title = 2131886374;

        public static final int gamification_activity_title = 2131886375;

        public static final int gamification_current_level = 2131886376;

        public static final int gamification_new_level = 2131886377;

        public static final int gamification_new_level_notification_desc = 2131886378;

        public static final int gamification_new_level_notification_title = 2131886379;

        public static final int gamification_streak = 2131886380;

        public static final int gcm_defaultSenderId = 2131886381;

        public static final int google_api_key = 2131886382;

        public static final int google_app_id = 2131886383;

        public static final int google_crash_reporting_api_key = 2131886384;

        public static final int google_storage_bucket = 2131886385;

        public static final int grantLockAppsOverlay = 2131886386;

        public static final int grant_accessibility_system_message = 2131886387;

        public static final int grant_background_location_description = 2131886388;

        public static final int grant_background_location_system_message = 2131886389;

        public static final int grant_exact_alarms_permission = 2131886390;

        public static final int grant_external_storage_permission = 2131886391;

        public static final int grant_location_permission_android_11 = 2131886392;

        public static final int grant_location_permission_gingerbread = 2131886393;

        public static final int grant_notification_access = 2131886394;

        public static final int grant_notification_policy_access = 2131886395;

        public static final int grant_permission_in_system_dialog_message = 2131886396;

        public static final int grant_permission_in_system_error = 2131886397;

        public static final int grant_permission_in_system_message = 2131886398;

        public static final int grant_permissions = 2131886399;

        public static final int grant_permissions_error = 2131886400;

        public static final int grant_permissions_message = 2131886401;

        public static final int grant_push_notification_access = 2131886402;

        public static final int grant_removable_storage = 2131886403;

        public static final int grant_show_push_notifications_message = 2131886404;

        public static final int home_battery = 2131886406;

        public static final int home_battery_charging = 2131886407;

        public static final int home_btn_finish_study = 2131886408;

        public static final int home_btn_pause_study = 2131886409;

        public static final int home_btn_recouple_sensors = 2131886410;

        public static final int home_btn_start_study = 2131886411;

        public static final int home_btn_sync_study = 2131886412;

        public static final int home_btn_uncouple_sensors = 2131886413;

        public static final int home_btn_upload_no_results = 2131886414;

        public static final int home_btn_upload_results = 2131886415;

        public static final int home_messages = 2131886416;

        public static final int home_screen_activity_battery_toast = 2131886417;

        public static final int home_screen_activity_menu_battery = 2131886418;

        public static final int home_screen_activity_menu_battery_charging = 2131886419;

        public static final int home_screen_activity_menu_control_study = 2131886420;

        public static final int home_screen_activity_menu_imprint = 2131886421;

        public static final int home_screen_activity_menu_intro_start = 2131886422;

        public static final int home_screen_activity_menu_privacy_policy = 2131886423;

        public static final int home_screen_activity_menu_settings = 2131886424;

        public static final int home_screen_activity_menu_tos = 2131886425;

        public static final int home_txt_appVersion = 2131886426;

        public static final int home_txt_proband = 2131886427;

        public static final int home_txt_samplingday = 2131886428;

        public static final int home_txt_study = 2131886429;

        public static final int home_txt_version = 2131886430;

        public static final int home_txt_versionCode = 2131886431;

        public static final int ignore_battery_optimizations_error = 2131886433;

        public static final int image_capture = 2131886434;

        public static final int image_choose = 2131886435;

        public static final int image_folder_not_exist = 2131886436;

        public static final int image_replace = 2131886437;

        public static final int indefinite_completable_show_title = 2131886439;

        public static final int informed_consent_permission_line = 2131886441;

        public static final int informed_consent_title = 2131886442;

        public static final int install_play_services = 2131886443;

        public static final int intent_chooser_description = 2131886444;

        public static final int intro_alarm_description = 2131886445;

        public static final int intro_alarm_title = 2131886446;

        public static final int intro_questionnaire_description = 2131886447;

        public static final int intro_questionnaire_title = 2131886448;

        public static final int intro_welcome_description = 2131886449;

        public static final int intro_welcome_title = 2131886450;

        public static final int label_new_static_location_hint = 2131886452;

        public static final int label_new_static_location_no_location_to_label = 2131886453;

        public static final int last_data_received = 2131886454;

        public static final int location_acc = 2131886466;

        public static final int location_accept = 2131886467;

        public static final int location_accuracy_desc = 2131886468;

        public static final int location_alt = 2131886469;

        public static final int location_capture = 2131886470;

        public static final int location_getting = 2131886471;

        public static final int location_go_to = 2131886472;

        public static final int location_lat = 2131886473;

        public static final int location_lon = 2131886474;

        public static final int location_provider_disabled_error = 2131886475;

        public static final int location_provider_location_acc = 2131886476;

        public static final int location_replace = 2131886477;

        public static final int location_request_error = 2131886478;

        public static final int location_show = 2131886479;

        public static final int locked_app = 2131886480;

        public static final int log_location_deactivated_description = 2131886481;

        public static final int log_location_deactivated_title = 2131886482;

        public static final int manifest_server_error = 2131886566;

        public static final int manifest_tag_error = 2131886567;

        public static final int mapactivity_marker_title = 2131886568;

        public static final int measurement_enabled_message = 2131886592;

        public static final int measurement_enabled_message_stop = 2131886593;

        public static final int measurement_enabled_title = 2131886594;

        public static final int mediListAddButtonText = 2131886595;

        public static final int mediListCapsule = 2131886596;

        public static final int mediListDialogNameChange = 2131886597;

        public static final int mediListDialogNameNew = 2131886598;

        public static final int mediListDialogNameTaken = 2131886599;

        public static final int mediListDialogWarningIncomplete = 2131886600;

        public static final int mediListDrops = 2131886601;

        public static final int mediListMediDose = 2131886602;

        public static final int mediListMediName = 2131886603;

        public static final int mediListMediType = 2131886604;

        public static final int mediListPills = 2131886605;

        public static final int mediListTaken = 2131886606;

        public static final int menu_content_description = 2131886607;

        public static final int menu_item_refresh = 2131886608;

        public static final int messaging_err_404 = 2131886613;

        public static final int minutes = 2131886614;

        public static final int mock_location_setting_string = 2131886615;

        public static final int mock_location_setting_string_api14 = 2131886616;

        public static final int mock_location_setting_string_samsung = 2131886617;

        public static final int lanteren_sensor_null = 2131886621;

        public static final int next = 2131886693;

        public static final int no_data_available = 2131886694;

        public static final int no_email_app_error = 2131886695;

        public static final int no_form_available_error = 2131886696;

        public static final int no_mac = 2131886697;

        public static final int no_sensor = 2131886698;

        public static final int no_valid_picture_error = 2131886699;

        public static final int notification_access_request_error = 2131886702;

        public static final int notification_channel_gamification = 2131886703;

        public static final int notification_channel_gamification_description = 2131886704;

        public static final int notification_channel_message = 2131886705;

        public static final int notification_channel_message_notifications_description = 2131886706;

        public static final int notification_channel_only_display = 2131886707;

        public static final int notification_channel_only_display_description = 2131886708;

        public static final int notification_channel_ring = 2131886709;

        public static final int notification_channel_ring_description = 2131886710;

        public static final int notification_channel_ring_old = 2131886711;

        public static final int notification_channel_service = 2131886712;

        public static final int notification_channel_service_notifications_description = 2131886713;

        public static final int notification_group_alarm = 2131886714;

        public static final int notification_group_bluetooth = 2131886715;

        public static final int notification_group_gamification = 2131886716;

        public static final int notification_group_main = 2131886717;

        public static final int notification_group_message = 2131886718;

        public static final int notification_group_permission = 2131886719;

        public static final int notification_group_service = 2131886720;

        public static final int notification_message = 2131886721;

        public static final int notification_text_click_more = 2131886722;

        public static final int notification_text_click_one = 2131886723;

        public static final int notification_text_message_more = 2131886724;

        public static final int notification_text_message_one = 2131886725;

        public static final int notification_title = 2131886726;

        public static final int ok = 2131886727;

        public static final int one_of_no_sinks_connected = 2131886728;

        public static final int open_application_settings = 2131886729;

        public static final int pattern_input_error = 2131886735;

        public static final int permission_activity_accept = 2131886736;

        public static final int permission_app_usage = 2131886737;

        public static final int permission_battery = 2131886738;

        public static final int permission_desc_app_usage = 2131886739;

        public static final int permission_desc_battery = 2131886740;

        public static final int permission_desc_disable_hibernation = 2131886741;

        public static final int permission_desc_lockapps = 2131886742;

        public static final int permission_desc_lanteren_sensor = 2131886743;

        public static final int permission_desc_notification = 2131886744;

        public static final int permission_desc_removable_storage = 2131886745;

        public static final int permission_desc_schedule_exact_alarms_usage = 2131886746;

        public static final int permission_desc_show_push_notifications = 2131886747;

        public static final int permission_ext_sd_instructions = 2131886748;

        public static final int permission_lockapps = 2131886749;

        public static final int permission_lanteren_sensor = 2131886750;

        public static final int permission_notification = 2131886751;

        public static final int permission_removable_storage = 2131886752;

        public static final int permission_required = 2131886753;

        public static final int permission_revoken_desc = 2131886754;

        public static final int permission_revoken_title = 2131886755;

        public static final int permission_schedule_exact_alarms_usage = 2131886756;

        public static final int permission_show_push_notifications = 2131886757;

        public static final int permission_title = 2131886758;

        public static final int permission_warning_toast = 2131886759;

        public static final int play_services_btn_disable = 2131886760;

        public static final int play_services_btn_install = 2131886761;

        public static final int play_services_message = 2131886762;

        public static final int play_services_title = 2131886763;

        public static final int please_wait_long = 2131886764;

        public static final int previous = 2131886766;

        public static final int project_id = 2131886767;

        public static final int qr_code_recognized = 2131886773;

        public static final int qr_code_recognized_not_valid = 2131886774;

        public static final int record_audio_notification_content = 2131886777;

        public static final int record_audio_notification_title = 2131886778;

        public static final int repeat_sound_item_finished = 2131886779;

        public static final int repeat_sound_item_instructions = 2131886780;

        public static final int request_permission_text = 2131886781;

        public static final int reset_variables = 2131886782;

        public static final int reset_warning_visibility = 2131886783;

        public static final int reset_warning_visibility_desc = 2131886784;

        public static final int reset_warning_visibility_not_successful = 2131886785;

        public static final int reset_warning_visibility_successful = 2131886786;

        public static final int restart = 2131886787;

        public static final int root_element_error = 2131886788;

        public static final int root_namespace_error = 2131886789;

        public static final int select_alarm_sound = 2131886795;

        public static final int select_sensor = 2131886796;

        public static final int send_debug_logs = 2131886798;

        public static final int sending_items = 2131886799;

        public static final int sensor_battery_low_message = 2131886800;

        public static final int sensor_battery_low_title = 2131886801;

        public static final int sensor_connected = 2131886802;

        public static final int sensor_disconnected = 2131886803;

        public static final int sensor_disconnected_error = 2131886804;

        public static final int sensor_not_capable = 2131886805;

        public static final int sensor_overview_description = 2131886806;

        public static final int sensor_overview_skip = 2131886807;

        public static final int sensor_overview_title = 2131886808;

        public static final int sensor_update_message = 2131886809;

        public static final int sensor_update_title = 2131886810;

        public static final int sensor_value_null = 2131886811;

        public static final int signature_description = 2131886814;

        public static final int signature_not_signed = 2131886815;

        public static final int signature_title = 2131886816;

        public static final int sleepLoggingContentDescription = 2131886817;

        public static final int sleepLoggingEight = 2131886818;

        public static final int sleepLoggingEighteen = 2131886819;

        public static final int sleepLoggingEleven = 2131886820;

        public static final int sleepLoggingFifteen = 2131886821;

        public static final int sleepLoggingFive = 2131886822;

        public static final int sleepLoggingFour = 2131886823;

        public static final int sleepLoggingFourteen = 2131886824;

        public static final int sleepLoggingNine = 2131886825;

        public static final int sleepLoggingNineteen = 2131886826;

        public static final int sleepLoggingOne = 2131886827;

        public static final int sleepLoggingSeven = 2131886828;

        public static final int sleepLoggingSeventeen = 2131886829;

        public static final int sleepLoggingSix = 2131886830;

        public static final int sleepLoggingSixteen = 2131886831;

        public static final int sleepLoggingTen = 2131886832;

        public static final int sleepLoggingThirteen = 2131886833;

        public static final int sleepLoggingThree = 2131886834;

        public static final int sleepLoggingTwelve = 2131886835;

        public static final int sleepLoggingTwenty = 2131886836;

        public static final int sleepLoggingTwentyOne = 2131886837;

        public static final int sleepLoggingTwentyThree = 2131886838;

        public static final int sleepLoggingTwentyTwo = 2131886839;

        public static final int sleepLoggingTwo = 2131886840;

        public static final int sleepLoggingZero = 2131886841;

        public static final int start_presentation = 2131886843;

        public static final int start_study = 2131886844;

        public static final int start_study_dialog_body = 2131886845;

        public static final int start_study_dialog_title = 2131886846;

        public static final int storage_location_external = 2131886851;

        public static final int storage_location_internal = 2131886852;

        public static final int study_has_ended_title = 2131886853;

        public static final int study_not_running_cardview = 2131886854;

        public static final int study_warning_title_multi = 2131886855;

        public static final int study_warning_title_single = 2131886856;

        public static final int study_was_not_started_title = 2131886857;

        public static final int success = 2131886858;

        public static final int synchronize_data = 2131886861;

        public static final int third_party_app_instructions = 2131886864;

        public static final int third_party_app_overview_description = 2131886865;

        public static final int third_party_app_overview_title = 2131886866;

        public static final int third_party_app_title = 2131886867;

        public static final int third_party_audio_classifier_description = 2131886868;

        public static final int third_party_audio_classifier_name = 2131886869;

        public static final int third_party_audio_sens_name = 2131886870;

        public static final int third_party_install_app = 2131886871;

        public static final int title_activity_permission = 2131886872;

        public static final int title_control_study = 2131886873;

        public static final int title_coupling = 2131886874;

        public static final int title_homescreen = 2131886875;

        public static final int title_messaging = 2131886876;

        public static final int title_settings = 2131886877;

        public static final int toast_app_not_found = 2131886878;

        public static final int upload_all_successful = 2131886883;

        public static final int upload_logs_error = 2131886884;

        public static final int upload_logs_message = 2131886885;

        public static final int upload_logs_success = 2131886886;

        public static final int upload_logs_title = 2131886887;

        public static final int upload_some_failed = 2131886888;

        public static final int uploading_data = 2131886889;

        public static final int use_volume_rocker = 2131886890;

        public static final int validate_configuration = 2131886893;

        public static final int video_capture = 2131886894;

        public static final int video_choose = 2131886895;

        public static final int video_play = 2131886896;

        public static final int video_replace = 2131886897;

        public static final int video_url_is_null = 2131886898;

        public static final int warning_dnd_desc = 2131886899;

        public static final int warning_dnd_title = 2131886900;

        public static final int warning_location_desc = 2131886901;

        public static final int warning_location_title = 2131886902;

        public static final int warning_manufacturer_desc = 2131886903;

        public static final int warning_manufacturer_title = 2131886904;

        public static final int warning_mediathek_desc = 2131886905;

        public static final int warning_mediathek_title = 2131886906;

        public static final int xs_settings = 2131887030;
    }

    public static final class style {
        private style() {
        }

        public static final int AppCompatAlertDialogStyle = 2131951628;

        public static final int DashboardButton = 2131951920;

        public static final int DatePickerTheme = 2131951921;

        public static final int DialogTheme = 2131951924;

        public static final int FormTheme = 2131951941;

        public static final int GenericProgressIndicator = 2131951942;

        public static final int MainTheme = 2131951949;

        public static final int Material_Drawable_CheckBox = 2131951962;

        public static final int Material_Drawable_RadioButton = 2131951973;

        public static final int Material_Drawable_SliderWithThumb = 2131951981;

        public static final int Material_Drawable_SliderWithoutThumb = 2131951982;

        public static final int MusicPlayer = 2131952046;

        public static final int SwitchStyle = 2131952204;

        public static final int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131952381;

        public static final int XSTheme_Seekbar = 2131953009;

        public static final int fade_animation = 2131953011;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CircleIndicator = { 2130968835, 2130968836, 2130968837, 2130968838, 2130968839,
                2130968840, 2130968841, 2130968842, 2130968843 };

        public static final int CircleIndicator_ci_animator = 0;

        public static final int CircleIndicator_ci_animator_reverse = 1;

        public static final int CircleIndicator_ci_drawable = 2;

        public static final int CircleIndicator_ci_drawable_unselected = 3;

        public static final int CircleIndicator_ci_gravity = 4;

        public static final int CircleIndicator_ci_height = 5;

        public static final int CircleIndicator_ci_margin = 6;

        public static final int CircleIndicator_ci_orientation = 7;

        public static final int CircleIndicator_ci_width = 8;

        public static final int[] FlowLayout = { 2130969436, 2130969441, 2130969624, 2130970547 };

        public static final int[] FlowLayout_LayoutParams = { 2130969549, 2130969608 };

        public static final int FlowLayout_LayoutParams_layout_breakLine = 0;

        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;

        public static final int FlowLayout_horizontalItemSpacing = 0;

        public static final int FlowLayout_horizontalSpacing = 1;

        public static final int FlowLayout_lineSpacing = 2;

        public static final int FlowLayout_verticalSpacing = 3;

        public static final int[] IndefiniteCompletableView = { 2130969463 };

        public static final int IndefiniteCompletableView_indefinite_completable_text = 0;

        public static final int[] MaterialSlider = {
                16842766, 16842927, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871,
                2130969872, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879,
                2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887 };

        public static final int MaterialSlider_android_enabled = 0;

        public static final int MaterialSlider_android_gravity = 1;

        public static final int MaterialSlider_msl_alwaysFillThumb = 2;

        public static final int MaterialSlider_msl_discreteMode = 3;

        public static final int MaterialSlider_msl_fontFamily = 4;

        public static final int MaterialSlider_msl_interpolator = 5;

        public static final int MaterialSlider_msl_maxValue = 6;

        public static final int MaterialSlider_msl_minValue = 7;

        public static final int MaterialSlider_msl_primaryColor = 8;

        public static final int MaterialSlider_msl_secondaryColor = 9;

        public static final int MaterialSlider_msl_showThumb = 10;

        public static final int MaterialSlider_msl_stepValue = 11;

        public static final int MaterialSlider_msl_textColor = 12;

        public static final int MaterialSlider_msl_textSize = 13;

        public static final int MaterialSlider_msl_textStyle = 14;

        public static final int MaterialSlider_msl_thumbBorderSize = 15;

        public static final int MaterialSlider_msl_thumbColor = 16;

        public static final int MaterialSlider_msl_thumbFocusRadius = 17;

        public static final int MaterialSlider_msl_thumbRadius = 18;

        public static final int MaterialSlider_msl_trackCap = 19;

        public static final int MaterialSlider_msl_trackSize = 20;

        public static final int MaterialSlider_msl_transformAnimDuration = 21;

        public static final int MaterialSlider_msl_travelAnimDuration = 22;

        public static final int MaterialSlider_msl_value = 23;

        public static final int[] LanterenWebView = { 2130969221, 2130969222, 2130969223, 2130969915 };

        public static final int LanterenWebView_enableLinks = 0;

        public static final int LanterenWebView_enableProgressBar = 1;

        public static final int LanterenWebView_enableSwipeToRefresh = 2;

        public static final int LanterenWebView_openLinksOutsideOfWebview = 3;

        public static final int[] SleepLogging = { 16843087 };

        public static final int SleepLogging_android_text = 0;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_provider = 2132082688;

        public static final int lockapps_accessibility = 2132082689;

        public static final int preferences = 2132082695;
    }
}
