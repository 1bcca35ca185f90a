package com.zalterel.child.utils

import java.text.Normalizer

private val COMBINING_MARKS = Regex("\\p{InCombiningDiacriticalMarks}+")
private val OUTSIDE_TOPIC_SET = Regex("[^a-zA-Z0-9\\-_.~%]")

/**
 * Makes the text usable in an FCM topic name: accents are dropped ("Nguyễn Đức" gives
 * "NguyenDuc") and every character outside [a-zA-Z0-9-_.~%] is removed.
 */
fun String.validationServerText(): String {
    val mapped = replace('đ', 'd').replace('Đ', 'D')
    val plain = COMBINING_MARKS.replace(Normalizer.normalize(mapped, Normalizer.Form.NFD), "")
    return OUTSIDE_TOPIC_SET.replace(plain, "")
}

/**
 * The same as [String.validationServerText], called as a plain function.
 */
@JvmName("validationServerTextOf")
fun validationServerText(text: String): String = text.validationServerText()
