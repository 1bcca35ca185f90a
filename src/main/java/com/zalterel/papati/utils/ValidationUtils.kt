package com.zalterel.papati.utils

object ValidationUtils {
    /**
     * True when [text] holds a character other than a letter (any script), a digit or a space,
     * e.g. "An!" gives true and "Nguyễn An 2" gives false; "" gives false.
     */
    fun validationText(text: String): Boolean {
        return text.any { !(it.isLetter() || it.isDigit() || it == ' ') }
    }
}
