/*
 * Builds a TextView's text from ordered string pieces, making each piece whose index is in the map
 * clickable and tinted #FB5556; a null view or data leaves the view untouched.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Map;

public class LinkTextViewUtils {

    /**
     * 链接 TextView
     * @param textView 要操作的 TextView
     * @param data 文本数据元，最终显示在 TextView 里的文本由这个决定
     * @param clickableSpanMap 可点击文本数据元，key 为 data 中的下标，对应的文本就是被点击区域
     */
    public static void linkText(TextView textView, String[] data, Map<Integer, ClickableSpan> clickableSpanMap) {
        if (textView == null || data == null) {
            return;
        }
        // Start offset of the current piece; e.g. pieces {"Read ", "terms"} with a span at index 1
        // give the span offsets 5 to 10.
        int lastPosition = 0;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0, len = data.length; i < len; i++) {
            spannableStringBuilder.append(data[i]);
            if (clickableSpanMap != null && clickableSpanMap.get(i) != null) {
                // The click span and the colour span share one range, so the clickable text is
                // exactly the coloured piece.
                spannableStringBuilder.setSpan(clickableSpanMap.get(i), lastPosition, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FB5556")), lastPosition, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            lastPosition = spannableStringBuilder.length();
        }

        // Without LinkMovementMethod the TextView does not dispatch touches to ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }
}
