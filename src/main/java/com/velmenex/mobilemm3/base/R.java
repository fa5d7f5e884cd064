package com.velmenex.mobilemm3.base;

public final class R
{
    public static final class style
    {
        public static final int mobilesdk_progress_hud = 2131230721;
        public static final int mobilesdk_textview_0 = 2131230720;
    }
    public static final class string
    {
        public static final int mobilesdk_social_manager = 2131165185;
        public static final int mobilesdk_webview_error = 2131165184;
        public static final int mm_order_error = 2131165213;
        public static final int mm_ordering = 2131165212;
        public static final int mm_pay_error = 2131165211;
        public static final int mm_pay_success = 2131165210;
    }
    public static final class layout
    {
        public static final int mobilesdk_progress_hud = 2130903041;
        public static final int mobilesdk_web_view = 2130903042;
    }
    public static final class id
    {
        public static final int message = 2131296257;
        public static final int progresshud_progressBar = 2131296256;
        public static final int webview_close = 2131296264;
        public static final int webview_title_bar = 2131296258;
        public static final int webview_title_bar_advance = 2131296260;
        public static final int webview_title_bar_back = 2131296259;
        public static final int webview_title_bar_progress = 2131296262;
        public static final int webview_title_bar_refresh = 2131296261;
        public static final int webview_title_bar_title = 2131296263;
        public static final int webview_web = 2131296265;
    }
    public static final class drawable
    {
        public static final int mobilesdk_progress_hud_bg = 2130837617;
        public static final int webview_advance = 2130837630;
        public static final int webview_advance_disabled = 2130837631;
        public static final int webview_advance_selector = 2130837632;
        public static final int webview_back = 2130837633;
        public static final int webview_back_disabled = 2130837634;
        public static final int webview_back_selector = 2130837635;
        public static final int webview_close = 2130837636;
        public static final int webview_refresh = 2130837637;
        public static final int webview_title_bar_bg = 2130837638;
    }
    public static final class dimen
    {
        public static final int mobile_webview_progress = 2131099648;
    }
    public static final class color
    {
        public static final int mobilesdk_background = 2131034115;
        public static final int mobilesdk_translucent = 2131034113;
        public static final int mobilesdk_transparent = 2131034114;
        public static final int mobilesdk_white = 2131034112;
    }
}
