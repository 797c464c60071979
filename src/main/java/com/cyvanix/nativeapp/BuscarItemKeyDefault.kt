/*
 * Function object that gives every item a null key.
 */
package com.cyvanix.nativeapp

private object BuscarItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
