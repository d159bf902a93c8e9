package nils.visualisator5000.free;

public final class R {
    public static final class attr {
        /**  The adSize 
         */
        public static final int adSize = 0x7f010000;
        /**  A comma-separated list of supported additional ad sizes. 
         */
        public static final int adSizes = 0x7f010001;
        /**  The AdMob ad unit ID 
         */
        public static final int adUnitId = 0x7f010002;
        /**  The color scheme to use for this SignInButton.  Use constant values defined in {@link SignInButton}, e.g,
 {@link SignInButton#COLOR_DARK}. 
         */
        public static final int colorScheme = 0x7f010004;
        /**  The size to use for this SignInButton.  Use constant values defined in {@link SignInButton}, e.g,
 {@link SignInButton#SIZE_STANDARD}. 
         Must be one of the following constant values.
		<table>
		<colgroup align="left" />
		<colgroup align="left" />
		<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		<tr><td><code>standard</code></td><td>0</td><td></td></tr>
		<tr><td><code>wide</code></td><td>1</td><td></td></tr>
		<tr><td><code>icon_only</code></td><td>2</td><td></td></tr>
		</table>
                 */
        public static final int buttonSize = 0x7f010003;
        /**  The scopes off the Google Play Services APIs which should be requested 
         */
        public static final int scopeUris = 0x7f010005;
        public static final int imageAspectRatioAdjust = 0x7f010006;
        /**  The aspect ratio of the image in the view divided by the original aspect ratio of the image. 
         */
        public static final int imageAspectRatio = 0x7f010007;
        /**  Whether the image is cropped to a circle. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int circleCrop = 0x7f010008;
        /**  Type of map tiles to display. 
         Must be one of the following constant values.
		<table>
		<colgroup align="left" />
		<colgroup align="left" />
		<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		<tr><td><code>none</code></td><td>0</td><td></td></tr>
		<tr><td><code>normal</code></td><td>1</td><td></td></tr>
		<tr><td><code>satellite</code></td><td>2</td><td></td></tr>
		<tr><td><code>terrain</code></td><td>3</td><td></td></tr>
		<tr><td><code>hybrid</code></td><td>4</td><td></td></tr>
		</table>
                 */
        public static final int mapType = 0x7f010009;
        /**  Direction that the camera is pointing towards relative to grid north in degrees. 
         Must be a floating point value, such as "<code>1.2</code>".
                 */
        public static final int cameraBearing = 0x7f01000a;
        /**  Camera target coordinate latitude in degrees. 
         Must be a floating point value, such as "<code>1.2</code>".
                 */
        public static final int cameraTargetLat = 0x7f01000b;
        /**  Camera target coordinate longitude in degrees. 
         Must be a floating point value, such as "<code>1.2</code>".
                 */
        public static final int cameraTargetLng = 0x7f01000c;
        /**  Angle in degrees between the camera view direction and the vector coming from the sky. 
         Must be a floating point value, such as "<code>1.2</code>".
                 */
        public static final int cameraTilt = 0x7f01000d;
        /**  Zoom level for a camera viewing the map. 
         Must be a floating point value, such as "<code>1.2</code>".
                 */
        public static final int cameraZoom = 0x7f01000e;
        /**  Map lite mode 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int liteMode = 0x7f01000f;
        /**  Hint to enable/disable compass. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int uiCompass = 0x7f010010;
        /**  Hint to enable/disable rotation gesture. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int uiRotateGestures = 0x7f010011;
        /**  Hint to enable/disable scrolling gesture 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int uiScrollGestures = 0x7f010012;
        /**  Hint to enable/disable tilt gesture. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int uiTiltGestures = 0x7f010013;
        /**  Hint to enable/disable zoom controller 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int uiZoomControls = 0x7f010014;
        /**  Hint to enable/disable zoom gesture. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int uiZoomGestures = 0x7f010015;
        /**  Hint to use map view's lifecycle. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int useViewLifecycle = 0x7f010016;
        /**  Hint to place the map surface on top of all other views. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int zOrderOnTop = 0x7f010017;
        /**  Hint to enable/disable the map toolbar. 
         Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                 */
        public static final int uiMapToolbar = 0x7f010018;
        public static final int ambientEnabled = 0x7f010019;
        public static final int appTheme = 0x7f01001a;
        /**  The wallet environment to use for this fragment. 
         */
        public static final int environment = 0x7f01001b;
        /**  Style of the wallet fragment. Must be a reference to a xml style 
         */
        public static final int fragmentStyle = 0x7f01001c;
        /**  Mode of the fragment. 
         */
        public static final int fragmentMode = 0x7f01001d;
        /**  The height of the button. 
         */
        public static final int buyButtonHeight = 0x7f01001e;
        /**  The width of the button. 
         Must be one of the following constant values.

         <table>
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>match_parent</code></td><td>-1</td><td></td></tr>
         <tr><td><code>wrap_content</code></td><td>-2</td><td></td></tr>
         </table>

         */
        public static final int buyButtonWidth = 0x7f01001f;
        /**  The text shown on the button. 
         */
        public static final int buyButtonText = 0x7f010020;
        /**  The appearance of the button. 
         */
        public static final int buyButtonAppearance = 0x7f010021;
        /**  A reference to a style resource containing attributes for the
         TextView components which are used for the masked wallet details. 
         */
        public static final int maskedWalletDetailsTextAppearance = 0x7f010022;
        /**  A reference to a style resource containing attributes for the
         TextView components which are used for the headers of the masked wallet details. 
         */
        public static final int maskedWalletDetailsHeaderTextAppearance = 0x7f010023;
        /**  The background of the masked wallet details. 
         */
        public static final int maskedWalletDetailsBackground = 0x7f010024;
        /**  A reference to a style resource containing attributes for the
         Button component which is used to change the masked wallet. 
         */
        public static final int maskedWalletDetailsButtonTextAppearance = 0x7f010025;
        /**  The background of the button which is used to change the masked
         wallet. 
         */
        public static final int maskedWalletDetailsButtonBackground = 0x7f010026;
        /**  The type of the text color of the logo in details section. 
         */
        public static final int maskedWalletDetailsLogoTextColor = 0x7f010027;
        /**  The type of the image used as logo in the details section. 
         */
        public static final int maskedWalletDetailsLogoImageType = 0x7f010028;
        public static final int windowTransitionStyle = 0x7f010029;
    }
    public static final class color {
        public static final int black = 0x7f080024;
        public static final int common_action_bar_splitter = 0x7f080008;
        public static final int common_google_signin_btn_text_dark = 0x7f080026;
        public static final int common_google_signin_btn_text_dark_default = 0x7f080009;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f08000b;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f08000c;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f08000a;
        public static final int common_google_signin_btn_text_light = 0x7f080027;
        public static final int common_google_signin_btn_text_light_default = 0x7f08000d;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f08000f;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080010;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f08000e;
        public static final int common_plus_signin_btn_text_dark = 0x7f080028;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f080000;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f080002;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f080003;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f080001;
        public static final int common_plus_signin_btn_text_light = 0x7f080029;
        public static final int common_plus_signin_btn_text_light_default = 0x7f080004;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f080006;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f080007;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f080005;
        public static final int green = 0x7f080025;
        public static final int place_autocomplete_prediction_primary_text = 0x7f080013;
        public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f080014;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f080015;
        public static final int place_autocomplete_search_hint = 0x7f080012;
        public static final int place_autocomplete_search_text = 0x7f080011;
        public static final int place_autocomplete_separator = 0x7f080016;
        public static final int wallet_bright_foreground_disabled_holo_light = 0x7f08001c;
        public static final int wallet_bright_foreground_holo_dark = 0x7f080017;
        public static final int wallet_bright_foreground_holo_light = 0x7f08001d;
        public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f080019;
        public static final int wallet_dim_foreground_holo_dark = 0x7f080018;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f08001b;
        public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f08001a;
        public static final int wallet_highlighted_text_holo_dark = 0x7f080021;
        public static final int wallet_highlighted_text_holo_light = 0x7f080020;
        public static final int wallet_hint_foreground_holo_dark = 0x7f08001f;
        public static final int wallet_hint_foreground_holo_light = 0x7f08001e;
        public static final int wallet_holo_blue_light = 0x7f080022;
        public static final int wallet_link_text_light = 0x7f080023;
        public static final int wallet_primary_text_holo_light = 0x7f08002a;
        public static final int wallet_secondary_text_holo_dark = 0x7f08002b;
    }
    public static final class dimen {
        public static final int place_autocomplete_button_padding = 0x7f0a0000;
        public static final int place_autocomplete_powered_by_google_height = 0x7f0a0008;
        public static final int place_autocomplete_powered_by_google_start = 0x7f0a0009;
        public static final int place_autocomplete_prediction_height = 0x7f0a0003;
        public static final int place_autocomplete_prediction_horizontal_margin = 0x7f0a0004;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0a0005;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0a0006;
        public static final int place_autocomplete_progress_horizontal_margin = 0x7f0a0002;
        public static final int place_autocomplete_progress_size = 0x7f0a0001;
        public static final int place_autocomplete_separator_start = 0x7f0a0007;
    }
    public static final class drawable {
        public static final int cast_ic_notification_0 = 0x7f020000;
        public static final int cast_ic_notification_1 = 0x7f020001;
        public static final int cast_ic_notification_2 = 0x7f020002;
        public static final int cast_ic_notification_connecting = 0x7f020003;
        public static final int cast_ic_notification_on = 0x7f020004;
        public static final int common_full_open_on_phone = 0x7f020005;
        public static final int common_google_signin_btn_icon_dark = 0x7f020006;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020007;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020008;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020009;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02000a;
        public static final int common_google_signin_btn_icon_light = 0x7f02000b;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02000c;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02000d;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02000e;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02000f;
        public static final int common_google_signin_btn_text_dark = 0x7f020010;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020011;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020012;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020013;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020014;
        public static final int common_google_signin_btn_text_light = 0x7f020015;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020016;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020017;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020018;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020019;
        public static final int common_ic_googleplayservices = 0x7f02001a;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02001b;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02001c;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02001d;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02001e;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02001f;
        public static final int common_plus_signin_btn_icon_light = 0x7f020020;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020021;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020022;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020023;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020024;
        public static final int common_plus_signin_btn_text_dark = 0x7f020025;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020026;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020027;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020028;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020029;
        public static final int common_plus_signin_btn_text_light = 0x7f02002a;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02002b;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02002c;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02002d;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02002e;
        public static final int cycle_selector = 0x7f02002f;
        public static final int ic_launcher = 0x7f020030;
        public static final int ic_plusone_medium_off_client = 0x7f020031;
        public static final int ic_plusone_small_off_client = 0x7f020032;
        public static final int ic_plusone_standard_off_client = 0x7f020033;
        public static final int ic_plusone_tall_off_client = 0x7f020034;
        public static final int icon = 0x7f020035;
        public static final int menubutton_selector = 0x7f020036;
        public static final int next_selector = 0x7f020037;
        public static final int pause_selector = 0x7f020038;
        public static final int places_ic_clear = 0x7f020039;
        public static final int places_ic_search = 0x7f02003a;
        public static final int playpause_selector = 0x7f02003b;
        public static final int powered_by_google_dark = 0x7f02003c;
        public static final int powered_by_google_light = 0x7f02003d;
        public static final int previous_selector = 0x7f02003e;
    }
    public static final class id {
        public static final int AudioSourceLinearLayout = 0x7f09002e;
        public static final int ImageView1 = 0x7f09005d;
        public static final int ImageView10 = 0x7f09006f;
        public static final int ImageView11 = 0x7f090071;
        public static final int ImageView12 = 0x7f090073;
        public static final int ImageView13 = 0x7f090075;
        public static final int ImageView14 = 0x7f090077;
        public static final int ImageView15 = 0x7f09007a;
        public static final int ImageView16 = 0x7f09007d;
        public static final int ImageView18 = 0x7f090080;
        public static final int ImageView19 = 0x7f090083;
        public static final int ImageView2 = 0x7f09005f;
        public static final int ImageView20 = 0x7f090086;
        public static final int ImageView21 = 0x7f090089;
        public static final int ImageView22 = 0x7f09008c;
        public static final int ImageView23 = 0x7f09008f;
        public static final int ImageView24 = 0x7f090092;
        public static final int ImageView25 = 0x7f090095;
        public static final int ImageView26 = 0x7f09009e;
        public static final int ImageView27 = 0x7f090098;
        public static final int ImageView28 = 0x7f09009b;
        public static final int ImageView3 = 0x7f090061;
        public static final int ImageView4 = 0x7f090063;
        public static final int ImageView5 = 0x7f090065;
        public static final int ImageView6 = 0x7f090067;
        public static final int ImageView7 = 0x7f090069;
        public static final int ImageView8 = 0x7f09006b;
        public static final int ImageView9 = 0x7f09006d;
        public static final int LinearLayout01 = 0x7f09002a;
        public static final int LinearLayoutAudioSource = 0x7f09002f;
        public static final int LinearLayoutOrientation = 0x7f09004b;
        public static final int LinearLayoutToggleVis = 0x7f09002c;
        public static final int MainMenuLinearLayout = 0x7f090036;
        public static final int OrientationLinearLayout = 0x7f09004a;
        public static final int QualityLinearLayout = 0x7f090057;
        public static final int ScrollView01 = 0x7f09002b;
        public static final int ToggleVisLinearLayout = 0x7f09005c;
        public static final int UIlayout_MusicPauseButton = 0x7f0900a2;
        public static final int UIlayout_cycleButton = 0x7f0900a4;
        public static final int UIlayout_pauseButton = 0x7f0900a3;
        public static final int adLayout = 0x7f09002d;
        public static final int adjust_height = 0x7f090007;
        public static final int adjust_width = 0x7f090008;
        public static final int android_pay = 0x7f090028;
        public static final int android_pay_dark = 0x7f09001f;
        public static final int android_pay_light = 0x7f090020;
        public static final int android_pay_light_with_border = 0x7f090021;
        public static final int auto = 0x7f090004;
        public static final int book_now = 0x7f090018;
        public static final int btnAbout = 0x7f090049;
        public static final int btnAudioSource = 0x7f090041;
        public static final int btnBuyAdFreeVersion = 0x7f090037;
        public static final int btnLiveWallpaper = 0x7f090043;
        public static final int btnOrientation = 0x7f090046;
        public static final int btnQuality = 0x7f09003f;
        public static final int btnToggleVisualisations = 0x7f090039;
        public static final int btnVisualise = 0x7f090038;
        public static final int btnWhatsNew = 0x7f090048;
        public static final int buttonBuy14 = 0x7f090078;
        public static final int buttonBuy15 = 0x7f09007b;
        public static final int buttonBuy16 = 0x7f09007e;
        public static final int buttonBuy18 = 0x7f090081;
        public static final int buttonBuy19 = 0x7f090084;
        public static final int buttonBuy20 = 0x7f090087;
        public static final int buttonBuy21 = 0x7f09008a;
        public static final int buttonBuy22 = 0x7f09008d;
        public static final int buttonBuy23 = 0x7f090090;
        public static final int buttonBuy24 = 0x7f090093;
        public static final int buttonBuy25 = 0x7f090096;
        public static final int buttonBuy26 = 0x7f09009f;
        public static final int buttonBuy27 = 0x7f090099;
        public static final int buttonBuy28 = 0x7f09009c;
        public static final int buyButton = 0x7f090014;
        public static final int buy_now = 0x7f090019;
        public static final int buy_with = 0x7f09001a;
        public static final int buy_with_google = 0x7f09001b;
        public static final int cancel_error_button = 0x7f090035;
        public static final int cast_notification_id = 0x7f090000;
        public static final int checkAutoCycle = 0x7f09003b;
        public static final int checkAutoCycle01 = 0x7f09005e;
        public static final int checkAutoCycle02 = 0x7f090060;
        public static final int checkAutoCycle03 = 0x7f090062;
        public static final int checkAutoCycle04 = 0x7f090064;
        public static final int checkAutoCycle05 = 0x7f090066;
        public static final int checkAutoCycle06 = 0x7f090068;
        public static final int checkAutoCycle07 = 0x7f09006a;
        public static final int checkAutoCycle08 = 0x7f09006c;
        public static final int checkAutoCycle09 = 0x7f09006e;
        public static final int checkAutoCycle10 = 0x7f090070;
        public static final int checkAutoCycle11 = 0x7f090072;
        public static final int checkAutoCycle12 = 0x7f090074;
        public static final int checkAutoCycle13 = 0x7f090076;
        public static final int checkAutoCycle14 = 0x7f090079;
        public static final int checkAutoCycle15 = 0x7f09007c;
        public static final int checkAutoCycle16 = 0x7f09007f;
        public static final int checkAutoCycle18 = 0x7f090082;
        public static final int checkAutoCycle19 = 0x7f090085;
        public static final int checkAutoCycle20 = 0x7f090088;
        public static final int checkAutoCycle21 = 0x7f09008b;
        public static final int checkAutoCycle22 = 0x7f09008e;
        public static final int checkAutoCycle23 = 0x7f090091;
        public static final int checkAutoCycle24 = 0x7f090094;
        public static final int checkAutoCycle25 = 0x7f090097;
        public static final int checkAutoCycle26 = 0x7f0900a0;
        public static final int checkAutoCycle27 = 0x7f09009a;
        public static final int checkAutoCycle28 = 0x7f09009d;
        public static final int checkDoSilenceDetection = 0x7f090045;
        public static final int checkMenuSounds = 0x7f090044;
        public static final int checkShuffle = 0x7f09003a;
        public static final int classic = 0x7f090022;
        public static final int closewhatsnewbutton = 0x7f0900a9;
        public static final int cycleSpeedLayout = 0x7f09003c;
        public static final int cycleSpeedText = 0x7f09003d;
        public static final int dark = 0x7f090005;
        public static final int delphynLinearLayout = 0x7f0900a6;
        public static final int donate_with = 0x7f09001c;
        public static final int donate_with_google = 0x7f09001d;
        public static final int generic_error_descr = 0x7f090033;
        public static final int google_wallet_classic = 0x7f090023;
        public static final int google_wallet_grayscale = 0x7f090024;
        public static final int google_wallet_monochrome = 0x7f090025;
        public static final int grayscale = 0x7f090026;
        public static final int holo_dark = 0x7f09000e;
        public static final int holo_light = 0x7f09000f;
        public static final int hybrid = 0x7f09000a;
        public static final int icon_only = 0x7f090001;
        public static final int item = 0x7f090032;
        public static final int light = 0x7f090006;
        public static final int logo_only = 0x7f09001e;
        public static final int match_parent = 0x7f090016;
        public static final int monochrome = 0x7f090027;
        public static final int none = 0x7f090009;
        public static final int normal = 0x7f09000b;
        public static final int orientation_landscape = 0x7f09004c;
        public static final int orientation_portrait = 0x7f09004d;
        public static final int orientation_sensor = 0x7f09004e;
        public static final int place_autocomplete_clear_button = 0x7f090051;
        public static final int place_autocomplete_powered_by_google = 0x7f090053;
        public static final int place_autocomplete_prediction_primary_text = 0x7f090055;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f090056;
        public static final int place_autocomplete_progress = 0x7f090054;
        public static final int place_autocomplete_search_button = 0x7f09004f;
        public static final int place_autocomplete_search_input = 0x7f090050;
        public static final int place_autocomplete_separator = 0x7f090052;
        public static final int plasmapro5000button = 0x7f0900a8;
        public static final int production = 0x7f090010;
        public static final int radio_blow = 0x7f09005b;
        public static final int radio_high = 0x7f090058;
        public static final int radio_low = 0x7f09005a;
        public static final int radio_medium = 0x7f090059;
        public static final int radio_mic = 0x7f090031;
        public static final int radio_monomix = 0x7f090030;
        public static final int sandbox = 0x7f090011;
        public static final int satellite = 0x7f09000c;
        public static final int seekbar = 0x7f09003e;
        public static final int selectionDetails = 0x7f090015;
        public static final int send_error_button = 0x7f090034;
        public static final int slide = 0x7f090029;
        public static final int slideshow5000LinearLayout = 0x7f0900a7;
        public static final int slideshow5000LinearLayoutBla = 0x7f0900a5;
        public static final int standard = 0x7f090002;
        public static final int strict_sandbox = 0x7f090012;
        public static final int terrain = 0x7f09000d;
        public static final int test = 0x7f090013;
        public static final int txtAudioSource = 0x7f090042;
        public static final int txtOrientation = 0x7f090047;
        public static final int txtQualitySetting = 0x7f090040;
        public static final int visUIlayout = 0x7f0900a1;
        public static final int wide = 0x7f090003;
        public static final int wrap_content = 0x7f090017;
    }
    public static final class integer {
        /**  The version of google play services. 
         */
        public static final int google_play_services_version = 0x7f0b0000;
    }
    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int adlayout = 0x7f030001;
        public static final int audiosource = 0x7f030002;
        public static final int fatal_error_dlg = 0x7f030003;
        public static final int main = 0x7f030004;
        public static final int orientation = 0x7f030005;
        public static final int place_autocomplete_fragment = 0x7f030006;
        public static final int place_autocomplete_item_powered_by_google = 0x7f030007;
        public static final int place_autocomplete_item_prediction = 0x7f030008;
        public static final int place_autocomplete_progress = 0x7f030009;
        public static final int quality = 0x7f03000a;
        public static final int togglevis = 0x7f03000b;
        public static final int vis_ui_layout = 0x7f03000c;
        public static final int vis_ui_layout_free = 0x7f03000d;
        public static final int whatsnew = 0x7f03000e;
    }
    public static final class raw {
        public static final int a = 0x7f050000;
        public static final int analogosc = 0x7f050001;
        public static final int androidlove = 0x7f050002;
        public static final int b = 0x7f050003;
        public static final int blueball = 0x7f050004;
        public static final int bouncingcubes = 0x7f050005;
        public static final int bumpmap_ps = 0x7f050006;
        public static final int c = 0x7f050007;
        public static final int charlesrichardson = 0x7f050008;
        public static final int checkerboard = 0x7f050009;
        public static final int checkerboard_envmap = 0x7f05000a;
        public static final int circfft = 0x7f05000b;
        public static final int classicfreqspectrum = 0x7f05000c;
        public static final int clave = 0x7f05000d;
        public static final int colordiscosc = 0x7f05000e;
        public static final int coloredpoint_ps = 0x7f05000f;
        public static final int coloredpoint_vs = 0x7f050010;
        public static final int colormask_ps = 0x7f050011;
        public static final int crossfade_ps = 0x7f050012;
        public static final int customwireframe_ps = 0x7f050013;
        public static final int customwireframe_vs = 0x7f050014;
        public static final int cycle = 0x7f050015;
        public static final int cycle_down = 0x7f050016;
        public static final int d = 0x7f050017;
        public static final int darkenrgb_ps = 0x7f050018;
        public static final int delphyn_advert = 0x7f050019;
        public static final int deprecated_ubershader_ps = 0x7f05001a;
        public static final int disc = 0x7f05001b;
        public static final int disc_osc = 0x7f05001c;
        public static final int e = 0x7f05001d;
        public static final int f = 0x7f05001e;
        public static final int facebass = 0x7f05001f;
        public static final int fft_three_d = 0x7f050020;
        public static final int fft_three_d_ii = 0x7f050021;
        public static final int flower = 0x7f050022;
        public static final int freewarp_ps = 0x7f050023;
        public static final int frequency = 0x7f050024;
        public static final int generic_scaleduv_vs = 0x7f050025;
        public static final int generic_vs = 0x7f050026;
        public static final int gfxlogo = 0x7f050027;
        public static final int glass = 0x7f050028;
        public static final int grayscale_ps = 0x7f050029;
        public static final int green_vortex = 0x7f05002a;
        public static final int greenball = 0x7f05002b;
        public static final int gtm_analytics = 0x7f05002c;
        public static final int heart = 0x7f05002d;
        public static final int indivcoloredpoint_ps = 0x7f05002e;
        public static final int indivcoloredpoint_vs = 0x7f05002f;
        public static final int musiclogo = 0x7f050030;
        public static final int my_android_logo = 0x7f050031;
        public static final int next = 0x7f050032;
        public static final int next_down = 0x7f050033;
        public static final int nexus_spectrum = 0x7f050034;
        public static final int nexus_spectrum_range = 0x7f050035;
        public static final int nexus_spectrum_range_warped1 = 0x7f050036;
        public static final int nexus_spectrum_range_warped2 = 0x7f050037;
        public static final int nexus_spectrum_range_warped3 = 0x7f050038;
        public static final int nexus_spectrum_range_warped4 = 0x7f050039;
        public static final int nexus_spectrum_range_warped5 = 0x7f05003a;
        public static final int nexus_spectrum_range_warped6 = 0x7f05003b;
        public static final int nexus_spectrum_range_warped7 = 0x7f05003c;
        public static final int notebars = 0x7f05003d;
        public static final int paused = 0x7f05003e;
        public static final int paused_down = 0x7f05003f;
        public static final int perlin = 0x7f050040;
        public static final int perlin_ps = 0x7f050041;
        public static final int perlintegra_ps = 0x7f050042;
        public static final int permtexture = 0x7f050043;
        public static final int photoflight_advert = 0x7f050044;
        public static final int plasma = 0x7f050045;
        public static final int plasma_ps = 0x7f050046;
        public static final int plasmaosc = 0x7f050047;
        public static final int plasmaredux = 0x7f050048;
        public static final int playpaused = 0x7f050049;
        public static final int playpaused_down = 0x7f05004a;
        public static final int previous = 0x7f05004b;
        public static final int previous_down = 0x7f05004c;
        public static final int rainbow = 0x7f05004d;
        public static final int redball = 0x7f05004e;
        public static final int scroll_ps = 0x7f05004f;
        public static final int shiny1 = 0x7f050050;
        public static final int shinyvortex = 0x7f050051;
        public static final int simpleblit_ps = 0x7f050052;
        public static final int simpleblit_vs = 0x7f050053;
        public static final int skygradientbright = 0x7f050054;
        public static final int skygradientdark = 0x7f050055;
        public static final int slideshow_ad1 = 0x7f050056;
        public static final int slideshow_ad2 = 0x7f050057;
        public static final int slideshow_ad3 = 0x7f050058;
        public static final int speaker_full = 0x7f050059;
        public static final int spectrumrange1 = 0x7f05005a;
        public static final int spikeball = 0x7f05005b;
        public static final int spikeballwarp = 0x7f05005c;
        public static final int starfield = 0x7f05005d;
        public static final int stop = 0x7f05005e;
        public static final int surfwave = 0x7f05005f;
        public static final int terrain = 0x7f050060;
        public static final int texture_envmap_ps = 0x7f050061;
        public static final int texture_lambert_phong_ps = 0x7f050062;
        public static final int texture_lambert_ps = 0x7f050063;
        public static final int texture_ps = 0x7f050064;
        public static final int textureblit_ps = 0x7f050065;
        public static final int threebythreeboxblur_ps = 0x7f050066;
        public static final int twobytwoboxblur_ps = 0x7f050067;
        public static final int ubershader_envmap_vs = 0x7f050068;
        public static final int ubershader_vs = 0x7f050069;
        public static final int varywarp = 0x7f05006a;
        public static final int vertexcolors_lambert_phong_ps = 0x7f05006b;
        public static final int vertexcolors_lambert_ps = 0x7f05006c;
        public static final int vertexcolors_ps = 0x7f05006d;
        public static final int vertexcolors_texture_lambert_phong_ps = 0x7f05006e;
        public static final int vertexcolors_texture_ps = 0x7f05006f;
        public static final int warp_ps = 0x7f050070;
        public static final int warposc1 = 0x7f050071;
        public static final int yellowstar = 0x7f050072;
        public static final int zoomrotate = 0x7f050073;
        public static final int zoomrotate_ps = 0x7f050074;
    }
    public static final class string {
        public static final int accept = 0x7f070002;
        public static final int app_name = 0x7f07002c;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f070007;
        public static final int auth_google_play_services_client_google_display_name = 0x7f070006;
        public static final int cast_notification_connected_message = 0x7f070025;
        public static final int cast_notification_connecting_message = 0x7f070024;
        public static final int cast_notification_disconnect = 0x7f070026;
        public static final int common_google_play_services_api_unavailable_text = 0x7f07001d;
        public static final int common_google_play_services_enable_button = 0x7f07000f;
        public static final int common_google_play_services_enable_text = 0x7f07000e;
        public static final int common_google_play_services_enable_title = 0x7f07000d;
        public static final int common_google_play_services_install_button = 0x7f07000c;
        public static final int common_google_play_services_install_text_phone = 0x7f07000a;
        public static final int common_google_play_services_install_text_tablet = 0x7f07000b;
        public static final int common_google_play_services_install_title = 0x7f070009;
        public static final int common_google_play_services_invalid_account_text = 0x7f070018;
        public static final int common_google_play_services_invalid_account_title = 0x7f070017;
        public static final int common_google_play_services_network_error_text = 0x7f070016;
        public static final int common_google_play_services_network_error_title = 0x7f070015;
        public static final int common_google_play_services_notification_ticker = 0x7f070008;
        public static final int common_google_play_services_restricted_profile_text = 0x7f070021;
        public static final int common_google_play_services_restricted_profile_title = 0x7f070020;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f07001f;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f07001e;
        public static final int common_google_play_services_unknown_issue = 0x7f070027;
        public static final int common_google_play_services_unsupported_text = 0x7f07001a;
        public static final int common_google_play_services_unsupported_title = 0x7f070019;
        public static final int common_google_play_services_update_button = 0x7f07001b;
        public static final int common_google_play_services_update_text = 0x7f070011;
        public static final int common_google_play_services_update_title = 0x7f070010;
        public static final int common_google_play_services_updating_text = 0x7f070014;
        public static final int common_google_play_services_updating_title = 0x7f070013;
        public static final int common_google_play_services_wear_update_text = 0x7f070012;
        public static final int common_open_on_phone = 0x7f07001c;
        public static final int common_signin_button_text = 0x7f070022;
        public static final int common_signin_button_text_long = 0x7f070023;
        public static final int create_calendar_message = 0x7f070005;
        public static final int create_calendar_title = 0x7f070004;
        public static final int decline = 0x7f070003;
        public static final int description = 0x7f07002d;
        public static final int hello = 0x7f07002b;
        public static final int place_autocomplete_clear_button = 0x7f070029;
        public static final int place_autocomplete_search_hint = 0x7f070028;
        public static final int store_picture_message = 0x7f070001;
        public static final int store_picture_title = 0x7f070000;
        public static final int wallet_buy_button_place_holder = 0x7f07002a;
    }
    public static final class style {
        public static final int TallTitleBarTheme = 0x7f060011;
        public static final int TextAppearance = 0x7f06000d;
        public static final int TextAppearance_info_label = 0x7f06000e;
        public static final int TextAppearance_info_small = 0x7f06000f;
        public static final int TextAppearance_info_value = 0x7f060010;
        public static final int Theme_AppInvite_Preview = 0x7f060002;
        public static final int Theme_AppInvite_Preview_Base = 0x7f060001;
        public static final int Theme_IAPTheme = 0x7f060000;
        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f060005;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f060004;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f060003;
        public static final int WalletFragmentDefaultStyle = 0x7f060006;
        public static final int entry_layout = 0x7f06000b;
        public static final int form_value = 0x7f06000c;
        public static final int info_label = 0x7f060007;
        public static final int info_layout = 0x7f06000a;
        public static final int info_small = 0x7f060009;
        public static final int info_value = 0x7f060008;
    }
    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int CustomWalletTheme_windowTransitionStyle = 0;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        public static final int[] AdsAttrs = {0x7f010000, 0x7f010001, 0x7f010002};
        public static final int[] CustomWalletTheme = {0x7f010029};
        public static final int[] LoadingImageView = {0x7f010006, 0x7f010007, 0x7f010008};
        public static final int[] MapAttrs = {0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
                0x7f010017, 0x7f010018, 0x7f010019};
        public static final int[] SignInButton = {0x7f010003, 0x7f010004, 0x7f010005};
        public static final int[] WalletFragmentOptions = {0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d};
        public static final int[] WalletFragmentStyle = {0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028};
    }
    public static final class xml {
        public static final int wallpaper = 0x7f040000;
    }
}
