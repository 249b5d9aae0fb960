/*
 * Declares an empty class with no members, state or behavior.
 */
package com.example.brivitra

class AppConfig
