/*
 * Gets a LayoutInflater from the context of the receiving view.
 */
package cn.galvivo.module_chat.util

import android.view.LayoutInflater
import android.view.View

fun View.inflaterFrom(): LayoutInflater =LayoutInflater.from(this.context)
