/*
 * Has only COINS, which is RewardManager's default reward currency.
 */
package net.prirenia.roadsignsitaly

/**
 * The currencies a reward or a gift can pay in. Its ordinal is what a reward's mode is checked by.
 */
enum class TypeOfCurrency {
    COINS
}
