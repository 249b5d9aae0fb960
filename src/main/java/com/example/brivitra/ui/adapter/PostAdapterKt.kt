/*
 * Declares an empty PostAdapterKt class with no members or behavior yet.
 */
package com.example.brivitra.ui.adapter

class PostAdapterKt
