/*
 * Supplies integer ids for views built in code. Each id is computed at class load by hashing a
 * fixed string with String.hashCode and taking its absolute value. String.hashCode is defined by
 * the Java library, so a literal yields the same id on every run and device. Code that creates a
 * view and code that finds it therefore agree as long as both read the same field. The ids are not
 * consecutive and do not follow declaration order.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

/**
 * The fields are initialized in declaration order when the class is first used. abs is a method,
 * so these initializers can call it without any earlier declaration.
 */
public class ViewIds {

    /**
     * Negates negative hashes so ids are non-negative: -5 becomes 5. The one exception is
     * Integer.MIN_VALUE, whose negation overflows back to itself, so it stays negative. No result
     * can equal View.NO_ID (-1), because -1 becomes 1.
     */
    private static int abs(int hashCode) {
        if (hashCode < 0) {
            return -hashCode;
        }
        return hashCode;
    }

    /**
     * This first group is public static but not final, so any code may reassign these fields at
     * run time. A view created before such a change keeps the old id, and a lookup with the new
     * value will not find it.
     */
    public static int layoutFloating = ViewIds.abs("layout_floating".hashCode());
    public static int baseFloatingLayout = ViewIds.abs("base_floating_layout".hashCode());
    public static int rotateIconView = ViewIds.abs("rotate_icon_view".hashCode());
    public static int baseIconView = ViewIds.abs("base_icon_view".hashCode());
    public static int baseRedpointView = ViewIds.abs("base_redpoint_view".hashCode());

    /**
     * The non-final group continues through menuItem5; the final modifier starts at
     * floatingItemLayout.
     */
    public static int layoutFloatingMenu = ViewIds.abs("layout_floating_menu".hashCode());
    public static int iconListViewMenu = ViewIds.abs("icon_list_view_menu".hashCode());

    public static int baseFloatingLayoutMenu = ViewIds.abs("base_floating_layout_menu".hashCode());

    public static int moreMenuItem = ViewIds.abs("more_menu_item".hashCode());

    /**
     * The numbered menu ids are independent hashes, so menuItem2 is not menuItem1 + 1 and the
     * series cannot be walked by arithmetic.
     */
    public static int menuItem1 = ViewIds.abs("menu_item_1".hashCode());
    public static int menuItem2 = ViewIds.abs("menu_item_2".hashCode());
    public static int menuItem3 = ViewIds.abs("menu_item_3".hashCode());
    public static int menuItem4 = ViewIds.abs("menu_item_4".hashCode());
    public static int menuItem5 = ViewIds.abs("menu_item_5".hashCode());

    /**
     * From here the fields are final, but their initializers call a method, so they are not
     * compile-time constants. They cannot be used as switch case labels, and they are read from
     * the class at run time rather than inlined.
     */
    public static final int floatingItemLayout = ViewIds.abs("floating_item_layout".hashCode());

    public static final int imageIconView = ViewIds.abs("image_icon_view".hashCode());

    public static final int redPointView = ViewIds.abs("red_point_view".hashCode());

    public static final int imageIconText = ViewIds.abs("image_icon_text".hashCode());

    public static final int settingLayout = ViewIds.abs("setting_layout".hashCode());

    /**
     * The hashed literal alone fixes the id. Here it is camelCase while earlier literals use
     * underscores, so recomputing an id means copying the exact literal.
     */
    public static final int closeSettingView = ViewIds.abs("closeSettingView".hashCode());

    public static final int settingScollLayout = ViewIds.abs("settingScollLayout".hashCode());

    public static final int hideAllLayout = ViewIds.abs("hideAllLayout".hashCode());

    public static final int showRaiderTv = ViewIds.abs("showRaiderTv".hashCode());

    public static final int hideTips = ViewIds.abs("hideTips".hashCode());

    public static final int showHideAllOn = ViewIds.abs("show_hide_all_on".hashCode());

    public static final int showHideAllOff = ViewIds.abs("show_hide_all_off".hashCode());

    public static final int settingItemIcon = ViewIds.abs("settingItemIcon".hashCode());

    public static final int settingItemText = ViewIds.abs("settingItemText".hashCode());

    public static final int settingItemCheckOn = ViewIds.abs("setting_item_check_on".hashCode());

    public static final int settingItemCheckOff = ViewIds.abs("setting_item_check_off".hashCode());

    /**
     * String.hashCode is case-sensitive, so "FrameLayout1" and "frameLayout1" are different
     * inputs; only the literal as written counts.
     */
    public static final int frameLayout1 = ViewIds.abs("FrameLayout1".hashCode());

    public static final int frameLayoutFloatingLayer = ViewIds.abs("FrameLayout_floatingLayer".hashCode());

    public static final int imageViewFloatingLayer = ViewIds.abs("ImageView_floatingLayer".hashCode());

    public static final int frameLayout1Child = ViewIds.abs("FrameLayout1_child".hashCode());

    public static final int headImgView = ViewIds.abs("headImgView".hashCode());

    public static final int listView1 = ViewIds.abs("listView1".hashCode());

    public static final int closeLayout = ViewIds.abs("closeLayout".hashCode());

    public static final int closeBg = ViewIds.abs("closeBg".hashCode());

    public static final int closeImg = ViewIds.abs("closeImg".hashCode());

    public static final int loadingLayout = ViewIds.abs("loadingLayout".hashCode());

    public static final int loadingBar = ViewIds.abs("loadingBar".hashCode());

    public static final int reloadingLayout = ViewIds.abs("reloadingLayout".hashCode());

    public static final int reloadClick = ViewIds.abs("reloadClick".hashCode());

    public static final int logoImg = ViewIds.abs("logoImg".hashCode());

    public static final int itemTitleTv = ViewIds.abs("itemTitleTv".hashCode());

    /**
     * The literal hashed here is spelled differently from the field name, so hashing "itemNewView"
     * would not reproduce this id.
     */
    public static final int itemNewView = ViewIds.abs("itemNiewView".hashCode());

    public static final int itemCommTv = ViewIds.abs("itemCommTv".hashCode());

    public static final int itemBtn = ViewIds.abs("itemBtn".hashCode());

    public static final int headLayout = ViewIds.abs("headLayout".hashCode());

    public static final int headTopLayout = ViewIds.abs("headTopLayout".hashCode());

    public static final int headerFrameLayout = ViewIds.abs("headerFrameLayout".hashCode());

    public static final int headImgFrameView = ViewIds.abs("headImgFrameView".hashCode());

    public static final int unameTv = ViewIds.abs("unameTv".hashCode());

    public static final int tipsTv = ViewIds.abs("tipsTv".hashCode());

    public static final int nologinFrame = ViewIds.abs("nologinFrame".hashCode());

    public static final int nologinImg = ViewIds.abs("nologinImg".hashCode());

    public static final int emptyIdAfterNologinImg = ViewIds.abs("".hashCode());

    public static final int loginedFrame = ViewIds.abs("loginedFrame".hashCode());

    public static final int bbsLayout = ViewIds.abs("bbsLayout".hashCode());

    public static final int emptyIdAfterBbsLayout = ViewIds.abs("".hashCode());

    public static final int emptyIdBeforeGiftLayout = ViewIds.abs("".hashCode());

    public static final int giftLayout = ViewIds.abs("giftLayout".hashCode());

    public static final int giftImg = ViewIds.abs("giftImg".hashCode());

    public static final int giftTv = ViewIds.abs("giftTv".hashCode());

    public static final int friendsLayout = ViewIds.abs("friendsLayout".hashCode());

    public static final int friendsImg = ViewIds.abs("friendsImg".hashCode());

    public static final int friendsTv = ViewIds.abs("friendsTv".hashCode());

    public static final int msgLayout = ViewIds.abs("msgLayout".hashCode());

    public static final int msgImg = ViewIds.abs("msgImg".hashCode());

    public static final int msgRedPointView = ViewIds.abs("msgRedPointView".hashCode());

    public static final int msgTv = ViewIds.abs("msgTv".hashCode());

    public static final int serviceLayout = ViewIds.abs("serviceLayout".hashCode());

    public static final int serviceImg = ViewIds.abs("serviceImg".hashCode());

    public static final int serviceRedPointView = ViewIds.abs("serviceRedPointView".hashCode());
    public static final int paySalePointView = ViewIds.abs("paySalePointView".hashCode());
    public static final int giftRedPointView = ViewIds.abs("giftRedPointView".hashCode());
    public static final int friendsPointView = ViewIds.abs("friendsPointView".hashCode());
    public static final int goldPointView = ViewIds.abs("goldPointView".hashCode());
    public static final int bbsPointView = ViewIds.abs("bbsPointView".hashCode());

    public static final int serviceTv = ViewIds.abs("serviceTv".hashCode());

    public static final int waitingImg = ViewIds.abs("waitingImg".hashCode());

    public static final int waitingTv = ViewIds.abs("waitingTv".hashCode());

    public static final int view01 = ViewIds.abs("View01".hashCode());

    public static final int view1 = ViewIds.abs("view1".hashCode());

    public static final int fuliTv = ViewIds.abs("fuliTv".hashCode());

    public static final int msgtLayout = ViewIds.abs("msgtLayout".hashCode());
    public static final int msgtTextView = ViewIds.abs("msgtTextView".hashCode());
    public static final int tabInfoLayout = ViewIds.abs("tabInfoLayout".hashCode());
    public static final int viptLayout = ViewIds.abs("viptLayout".hashCode());
    public static final int viptTextView = ViewIds.abs("viptTextView".hashCode());
    public static final int emptyIdAfterViptTextView = ViewIds.abs("".hashCode());
    public static final int vipt = ViewIds.abs("vipt".hashCode());
    public static final int msgtRedpoint = ViewIds.abs("msgtRedpoint".hashCode());
    public static final int viptRedpoint = ViewIds.abs("viptRedpoint".hashCode());
    public static final int paySaleLayout = ViewIds.abs("paySaleLayout".hashCode());

    public static final int paySaleImg = ViewIds.abs("paySaleImg".hashCode());

    public static final int paySaleTv = ViewIds.abs("paySaleTv".hashCode());

    public static final int goldLayout = ViewIds.abs("goldLayout".hashCode());

    public static final int goldImg = ViewIds.abs("goldImg".hashCode());

    public static final int goldTv = ViewIds.abs("goldTv".hashCode());

    public static final int uLayout = ViewIds.abs("uLayout".hashCode());

    public static final int emptyViewOfBenefits = ViewIds.abs("emptyViewOfBenefits".hashCode());

    public static final int emptyIdAfterEmptyViewOfBenefits = ViewIds.abs("".hashCode());

    public static final int gLeftBtn = ViewIds.abs("gLeftBtn".hashCode());

    /**
     * As with itemNewView, the literal's spelling differs from the field name, and the literal
     * decides the id.
     */
    public static final int gRightBtn = ViewIds.abs("gRigthBtn".hashCode());

    public static final int emptyIdAfterGRightBtn = ViewIds.abs("".hashCode());

    public static final int guidDialog = ViewIds.abs("guidDialog".hashCode());

    public static final int guidStepDialog = ViewIds.abs("guidStepDialog".hashCode());

    public static final int modifyHeadImgView = ViewIds.abs("modifyHeadImgView".hashCode());
}
