/*
 * Groups resource and class names as plain strings, nested by kind: strings, mipmaps, layouts,
 * view ids, class names, and the empty dimen and color groups. Because the values are names rather
 * than compiled integer ids, callers have to resolve them by name, as the Twitter login does with
 * a literal string key. Most fields are public static but not final, so any code can reassign them
 * and the change is seen globally. A field's name and its value do not always match, and only the
 * value is what a lookup uses.
 */
package com.pritatix.sdk.constant;

public final class ResId {
    /**
     * Names of localized text resources used for dialogs, progress messages and results of login,
     * logout, quit and payment.
     */
    public static final class string {

        /**
         * Field names match their values in this group, so renaming a field leaves lookups
         * unchanged as long as the value is kept.
         */
        public static String lt_login_error_msg = "lt_login_error_msg";
        public static String lt_login_fail_msg = "lt_login_fail_msg";
        public static String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static String lt_login_success_msg = "lt_login_success_msg";
        public static String lt_logout_success_msg = "lt_logout_success_msg";
        public static String lt_quit_success_msg = "lt_quit_success_msg";
        public static String lt_user_cancel_login_msg = "lt_user_cancel_login_msg";
        public static String lt_pay_success_msg = "lt_pay_success_msg";
        public static String lt_pay_fail_msg = "lt_pay_fail_msg";
        public static String lt_order_fail_msg = "lt_order_fail_msg";
        public static String lt_ask_pay_try_again_msg = "lt_ask_pay_try_again_msg";
        public static String lt_ask_pay_try_again_msg2 = "lt_ask_pay_try_again_msg2";
        public static String lt_data_format_msg = "lt_data_format_msg";
        public static String lt_wait_query_balance_msg = "lt_wait_query_balance_msg";
        public static String lt_cancel_text = "lt_cancel_text";
        public static String lt_delete_text = "lt_delete_text";
        public static String lt_confirm_text = "lt_confirm_text";
        public static String lt_hint_text = "lt_hint_text";
        public static String lt_wait_login_msg = "lt_wait_login_msg";
        public static String lt_wait_order_msg = "lt_wait_order_msg";
        public static String lt_wait_verify_msg = "lt_wait_verify_msg";
        public static String lt_wait_page_load_msg = "lt_wait_page_load_msg";
        public static String lt_analyze_page_fail_msg = "lt_analyze_page_fail_msg";
        public static String lt_wait_no_finish_order_msg = "lt_wait_no_finish_order_msg";
        public static String lt_pay_order_text = "lt_pay_order_text";
        public static String lt_input_activate_msg = "lt_input_activate_msg";
        public static String lt_delete_msg = "lt_delete_msg";

        /**
         * Display names shown when permissions are requested.
         */
        public static String lt_storage_permission_name = "lt_storage_permission_name";
        public static String lt_state_permission_name = "lt_state_permission_name";

        /**
         * The product name, game activity and login verify text are kept separate from the message
         * strings above.
         */
        public static String lt_product_name = "lt_product_name";
        public static String lt_game_activity = "lt_game_activity";
        public static String lt_login_verify_text = "lt_login_verify_text";
    }

    /**
     * Field names drop the lt_ prefix while the values keep it, so a lookup for icon_equipment
     * uses the name lt_icon_equipment.
     */
    public static final class mipmap {
        public static String icon_equipment = "lt_icon_equipment";
        public static String icon_storage = "lt_icon_storage";
    }

    /**
     * Layout names used to inflate splash screens, dialogs and the real-name and activation views.
     */
    public static final class layout {
        /**
         * The splash layout has plain, portrait and landscape variants, so the caller picks one by
         * orientation.
         */
        public static String splash = "splash";
        public static String splash_portrait = "splash_portrait";
        public static String splash_landscape = "splash_landscape";
        public static String custom_scale_dialog = "custom_scale_dialog";
        public static String image_text = "lt_image_text";
        public static String lt_layout_real_name_authority = "lt_layout_real_name_authority";
        public static String lt_activate_dialog = "lt_activate_dialog";

        /**
         * Only these four layout names are final and cannot be reassigned at runtime.
         */
        public static final String lt_dialog_custom_progress = "lt_dialog_custom_progress";
        public static final String lt_privacy_policy = "lt_privacy_policy";
        public static final String lt_privacy_policy_tip_dialog = "lt_privacy_policy_tip_dialog";
        public static final String lt_query_idcard_dialog = "lt_query_idcard_dialog";
    }

    /**
     * View id names; the value must match the id in the layout that is searched.
     */
    public static final class id {
        /**
         * The field is snake_case while the value is camelCase; lookups use the value
         * splashImageView.
         */
        public static String splash_image_view = "splashImageView";
        public static String custom_web_title_bar = "custom_web_title_bar";
        public static String custom_web_title_text = "custom_web_title_text";
        public static String custom_web_back_img = "custom_web_back_img";
        public static String custom_web_refresh_img = "custom_web_refresh_img";
        public static String custom_web_go_img = "custom_web_go_img";
        public static String custom_web_close_img = "custom_web_close_img";
        public static String custom_web_bottom_bar = "custom_web_bottom_bar";
        public static String custom_webview_rl = "custom_webview_rl";
        public static String item_icon = "item_icon";
        public static String item_name = "item_name";
        /**
         * The field lacks the lt_ prefix that its value has.
         */
        public static String custom_alert_dialog = "lt_custom_alert_dialog";
        public static String alertdialog_title = "alertdialog_title";
        public static String alertdialog_title_text = "alertdialog_title_text";
        public static String alertdialog_divide = "alertdialog_divide";
        public static String alertdialog_message = "alertdialog_message";
        public static String btn_positive = "btn_positive";
        public static String btn_negative = "btn_negative";
        public static String btn_single = "btn_single";
        public static String webview = "webview";
        public static String btn_next = "btn_next";
        public static String real_name_input_view = "real_name_input_view";
        public static String real_name_authority_cancel_button = "real_name_authority_cancel_button";
        public static String real_name_authority_submit_button = "real_name_authority_submit_button";
        public static String id_card_number_input_view = "id_card_number_input_view";
        /**
         * From here on several fields carry an lt_ prefix that their values lack, for example
         * lt_common_submit resolves common_submit.
         */
        public static String lt_common_submit = "common_submit";
        public static String lt_common_close = "common_close";
        public static String lt_agreement_btn = "agreement_btn";
        public static String lt_item_agreement = "item_agreement";
        public static String lt_agreement_red_text = "agreement_red_text";
        public static String lt_agreement_text = "agreement_text";
        public static String lt_activate_edit = "activate_edit";
        /**
         * Its value is LtCommonDialog, which differs in style from the other entries in this
         * group.
         */
        public static String lt_common_dialog_style = "LtCommonDialog";
        /**
         * lt_btn_positive and lt_btn_negative hold the same values as btn_positive and
         * btn_negative, so both pairs resolve to the same views.
         */
        public static String lt_btn_positive = "btn_positive";
        public static String lt_btn_negative = "btn_negative";
        public static String lt_privacy_text = "privacy_text";

        public static String lt_privacy_policy_tip_content = "privacy_policy_tip_content";
        public static String lt_protocol_text = "protocol_text";
        public static String lt_tv_message = "tv_message";
        public static String lt_tv_ji = "tv_ji";

        /**
         * Names of the views for a grid, a recommendation image, a radio button and a second
         * button.
         */
        public static String grid_view = "grid_view";
        public static String recommend_img = "recommend_img";
        public static String radio_btn = "radio_btn";
        public static String btn_two = "btn_two";
    }

    /**
     * Fully qualified class names kept as strings, so moving or renaming any of these classes
     * needs the matching string updated, because the compiler does not check them.
     */
    public static final class clazz {
        public static String channel_service = "com.pritatix.sdk.channel.ChannelService";
        public static String pritatix_service = "com.pritatix.sdk.channel.PritatixService";
        public static String pritatix_service_lite = "com.pritatix.sdk.channel.pritatix.PritatixServiceLite";
    }

    /**
     * Empty in this version, so it holds no names to look up.
     */
    public static final class dimen {

    }

    public static final class color {

    }
}
