/*
 * Carries two flags, changed and failed, which can be set in any combination.
 */
package com.cyvanix.nativeapp

data class SyncResult(val changed: Boolean, val failed: Boolean)
