package ir.calrato.omidiptv;

public final class R {
	private R() {}

	public static final class array {
		public static int languages = 0x7f030000;


		private array() {}
	}

	public static final class color {
		public static int background_gradient_end = 0x7f06001f;
		public static int background_gradient_start = 0x7f060020;
		public static int default_background = 0x7f06002e;
		public static int fastlane_background = 0x7f06003a;
		public static int ic_banner_background = 0x7f06003f;
		public static int ic_launcher_background = 0x7f060040;
		public static int search_opaque = 0x7f060095;
		public static int selected_background = 0x7f06009a;
		public static int settings_background = 0x7f06009b;


		private color() {}
	}

	public static final class drawable {
		public static int chicken_strips = 0x7f080057;
		public static int coca = 0x7f080058;
		public static int doner = 0x7f080059;
		public static int fried_chicken = 0x7f08005a;
		public static int hamburger = 0x7f08005b;
		public static int home_bg = 0x7f08005c;
		public static int hotdog = 0x7f08005d;
		public static int ic_iptv_channel_background = 0x7f080065;
		public static int image_placeholder = 0x7f080066;
		public static int imdb_logo = 0x7f080067;
		public static int invoice_bg = 0x7f080068;
		public static int ip_tv_channel2 = 0x7f080069;
		public static int language_icon_24 = 0x7f08006a;
		public static int logo = 0x7f08009d;
		public static int logo80 = 0x7f08009e;
		public static int logo_full_white = 0x7f08009f;
		public static int logo_white = 0x7f0800a0;
		public static int pepsi = 0x7f0800ae;
		public static int pizza = 0x7f0800af;
		public static int pool_bg = 0x7f0800b0;
		public static int potato = 0x7f0800b1;
		public static int restaurant_bg = 0x7f0800b3;
		public static int sprite = 0x7f0800b4;


		private drawable() {}
	}

	public static final class font {
		public static int vazirmatn_black = 0x7f090000;
		public static int vazirmatn_bold = 0x7f090001;
		public static int vazirmatn_light = 0x7f090002;
		public static int vazirmatn_medium = 0x7f090003;
		public static int vazirmatn_regular = 0x7f090004;
		public static int vazirmatn_thin = 0x7f090005;


		private font() {}
	}

	public static final class id {
		public static int iptv_browse_fragment = 0x7f0b00d4;
		public static int settings_fragment = 0x7f0b0159;


		private id() {}
	}

	public static final class layout {
		public static int activity_iptv = 0x7f0e001c;
		public static int activity_settings = 0x7f0e001d;


		private layout() {}
	}

	public static final class mipmap {
		public static int ic_banner = 0x7f0f0000;
		public static int ic_banner_foreground = 0x7f0f0001;
		public static int ic_iptv_channel = 0x7f0f0002;
		public static int ic_iptv_channel_foreground = 0x7f0f0003;
		public static int ic_launcher = 0x7f0f0004;
		public static int ic_launcher_foreground = 0x7f0f0005;
		public static int ic_launcher_round = 0x7f0f0006;


		private mipmap() {}
	}

	public static final class string {
		public static int app_name = 0x7f11001c;
		public static int apply = 0x7f11001d;
		public static int buy_1 = 0x7f11001f;
		public static int buy_2 = 0x7f110020;
		public static int cancel = 0x7f110028;
		public static int confirmation = 0x7f11002b;
		public static int dismiss_error = 0x7f11002f;
		public static int error_fragment = 0x7f110031;
		public static int error_fragment_message = 0x7f110032;
		public static int grid_view = 0x7f110034;
		public static int home_nav_about = 0x7f110035;
		public static int home_nav_invoice = 0x7f110036;
		public static int home_nav_iptv = 0x7f110037;
		public static int home_nav_pool = 0x7f110038;
		public static int home_nav_restaurant = 0x7f110039;
		public static int home_nav_settings = 0x7f11003a;
		public static int home_nav_sign_out = 0x7f11003c;
		public static int home_nav_vod = 0x7f11003b;
		public static int home_welcome = 0x7f11003d;
		public static int hotel_title = 0x7f11003e;
		public static int information = 0x7f110041;
		public static int invoice_entrance_date = 0x7f110042;
		public static int invoice_exit_date = 0x7f110043;
		public static int invoice_guest = 0x7f110044;
		public static int invoice_invoice = 0x7f110045;
		public static int invoice_item = 0x7f110046;
		public static int invoice_price = 0x7f110047;
		public static int invoice_price_unit = 0x7f110048;
		public static int invoice_total_price = 0x7f110049;
		public static int iptv_add_to_bookmarks = 0x7f11004a;
		public static int iptv_all_channels = 0x7f11004b;
		public static int iptv_bookmarks = 0x7f11004c;
		public static int iptv_browse_title = 0x7f110053;
		public static int iptv_channel_not_found = 0x7f11004d;
		public static int iptv_channels = 0x7f11004e;
		public static int iptv_next_channel = 0x7f11004f;
		public static int iptv_previous_channel = 0x7f110050;
		public static int iptv_remove_from_bookmarks = 0x7f110051;
		public static int iptv_ungrouped_channels = 0x7f110052;
		public static int login_change_server_address = 0x7f11007a;
		public static int login_connection_error = 0x7f11007b;
		public static int login_password = 0x7f11007c;
		public static int login_password_hint = 0x7f110106;
		public static int login_signin = 0x7f11007d;
		public static int login_signin_desc = 0x7f11007e;
		public static int login_username = 0x7f11007f;
		public static int login_username_hint = 0x7f110107;
		public static int logout_sign_out = 0x7f110080;
		public static int logout_sign_out_phrase = 0x7f110081;
		public static int logout_sign_out_phrase_error = 0x7f110082;
		public static int logout_sign_out_question = 0x7f110083;
		public static int minutes = 0x7f1100bc;
		public static int movie = 0x7f1100bd;
		public static int no = 0x7f1100bf;
		public static int ok = 0x7f1100c3;
		public static int personal_settings = 0x7f1100c6;
		public static int related_movies = 0x7f1100ca;
		public static int rent_1 = 0x7f1100cb;
		public static int rent_2 = 0x7f1100cc;
		public static int search = 0x7f1100cd;
		public static int series = 0x7f1100d0;
		public static int server_address_dialog_errors_connection = 0x7f1100d1;
		public static int server_address_dialog_server_address = 0x7f1100d2;
		public static int settings_language = 0x7f1100d3;
		public static int settings_server = 0x7f1100d4;
		public static int settings_server_address = 0x7f1100d5;
		public static int settings_settings = 0x7f1100d6;
		public static int title_activity_home = 0x7f1100dc;
		public static int title_activity_iptv = 0x7f1100dd;
		public static int title_activity_login = 0x7f1100de;
		public static int title_activity_updater = 0x7f1100df;
		public static int title_activity_video = 0x7f1100e0;
		public static int title_activity_video_player = 0x7f1100e1;
		public static int title_activity_video_row = 0x7f1100e2;
		public static int title_activity_vod = 0x7f1100e3;
		public static int update = 0x7f1100e6;
		public static int update_available_version = 0x7f1100e7;
		public static int update_check_for_update = 0x7f1100e8;
		public static int update_current_version = 0x7f1100e9;
		public static int update_download_in_progress = 0x7f1100ea;
		public static int update_installing = 0x7f1100eb;
		public static int update_new_update_message = 0x7f1100ec;
		public static int update_no_update_available = 0x7f1100ed;
		public static int update_prepare_for_update = 0x7f1100ee;
		public static int update_updating_to_version = 0x7f1100ef;
		public static int vod_Videos = 0x7f1100f2;
		public static int vod_about = 0x7f1100f3;
		public static int vod_actors_and_crew = 0x7f1100f4;
		public static int vod_add_to_bookmarks = 0x7f1100f5;
		public static int vod_bookmarks = 0x7f1100f6;
		public static int vod_browse_title = 0x7f110102;
		public static int vod_genres = 0x7f1100f7;
		public static int vod_more = 0x7f1100f8;
		public static int vod_movies = 0x7f1100f9;
		public static int vod_productions = 0x7f1100fa;
		public static int vod_remove_from_bookmarks = 0x7f1100fb;
		public static int vod_search = 0x7f1100fc;
		public static int vod_search_not_found = 0x7f1100fd;
		public static int vod_serial_page = 0x7f1100fe;
		public static int vod_series = 0x7f1100ff;
		public static int vod_watch = 0x7f110100;
		public static int vod_watch_trailer = 0x7f110101;
		public static int watch_trailer_1 = 0x7f110103;
		public static int watch_trailer_2 = 0x7f110104;
		public static int yes = 0x7f110105;


		private string() {}
	}

	public static final class style {
		public static int AppTheme = 0x7f120005;
		public static int FullscreenTheme = 0x7f1200a6;
		public static int Theme_omidiptv = 0x7f12017b;
		public static int Theme_omidiptv_LeanbackPreferences = 0x7f12017c;


		private style() {}
	}

	public static final class xml {
		public static int provider_paths = 0x7f150000;
		public static int settings = 0x7f150001;


		private xml() {}
	}
}
