package com.evvato.shop;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int color_primary = 2131034158;
        public static int ic_launcher_background = 2131034207;
        public static int indicator_active = 2131034208;
        public static int indicator_inactive = 2131034209;
        public static int red = 2131034844;
        public static int selected_color = 2131034851;
        public static int unselected_color = 2131034860;
        public static int white = 2131034861;

        private color() {
        }
    }

    public static final class dimen {
        public static int slider_margin = 2131100435;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_with_shadow = 2131165306;
        public static int baseline_arrow_back_ios_24 = 2131165307;
        public static int baseline_cancel_24 = 2131165308;
        public static int baseline_check_24 = 2131165309;
        public static int baseline_circle_24 = 2131165310;
        public static int baseline_close_24 = 2131165311;
        public static int bottom_nav_selector = 2131165312;
        public static int button_selector = 2131165321;
        public static int card_background = 2131165322;
        public static int card_background_round = 2131165323;
        public static int cart_item_background = 2131165324;
        public static int category_item_background = 2131165325;
        public static int edit_profile = 2131165332;
        public static int graph = 2131165333;
        public static int gray_round = 2131165334;
        public static int ic_cart = 2131165336;
        public static int ic_catalog = 2131165337;
        public static int ic_delete = 2131165340;
        public static int ic_edit = 2131165341;
        public static int ic_favorites = 2131165342;
        public static int ic_favorites_stroke = 2131165343;
        public static int ic_home = 2131165344;
        public static int ic_launcher_background = 2131165346;
        public static int ic_launcher_foreground = 2131165347;
        public static int ic_minus_circle_outline = 2131165351;
        public static int ic_plus_circle_outline = 2131165356;
        public static int ic_profile = 2131165357;
        public static int ic_search = 2131165358;
        public static int ic_visibility_off = 2131165360;
        public static int ic_visibility_on = 2131165361;
        public static int image_background = 2131165362;
        public static int inactive_dot = 2131165363;
        public static int logo222 = 2131165364;
        public static int logo_full = 2131165365;
        public static int logo_v1 = 2131165366;
        public static int outline_button_background = 2131165439;
        public static int red_rounded_background = 2131165440;
        public static int ripple_effect = 2131165441;
        public static int round = 2131165442;
        public static int rounded_background = 2131165443;
        public static int rounded_image = 2131165444;
        public static int shadow_background = 2131165445;
        public static int slider_round = 2131165446;
        public static int store_placeholder = 2131165449;
        public static int tab_indicator_selector = 2131165450;
        public static int user_edit = 2131165454;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_cartFragment_to_orderCheckoutFragment = 2131230778;
        public static int action_catalogFragment_to_productsFragment = 2131230779;
        public static int action_favoritesFragment_to_productDetailFragment = 2131230783;
        public static int action_homeFragment_to_productDetailFragment = 2131230784;
        public static int action_homeFragment_to_productsFragment = 2131230785;
        public static int action_homeFragment_to_profileFragment = 2131230786;
        public static int action_loginFragment_to_homeFragment = 2131230788;
        public static int action_loginFragment_to_updateDataProfileFragment = 2131230789;
        public static int action_orderCheckoutFragment_to_orderSuccessFragment = 2131230795;
        public static int action_orderSuccessFragment_to_homeFragment = 2131230796;
        public static int action_orderSuccessFragment_to_ordersFragment = 2131230797;
        public static int action_ordersFragment_to_orderDetailsFragment = 2131230798;
        public static int action_productDetailFragment_to_zoomImageFragment = 2131230799;
        public static int action_productsFragment_to_productDetailFragment = 2131230800;
        public static int action_productsFragment_to_profileFragment = 2131230801;
        public static int action_profileFragment_to_editProfileFragment = 2131230802;
        public static int action_profileFragment_to_loginFragment = 2131230803;
        public static int action_profileFragment_to_ordersFragment = 2131230804;
        public static int action_updateDataProfileFragment_to_homeFragment = 2131230806;
        public static int addToCart = 2131230810;
        public static int add_to_cart_button = 2131230811;
        public static int allProductsRecyclerView = 2131230815;
        public static int allProductsTitle = 2131230816;
        public static int back = 2131230831;
        public static int bottom_navigation = 2131230839;
        public static int btn_choose_image = 2131230844;
        public static int btn_login = 2131230845;
        public static int btn_login_register = 2131230846;
        public static int btn_more_options = 2131230847;
        public static int btn_order_status = 2131230848;
        public static int btn_save = 2131230849;
        public static int card_view = 2131230854;
        public static int cart_items_count = 2131230856;
        public static int cart_title = 2131230857;
        public static int catalog_nav_graph = 2131230858;
        public static int category_image = 2131230859;
        public static int category_name = 2131230860;
        public static int category_name_text = 2131230861;
        public static int checkout_header = 2131230872;
        public static int close_button = 2131230879;
        public static int confirm_order_button = 2131230884;
        public static int decrement_button = 2131230903;
        public static int delete_button = 2131230905;
        public static int delete_selected_button = 2131230906;
        public static int detail_image = 2131230914;
        public static int detail_link = 2131230915;
        public static int detail_title = 2131230916;
        public static int dots_indicator = 2131230926;
        public static int editProfile = 2131230941;
        public static int editProfileFragment = 2131230942;
        public static int empty_favorites_text = 2131230946;
        public static int empty_text = 2131230947;
        public static int et_first_name = 2131230952;
        public static int et_last_name = 2131230953;
        public static int et_store_address = 2131230954;
        public static int et_store_name = 2131230955;
        public static int et_store_phone = 2131230956;
        public static int et_username = 2131230957;
        public static int favorite_button = 2131230962;
        public static int full_name_layout = 2131230978;
        public static int go_home_button = 2131230983;
        public static int go_to_orders_button = 2131230984;
        public static int gradient_container = 2131230986;
        public static int imageView = 2131231004;
        public static int increment_button = 2131231007;
        public static int iv_profile_image = 2131231015;
        public static int iv_store_image = 2131231016;
        public static int linear_item_products = 2131231027;
        public static int loading_next_page = 2131231030;
        public static int logOutButton = 2131231032;
        public static int loginFragment = 2131231033;
        public static int menu_cancel_order = 2131231061;
        public static int myOrders = 2131231096;
        public static int nav_graph = 2131231098;
        public static int nav_host_fragment = 2131231099;
        public static int navigation_cart = 2131231107;
        public static int navigation_catalog = 2131231108;
        public static int navigation_favorites = 2131231109;
        public static int navigation_home = 2131231111;
        public static int navigation_profile = 2131231112;
        public static int nestedScrollView = 2131231113;
        public static int orderCheckoutFragment = 2131231142;
        public static int orderDetailsFragment = 2131231143;
        public static int orderSuccessFragment = 2131231144;
        public static int order_comment = 2131231145;
        public static int order_id = 2131231146;
        public static int order_image = 2131231147;
        public static int order_info = 2131231148;
        public static int order_name = 2131231149;
        public static int order_price = 2131231150;
        public static int order_quantity = 2131231151;
        public static int order_success_message = 2131231152;
        public static int ordersFragment = 2131231153;
        public static int place_order_button = 2131231169;
        public static int productDetailFragment = 2131231174;
        public static int product_checkbox = 2131231175;
        public static int product_description = 2131231176;
        public static int product_image = 2131231177;
        public static int product_image_viewpager = 2131231178;
        public static int product_name = 2131231179;
        public static int product_price = 2131231180;
        public static int product_quantity = 2131231181;
        public static int productsFragment = 2131231182;
        public static int randomCategoryRecyclerView = 2131231186;
        public static int randomCategoryTitle = 2131231187;
        public static int recycler_order_items = 2131231190;
        public static int recycler_view = 2131231191;
        public static int search_button = 2131231213;
        public static int search_container = 2131231215;
        public static int search_input = 2131231218;
        public static int select_button = 2131231223;
        public static int selected_bar = 2131231226;
        public static int sliderViewPager = 2131231238;
        public static int slider_image = 2131231239;
        public static int store_address = 2131231267;
        public static int store_info = 2131231268;
        public static int store_phone = 2131231269;
        public static int success_icon = 2131231273;
        public static int textView2 = 2131231296;
        public static int textView3 = 2131231297;
        public static int toolbar_app_name = 2131231312;
        public static int toolbar_img = 2131231313;
        public static int toolbar_search = 2131231314;
        public static int total_items = 2131231317;
        public static int total_price = 2131231318;
        public static int tv_error_message = 2131231328;
        public static int tv_first_name = 2131231329;
        public static int tv_last_name = 2131231330;
        public static int tv_manager_name = 2131231331;
        public static int tv_manager_phone = 2131231332;
        public static int tv_order_date = 2131231333;
        public static int tv_order_number = 2131231334;
        public static int tv_order_sum = 2131231335;
        public static int tv_order_title = 2131231336;
        public static int tv_remaining_debt = 2131231337;
        public static int tv_store_address = 2131231338;
        public static int tv_store_code = 2131231339;
        public static int tv_store_name = 2131231340;
        public static int tv_store_phone = 2131231341;
        public static int tv_username = 2131231342;
        public static int updateDataProfileFragment = 2131231347;
        public static int v_shadowTop = 2131231349;
        public static int verify_code = 2131231350;
        public static int zoomImageFragment = 2131231370;
        public static int zoomed_image = 2131231371;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int fragment_cart = 2131427374;
        public static int fragment_catalog = 2131427375;
        public static int fragment_edit_profile = 2131427376;
        public static int fragment_favorites = 2131427377;
        public static int fragment_home = 2131427378;
        public static int fragment_login_prompt = 2131427379;
        public static int fragment_order_checkout = 2131427380;
        public static int fragment_order_details = 2131427381;
        public static int fragment_order_success = 2131427382;
        public static int fragment_orders = 2131427383;
        public static int fragment_product_detail = 2131427384;
        public static int fragment_products = 2131427385;
        public static int fragment_profile = 2131427386;
        public static int fragment_slider_detail = 2131427387;
        public static int fragment_update_data_profile = 2131427388;
        public static int fragment_zoom_image = 2131427389;
        public static int item_cart = 2131427390;
        public static int item_category = 2131427391;
        public static int item_favorites = 2131427392;
        public static int item_order = 2131427393;
        public static int item_order_list = 2131427394;
        public static int item_product = 2131427395;
        public static int item_product_image = 2131427396;
        public static int item_promotion = 2131427397;
        public static int item_slider = 2131427398;
        public static int login_fragment = 2131427399;
        public static int toolbar_app_name = 2131427462;
        public static int toolbar_search = 2131427463;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;
        public static int order_menu = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int catalog_nav_graph = 2131689472;
        public static int nav_graph = 2131689473;

        private navigation() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int hello_blank_fragment = 2131820590;
        public static int search = 2131820701;
        public static int search_icon = 2131820702;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MyApplication4343 = 2131886200;
        public static int CustomBottomNavIndicator = 2131886371;
        public static int Theme_MyApplication4343 = 2131886707;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;

        private xml() {
        }
    }
}
