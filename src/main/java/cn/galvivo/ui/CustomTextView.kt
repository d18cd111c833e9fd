/*
 * A text view with the same elder-mode sizing as the edit text. When elder_mode is nonzero, sizes
 * from 12 up to (not including) 22 grow by 6 and all others grow by 4. The increase is applied
 * once at XML inflation and again whenever setScaledTextSize or setCustomTextSize sets a size.
 * Each method reads the flag afresh, so a change to the stored value only affects later calls.
 */
package cn.galvivo.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.KeyValueStore
import app.util.Logger
import util.px2sp

class CustomTextView : AppCompatTextView {
	private val logTag = "CustomTextView---"
	
	/**
	 * Only the two-argument constructor, the one that layout inflation calls, applies elder
	 * sizing. This constructor and the three-argument one keep the size as given.
	 */
	constructor(context: Context) : super(context)
	
	constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
		applyElderTextSize()
	}
	
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
			super(context, attrs, defStyleAttr)
	
	fun applyElderTextSize() {
		if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
			return
		}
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
	
	/**
	 * The increment is added in the caller's unit. With COMPLEX_UNIT_PX, a 16px request in elder
	 * mode becomes 22px.
	 */
	fun setScaledTextSize(unit: Int, textSize: Float) {
		if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
			setTextSize(unit, textSize)
		} else {
			when {
				textSize >= 12f && textSize < 22f -> {
					setTextSize(unit, textSize + 6f)
				}
				else-> setTextSize(unit, textSize + 4f)
			}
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
