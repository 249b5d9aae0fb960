/*
 * Declares ContentApiHandler, an empty class with no members or state.
 */
package com.example.brivitra.data

class ContentApiHandler {
}
