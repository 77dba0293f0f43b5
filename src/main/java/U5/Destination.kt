/*
 * Decides whether navigateTo adds a fragment on top or replaces the current one. HelpFragment uses
 * MAIN; the other screens use BANNER.
 */
package U5

/**
 * How [net.prirenia.roadsignsitaly.MainActivity.navigateTo] places a fragment: [MAIN] adds it
 * over the current content, [BANNER] replaces that content.
 */
enum class Destination {
    MAIN,
    BANNER
}
