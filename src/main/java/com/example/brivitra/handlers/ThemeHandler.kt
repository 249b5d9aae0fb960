/*
 * Declares an empty ThemeHandler class with no members or behavior yet.
 */
package com.example.brivitra.handlers

class ThemeHandler
