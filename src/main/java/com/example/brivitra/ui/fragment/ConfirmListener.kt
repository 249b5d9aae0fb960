package com.example.brivitra.ui.fragment

/**
 * The action a confirming dialog button runs (QuizOptionHandler kind 1).
 */
fun interface ConfirmListener {
    fun confirm()
}
