/*
 * The main menu's actions; MenuClickListener has one branch for each constant.
 */
package net.prirenia.roadsignsitaly

/**
 * The main menu's buttons, each handled by [U5.MenuClickListener].
 */
enum class MenuButton {
    START_GAME,
    CONTINUE_GAME,
    START_JSON_TEST,
    SHOW_SCORE,
    SETTINGS,
    SHOWING_REWARDED_VIDEO,
    SHOW_RULES,
    SHOWING_MAIN_MENU_PAYWALL
}
