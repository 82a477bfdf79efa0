package com.bm.yz;

public final class R {
    public static final class styleable {
        public static final int[] AbsListView = {
            2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
            2130771976, 2130771977, 2130771978, 2130771979, 2130771980 };
        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_choiceMode = 9;
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_fastScrollAlwaysVisible = 10;
        public static final int AbsListView_fastScrollEnabled = 7;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int AbsListView_transcriptMode = 5;
        public static final int[] CircleFlowIndicator = {
            2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
            2130771986, 2130771987, 2130771988 };
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 7;
        public static final int CircleFlowIndicator_centered = 4;
        public static final int CircleFlowIndicator_fadeOut = 5;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 6;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_spacing = 3;
        public static final int[] CircleImageView = {
            2130771989, 2130771990 };
        public static final int CircleImageView_circle_border_color = 1;
        public static final int CircleImageView_circle_border_width = 0;
        public static final int[] GenericDraweeView = {
            2130771991, 2130771992, 2130771993, 2130771994, 2130771995,
            2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
            2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011,
            2130772012, 2130772013, 2130772014 };
        public static final int GenericDraweeView_actualImageScaleType = 11;
        public static final int GenericDraweeView_backgroundImage = 12;
        public static final int GenericDraweeView_fadeDuration = 0;
        public static final int GenericDraweeView_failureImage = 6;
        public static final int GenericDraweeView_failureImageScaleType = 7;
        public static final int GenericDraweeView_overlayImage = 13;
        public static final int GenericDraweeView_placeholderImage = 2;
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeView_progressBarImage = 8;
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        public static final int GenericDraweeView_retryImage = 4;
        public static final int GenericDraweeView_retryImageScaleType = 5;
        public static final int GenericDraweeView_roundAsCircle = 15;
        public static final int GenericDraweeView_roundBottomLeft = 20;
        public static final int GenericDraweeView_roundBottomRight = 19;
        public static final int GenericDraweeView_roundTopLeft = 17;
        public static final int GenericDraweeView_roundTopRight = 18;
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        public static final int GenericDraweeView_roundingBorderColor = 23;
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        public static final int GenericDraweeView_viewAspectRatio = 1;
        public static final int[] ListView = {
            2130772015, 2130772016, 2130772017, 2130772018, 2130772019 };
        public static final int ListView_dividerHeight = 0;
        public static final int ListView_footerDividersEnabled = 2;
        public static final int ListView_headerDividersEnabled = 1;
        public static final int ListView_overScrollFooter = 4;
        public static final int ListView_overScrollHeader = 3;
        public static final int[] LoadingView = {
            2130772020 };
        public static final int LoadingView_loadingText = 0;
        public static final int[] MovingImageView = {
            2130772021, 2130772022, 2130772023, 2130772024, 2130772025,
            2130772026 };
        public static final int[] MovingImageViewTheme = {
            2130772027 };
        public static final int[] MultiColumnListView = {
            2130772028, 2130772029, 2130772030, 2130772031 };
        public static final int MovingImageView_miv_load_on_create = 5;
        public static final int MovingImageView_miv_max_relative_size = 2;
        public static final int MovingImageView_miv_min_relative_offset = 3;
        public static final int MovingImageView_miv_repetitions = 1;
        public static final int MovingImageView_miv_speed = 0;
        public static final int MovingImageView_miv_start_delay = 4;
        public static final int MovingImageViewTheme_movingImageViewStyle = 0;
        public static final int MultiColumnListView_plaColumnNumber = 0;
        public static final int MultiColumnListView_plaColumnPaddingLeft = 2;
        public static final int MultiColumnListView_plaColumnPaddingRight = 3;
        public static final int MultiColumnListView_plaLandscapeColumnNumber = 1;
        public static final int[] PullToRefreshView = {
            2130772032, 2130772033, 2130772034, 2130772035, 2130772036 };
        public static final int PullToRefreshView_ptrArrowMarginRight = 2;
        public static final int PullToRefreshView_ptrHeight = 0;
        public static final int PullToRefreshView_ptrLastUpdateTextSize = 4;
        public static final int PullToRefreshView_ptrSpinnerMarginRight = 1;
        public static final int PullToRefreshView_ptrTextSize = 3;
        public static final int[] RotateTextView = {
            2130772037 };
        public static final int RotateTextView_degree = 0;
        public static final int[] TitleFlowIndicator = {
            2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
            2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048 };
        public static final int TitleFlowIndicator_clipPadding = 1;
        public static final int TitleFlowIndicator_customTypeface = 10;
        public static final int TitleFlowIndicator_footerColor = 8;
        public static final int TitleFlowIndicator_footerLineHeight = 7;
        public static final int TitleFlowIndicator_footerTriangleHeight = 9;
        public static final int TitleFlowIndicator_selectedBold = 3;
        public static final int TitleFlowIndicator_selectedColor = 2;
        public static final int TitleFlowIndicator_selectedSize = 4;
        public static final int TitleFlowIndicator_textColor = 5;
        public static final int TitleFlowIndicator_textSize = 6;
        public static final int TitleFlowIndicator_titlePadding = 0;
        public static final int[] ToggleButton = {
            2130772049, 2130772050, 2130772051, 2130772052, 2130772053 };
        public static final int ToggleButton_borderWidth = 0;
        public static final int ToggleButton_offBorderColor = 1;
        public static final int ToggleButton_offColor = 2;
        public static final int ToggleButton_onColor = 3;
        public static final int ToggleButton_spotColor = 4;
        public static final int[] View = {
            2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059,
            2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067,
            2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075,
            2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083,
            2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091,
            2130772092, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099,
            2130772100, 2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106, 2130772107,
            2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113, 2130772114, 2130772115,
            2130772116, 2130772117, 2130772118, 2130772119, 2130772120 };
        public static final int View_accessibilityFocusable = 66;
        public static final int View_alpha = 50;
        public static final int View_clickable = 36;
        public static final int View_contentDescription = 47;
        public static final int View_drawingCacheQuality = 40;
        public static final int View_duplicateParentState = 42;
        public static final int View_fadeScrollbars = 18;
        public static final int View_fadingEdge = 28;
        public static final int View_fadingEdgeLength = 30;
        public static final int View_filterTouchesWhenObscured = 39;
        public static final int View_fitsSystemWindows = 14;
        public static final int View_focusable = 11;
        public static final int View_focusableInTouchMode = 12;
        public static final int View_hapticFeedbackEnabled = 46;
        public static final int View_id = 0;
        public static final int View_importantForAccessibility = 65;
        public static final int View_isScrollContainer = 17;
        public static final int View_keepScreenOn = 41;
        public static final int View_layerType = 61;
        public static final int View_layoutDirection = 62;
        public static final int View_longClickable = 37;
        public static final int View_minHeight = 43;
        public static final int View_minWidth = 44;
        public static final int View_nextFocusDown = 34;
        public static final int View_nextFocusForward = 35;
        public static final int View_nextFocusLeft = 31;
        public static final int View_nextFocusRight = 32;
        public static final int View_nextFocusUp = 33;
        public static final int View_onClick = 48;
        public static final int View_overScrollMode = 49;
        public static final int View_padding = 4;
        public static final int View_paddingBottom = 8;
        public static final int View_paddingEnd = 10;
        public static final int View_paddingLeft = 5;
        public static final int View_paddingRight = 7;
        public static final int View_paddingStart = 9;
        public static final int View_paddingTop = 6;
        public static final int View_requiresFadingEdge = 29;
        public static final int View_rotation = 55;
        public static final int View_rotationX = 56;
        public static final int View_rotationY = 57;
        public static final int View_saveEnabled = 38;
        public static final int View_scaleX = 58;
        public static final int View_scaleY = 59;
        public static final int View_scrollX = 2;
        public static final int View_scrollY = 3;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
        public static final int View_scrollbarDefaultDelayBeforeFade = 20;
        public static final int View_scrollbarFadeDuration = 19;
        public static final int View_scrollbarSize = 21;
        public static final int View_scrollbarStyle = 16;
        public static final int View_scrollbarThumbHorizontal = 22;
        public static final int View_scrollbarThumbVertical = 23;
        public static final int View_scrollbarTrackHorizontal = 24;
        public static final int View_scrollbarTrackVertical = 25;
        public static final int View_scrollbars = 15;
        public static final int View_soundEffectsEnabled = 45;
        public static final int View_tag = 1;
        public static final int View_textAlignment = 64;
        public static final int View_textDirection = 63;
        public static final int View_transformPivotX = 53;
        public static final int View_transformPivotY = 54;
        public static final int View_translationX = 51;
        public static final int View_translationY = 52;
        public static final int View_verticalScrollbarPosition = 60;
        public static final int View_visibility = 13;
        public static final int[] ViewFlow = {
            2130772121 };
        public static final int ViewFlow_sidebuffer = 0;
        public static final int[] ViewGroup = {
            2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127,
            2130772128, 2130772129, 2130772130, 2130772131 };
        public static final int ViewGroup_addStatesFromChildren = 7;
        public static final int ViewGroup_alwaysDrawnWithCache = 6;
        public static final int ViewGroup_animateLayoutChanges = 0;
        public static final int ViewGroup_animationCache = 4;
        public static final int ViewGroup_clipChildren = 1;
        public static final int ViewGroup_clipToPadding = 2;
        public static final int ViewGroup_descendantFocusability = 8;
        public static final int ViewGroup_layoutAnimation = 3;
        public static final int ViewGroup_persistentDrawingCache = 5;
        public static final int ViewGroup_splitMotionEvents = 9;
        public static final int[] ViewPagerIndicator = {
            2130772132, 2130772133, 2130772134, 2130772135, 2130772136,
            2130772137 };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }
    public static final class style {
        public static final int AnimBottom = 2131427328;
        public static final int AnimFade = 2131427329;
        public static final int AnimFade2 = 2131427330;
        public static final int AnimHead = 2131427331;
        public static final int AnimPop = 2131427332;
        public static final int AnimTop = 2131427333;
        public static final int AnimTop2 = 2131427334;
        public static final int Anim_style = 2131427335;
        public static final int Anim_style2 = 2131427336;
        public static final int AppBaseTheme = 2131427337;
        public static final int AppTheme = 2131427338;
        public static final int GroupInfoDialog = 2131427339;
        public static final int HeadScale = 2131427340;
        public static final int MyAlertDialog = 2131427341;
        public static final int MyDialog = 2131427342;
        public static final int MyDialogStyle = 2131427343;
        public static final int MyDialogStyleBottom = 2131427344;
        public static final int MyDialogStyleTop = 2131427345;
        public static final int MyDialog_List = 2131427346;
        public static final int MyDialog_style = 2131427347;
        public static final int MyDialog_user = 2131427348;
        public static final int bottom_line_edit_text_style = 2131427349;
        public static final int chat_content_date_style = 2131427350;
        public static final int chat_text_date_style = 2131427351;
        public static final int chat_text_name_style = 2131427352;
        public static final int devide_line_eee = 2131427353;
        public static final int edit_style = 2131427354;
        public static final int horizontal_slide = 2131427355;
        public static final int nornal_style = 2131427356;
    }
}
