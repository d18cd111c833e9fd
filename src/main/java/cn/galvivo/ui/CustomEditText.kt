/*
 * An edit text that enlarges its font when the stored elder_mode flag is nonzero.
 * applyElderTextSize runs once at XML inflation and raises the current size, converted to sp.
 * setCustomTextSize applies the same increase to sizes that code sets later. When the flag is 0,
 * which is also the default if it is unset, sizes pass through unchanged.
 */
package cn.galvivo.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.util.KeyValueStore
import app.util.Logger
import util.px2sp

class CustomEditText : AppCompatEditText {
	private val logTag = "CustomEditText---"
	
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		applyElderTextSize()
	}
	
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
	
	fun applyElderTextSize() {
		if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
			return
		}
		
		// Worked example: 14sp becomes 20sp, 22sp becomes 26sp and 10sp becomes 14sp. Each call
		// adds to the current size again, so two calls enlarge the text twice.
		val textSizeSp = textSize.px2sp()
		Logger.logWithTag(logTag, "init, textSize = ${textSize.px2sp()}")
		// Elder mode: sizes from 12sp up to (not including) 22sp grow by 6sp, all others by 4sp
		when (textSizeSp) {
			in 12 until 22 -> {
				setTextSize(textSizeSp + 6f)
			}
			else-> setTextSize(textSizeSp + 4f)
		}
	}
	
	fun setCustomTextSize(f: Float) {
		if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
			setTextSize(f)
		} else {
			when {
				f >= 12f && f < 22f -> {
					setTextSize(f + 6f)
				}
				else-> setTextSize(f + 4f)
			}
		}
	}
}
