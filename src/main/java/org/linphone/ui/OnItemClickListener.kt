/*
 * Callback that receives the String value of a clicked item.
 */
package org.linphone.ui

interface OnItemClickListener {
    fun itemClicked(value: String)
}
