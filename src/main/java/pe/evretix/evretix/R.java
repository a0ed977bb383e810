package pe.evretix.evretix;

public final class R {

    private R() {
        // No se instancia.
    }

    public static final class color {

        private color() {
        }

        public static int accent_green = 0x7f050019;
        public static int accent_yellow = 0x7f05001c;
        public static int bg_soft = 0x7f050023;
        public static int bg_warm = 0x7f050024;
        public static int black = 0x7f050025;
        public static int line_soft = 0x7f050064;
        public static int navy_dark = 0x7f0503ad;
        public static int primary_blue = 0x7f0503b0;
        public static int primary_green = 0x7f0503b3;
        public static int primary_orange = 0x7f0503b6;
        public static int primary_orange_dark = 0x7f0503b7;
        public static int text_dark = 0x7f0503c8;
        public static int text_muted = 0x7f0503c9;
        public static int text_soft = 0x7f0503ca;
        public static int white = 0x7f0503cd;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int bg_accent_bar = 0x7f070079;
        public static int bg_address_soft = 0x7f07007a;
        public static int bg_app_gradient = 0x7f07007b;
        public static int bg_button_soft = 0x7f07007c;
        public static int bg_button_soft_pro = 0x7f07007d;
        public static int bg_card = 0x7f07007e;
        public static int bg_card_soft = 0x7f07007f;
        public static int bg_cart_badge = 0x7f070080;
        public static int bg_cart_bar = 0x7f070081;
        public static int bg_cart_moto_circle = 0x7f070082;
        public static int bg_chip = 0x7f070083;
        public static int bg_dark_panel = 0x7f070084;
        public static int bg_icon_circle = 0x7f070085;
        public static int bg_image_placeholder = 0x7f070086;
        public static int bg_last_order_button = 0x7f070087;
        public static int bg_last_order_card = 0x7f070088;
        public static int bg_last_order_icon = 0x7f070089;
        public static int bg_logo_circle = 0x7f07008a;
        public static int bg_logo_green_dot = 0x7f07008b;
        public static int bg_logo_mark = 0x7f07008c;
        public static int bg_mini_info = 0x7f07008d;
        public static int bg_my_order_card = 0x7f07008e;
        public static int bg_my_order_status = 0x7f07008f;
        public static int bg_order_input = 0x7f070090;
        public static int bg_order_item_card = 0x7f070091;
        public static int bg_order_restaurant_card = 0x7f070092;
        public static int bg_order_summary_card = 0x7f070093;
        public static int bg_payment_notice = 0x7f070094;
        public static int bg_payment_option_selected = 0x7f070095;
        public static int bg_payment_option_unselected = 0x7f070096;
        public static int bg_preparation_pill = 0x7f070097;
        public static int bg_primary_round = 0x7f070098;
        public static int bg_product_card = 0x7f070099;
        public static int bg_qty_button = 0x7f07009a;
        public static int bg_qty_pill = 0x7f07009b;
        public static int bg_restaurant_card = 0x7f07009c;
        public static int bg_restaurant_desc_pill = 0x7f07009d;
        public static int bg_restaurant_image = 0x7f07009e;
        public static int bg_restaurant_meta_pill = 0x7f07009f;
        public static int bg_search = 0x7f0700a0;
        public static int bg_status_gradient = 0x7f0700a1;
        public static int bg_status_pill = 0x7f0700a2;
        public static int bg_success_chip = 0x7f0700a3;
        public static int bg_top_gradient = 0x7f0700a4;
        public static int bg_tracking_code_pill = 0x7f0700a5;
        public static int bg_tracking_status_card = 0x7f0700a6;
        public static int bg_tracking_step_done = 0x7f0700a7;
        public static int bg_tracking_step_pending = 0x7f0700a8;
        public static int bg_tracking_timeline_item = 0x7f0700a9;
        public static int ic_launcher_background = 0x7f0700c3;
        public static int ic_launcher_foreground = 0x7f0700c4;
    }

    public static final class id {

        private id() {
        }

        public static int backButton = 0x7f08005d;
        public static int cartBar = 0x7f08006f;
        public static int cartButton = 0x7f080070;
        public static int cartCountText = 0x7f080071;
        public static int cartTotalText = 0x7f080072;
        public static int coverFrame = 0x7f080090;
        public static int coverImage = 0x7f080091;
        public static int customerAddressInput = 0x7f080096;
        public static int customerNameInput = 0x7f080097;
        public static int customerNoteInput = 0x7f080098;
        public static int customerPhoneInput = 0x7f080099;
        public static int heroSubtitleText = 0x7f0800e6;
        public static int heroTitleText = 0x7f0800e7;
        public static int lastOrderButtonText = 0x7f080102;
        public static int lastOrderCard = 0x7f080103;
        public static int lastOrderSubtitleText = 0x7f080104;
        public static int lastOrderTitleText = 0x7f080105;
        public static int main = 0x7f080110;
        public static int menuContainer = 0x7f08012b;
        public static int menuContent = 0x7f08012c;
        public static int menuMessage = 0x7f08012d;
        public static int menuProgress = 0x7f08012e;
        public static int menuRoot = 0x7f08012f;
        public static int menuStatusGradient = 0x7f080130;
        public static int messageText = 0x7f080132;
        public static int myOrdersBackButton = 0x7f080157;
        public static int myOrdersCard = 0x7f080158;
        public static int myOrdersClearButton = 0x7f080159;
        public static int myOrdersContainer = 0x7f08015a;
        public static int myOrdersContent = 0x7f08015b;
        public static int myOrdersEmptyText = 0x7f08015c;
        public static int myOrdersInfoCard = 0x7f08015d;
        public static int myOrdersRefreshButton = 0x7f08015e;
        public static int myOrdersRoot = 0x7f08015f;
        public static int myOrdersScrollView = 0x7f080160;
        public static int myOrdersStatusGradient = 0x7f080161;
        public static int myOrdersSubtitle = 0x7f080162;
        public static int myOrdersSubtitleText = 0x7f080163;
        public static int orderBackButton = 0x7f08018e;
        public static int orderBottomBar = 0x7f08018f;
        public static int orderBottomCountText = 0x7f080190;
        public static int orderBottomTotalText = 0x7f080191;
        public static int orderConfirmButton = 0x7f080192;
        public static int orderContent = 0x7f080193;
        public static int orderEmptyMessage = 0x7f080194;
        public static int orderItemsContainer = 0x7f080195;
        public static int orderRestaurantAddress = 0x7f080196;
        public static int orderRestaurantName = 0x7f080197;
        public static int orderRoot = 0x7f080198;
        public static int orderScrollView = 0x7f080199;
        public static int orderStatusGradient = 0x7f08019a;
        public static int orderSubtotalText = 0x7f08019b;
        public static int orderTotalText = 0x7f08019c;
        public static int paymentCashOption = 0x7f0801aa;
        public static int paymentHintText = 0x7f0801ab;
        public static int paymentMethodCard = 0x7f0801ac;
        public static int paymentPlinOption = 0x7f0801ad;
        public static int paymentYapeOption = 0x7f0801ae;
        public static int progressBar = 0x7f0801b5;
        public static int refreshButton = 0x7f0801bc;
        public static int restaurantAddress = 0x7f0801be;
        public static int restaurantHeader = 0x7f0801bf;
        public static int restaurantInfo = 0x7f0801c0;
        public static int restaurantName = 0x7f0801c1;
        public static int restaurantsContainer = 0x7f0801c2;
        public static int screenTitle = 0x7f0801d0;
        public static int scrollContent = 0x7f0801d2;
        public static int searchInput = 0x7f0801d7;
        public static int topHeroBlock = 0x7f080232;
        public static int trackingBackButton = 0x7f080236;
        public static int trackingContent = 0x7f080237;
        public static int trackingDriverText = 0x7f080238;
        public static int trackingHeaderSubtitle = 0x7f080239;
        public static int trackingHistoryContainer = 0x7f08023a;
        public static int trackingInfoCard = 0x7f08023b;
        public static int trackingItemsContainer = 0x7f08023c;
        public static int trackingOrderCodeText = 0x7f08023d;
        public static int trackingPaymentText = 0x7f08023e;
        public static int trackingProgressCard = 0x7f08023f;
        public static int trackingRefreshButton = 0x7f080240;
        public static int trackingRestaurantText = 0x7f080241;
        public static int trackingRoot = 0x7f080242;
        public static int trackingScrollView = 0x7f080243;
        public static int trackingStatusCard = 0x7f080244;
        public static int trackingStatusGradient = 0x7f080245;
        public static int trackingStatusIcon = 0x7f080246;
        public static int trackingStatusMessage = 0x7f080247;
        public static int trackingStatusTitle = 0x7f080248;
        public static int trackingStepsContainer = 0x7f080249;
        public static int trackingTotalText = 0x7f08024a;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_main = 0x7f0d001c;
        public static int activity_my_orders = 0x7f0d001d;
        public static int activity_order = 0x7f0d001e;
        public static int activity_order_tracking = 0x7f0d001f;
        public static int activity_restaurant_menu = 0x7f0d0020;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 0x7f11001c;
    }

    public static final class style {

        private style() {
        }

        public static int Base_Theme_EvreTix = 0x7f12007f;
        public static int Theme_EvreTix = 0x7f120351;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
    }
}
