package com.alrovik.partner1.models

/**
 * One entry of the payment screens' lists: a payment type (title), or a key of the amount keypad
 * (a digit, delete or double zero), with whether it is the key last pressed.
 */
data class AppIntroModel(
    var title: String = "",
    var number: Int = 0,
    var isDelete: Boolean = false,
    var isDoubleZero: Boolean = false,
    var isSelected: Boolean = false
)
