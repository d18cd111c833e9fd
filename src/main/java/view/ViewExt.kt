/*
 * Gives a view the LayoutInflater built from its own context.
 */
package view

import android.view.LayoutInflater
import android.view.View

fun View.layoutInflaterOf(): LayoutInflater {
    val inflater = LayoutInflater.from(context)

    return inflater
}
