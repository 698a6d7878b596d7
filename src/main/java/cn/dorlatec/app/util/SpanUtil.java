/*
 * Colours a text range of a SpannableString in place. end is exclusive, and
 * SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncoloured.
 */
package cn.dorlatec.app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanUtil {

	/** 将 start 到 end 之间的文字设为 color **/
	public static void setTextColor(SpannableString span, int start, int end, int color) {
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
