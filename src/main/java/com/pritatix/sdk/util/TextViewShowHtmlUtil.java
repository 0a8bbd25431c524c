/*
 * Renders an HTML string into a TextView, loading images through URLImageGetter, then rebuilds the
 * text's spans so that each link becomes a MyURLSpan and each image becomes a new ImageSpan over
 * the same drawable, while the other style spans are reapplied at their ranges. The Context is
 * held weakly and checked at the start of each render; the TextView is held strongly for the life
 * of the helper.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.pritatix.sdk.view.MyURLSpan;
import com.pritatix.sdk.view.URLImageGetter;

import java.lang.ref.WeakReference;

public class TextViewShowHtmlUtil {

    /**
     * When the context has been collected, showProtocolTip logs an error and leaves the view
     * unchanged.
     */
    private WeakReference<Context> mReference;
    private TextView mTvHtmlView;

    public TextViewShowHtmlUtil(Context context, TextView textView) {
        mReference = new WeakReference<>(context);
        mTvHtmlView = textView;
    }

    public void showProtocolTip(String pHtmlString) {
        Context context = mReference.get();
        if (context == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "Activity is shutdown !!!");
            return;
        }
        Spanned htmlSpanned;
        // From API 24 the flags 0 mean legacy HTML mode; older versions use the two-argument form
        // with the same image getter, and neither passes a tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlSpanned = Html.fromHtml(pHtmlString, 0, new URLImageGetter(mTvHtmlView, context), null);
        } else {
            htmlSpanned = Html.fromHtml(pHtmlString, new URLImageGetter(mTvHtmlView, context), null);
        }
        mTvHtmlView.setText(htmlSpanned);
        // The text is read back from the view because only a Spannable result can be edited below;
        // otherwise the text set above stays as it is.
        CharSequence text = mTvHtmlView.getText();
        if (text instanceof Spannable) {
            // Every span type is collected across the whole text before anything changes, so the
            // start and end positions read from sp stay valid.
            int end = text.length();
            Spannable sp = (Spannable) text;
            // URLSpan
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // ImageSpan
            ImageSpan[] imgspan = sp.getSpans(0, end, ImageSpan.class);
            // StyleSpan[]
            StyleSpan[] styles = sp.getSpans(0, end, StyleSpan.class);
            TextAppearanceSpan[] textAppearSpans = sp.getSpans(0, end, TextAppearanceSpan.class);
            ForegroundColorSpan[] fSpans = sp.getSpans(0, end, ForegroundColorSpan.class);
            // TypefaceSpan[]
            TypefaceSpan[] typefaceSpans = sp.getSpans(0, end, TypefaceSpan.class);
            AbsoluteSizeSpan[] absoluteSizeSpans = sp.getSpans(0, end, AbsoluteSizeSpan.class);
            RelativeSizeSpan[] relativeSizeSpans = sp.getSpans(0, end, RelativeSizeSpan.class);
            ScaleXSpan[] scaleXSpans = sp.getSpans(0, end, ScaleXSpan.class);
            SuperscriptSpan[] superSSpans = sp.getSpans(0, end, SuperscriptSpan.class);
            UnderlineSpan[] underlineSpans = sp.getSpans(0, end, UnderlineSpan.class);
            AlignmentSpan[] alignSpans = sp.getSpans(0, end, AlignmentSpan.class);

            // The builder copies the text together with all of its spans, so styles survive even
            // without the loops below.
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            // 清除链接和图片span后重新设置各类span，链接替换为MyURLSpan，其余span保留
            for (URLSpan url : urls) {
                // The original link and image spans are removed so the replacements do not sit
                // beside them; their positions are still read from sp, which is left unchanged.
                sb.removeSpan(url);
            }
            for (ImageSpan tempimgspan : imgspan) {
                sb.removeSpan(tempimgspan);
            }
            for (URLSpan url : urls) {
                // For example, a link over "terms" at characters 10 to 15 gets a MyURLSpan
                // covering 10 to 15 with the same URL.
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
                // With EXCLUSIVE_INCLUSIVE, text inserted at the end of the link joins the link,
                // but text inserted at its start does not.
                sb.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            for (ImageSpan tempimgspan : imgspan) {
                // The new span wraps the same Drawable object as the original and uses the default
                // bottom alignment.
                ImageSpan tempSpan = new ImageSpan(tempimgspan.getDrawable());
                sb.setSpan(tempSpan, sp.getSpanStart(tempimgspan), sp.getSpanEnd(tempimgspan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The builder already holds these span objects, so setSpan here updates their range
            // and flags rather than adding copies.
            for (StyleSpan style : styles) {
                sb.setSpan(style, sp.getSpanStart(style), sp.getSpanEnd(style), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (TextAppearanceSpan tempTextAppearanceSpan : textAppearSpans) {
                sb.setSpan(tempTextAppearanceSpan, sp.getSpanStart(tempTextAppearanceSpan),
                        sp.getSpanEnd(tempTextAppearanceSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Colours are reapplied at their original ranges with exclusive bounds, like the other
            // styles.
            for (ForegroundColorSpan tempForegroundColorSpan : fSpans) {

                sb.setSpan(tempForegroundColorSpan, sp.getSpanStart(tempForegroundColorSpan),
                        sp.getSpanEnd(tempForegroundColorSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (TypefaceSpan tempTypefaceSpan : typefaceSpans) {
                sb.setSpan(tempTypefaceSpan, sp.getSpanStart(tempTypefaceSpan), sp.getSpanEnd(tempTypefaceSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (AbsoluteSizeSpan tempAbsoluteSizeSpan : absoluteSizeSpans) {
                sb.setSpan(tempAbsoluteSizeSpan, sp.getSpanStart(tempAbsoluteSizeSpan), sp.getSpanEnd(tempAbsoluteSizeSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (RelativeSizeSpan relativeSizeSpan : relativeSizeSpans) {
                sb.setSpan(relativeSizeSpan, sp.getSpanStart(relativeSizeSpan), sp.getSpanEnd(relativeSizeSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (ScaleXSpan tempScaleXSpan : scaleXSpans) {
                sb.setSpan(tempScaleXSpan, sp.getSpanStart(tempScaleXSpan), sp.getSpanEnd(tempScaleXSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (SuperscriptSpan tempSuperscriptSpan : superSSpans) {
                sb.setSpan(tempSuperscriptSpan, sp.getSpanStart(tempSuperscriptSpan), sp.getSpanEnd(tempSuperscriptSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (UnderlineSpan tempUnderlineSpan : underlineSpans) {
                sb.setSpan(tempUnderlineSpan, sp.getSpanStart(tempUnderlineSpan), sp.getSpanEnd(tempUnderlineSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Alignment spans are reapplied last; the order of these loops does not change the
            // final span set.
            for (AlignmentSpan tempAlignmentSpan : alignSpans) {
                sb.setSpan(tempAlignmentSpan, sp.getSpanStart(tempAlignmentSpan), sp.getSpanEnd(tempAlignmentSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The view's text is replaced once with the rebuilt builder, so the link and image
            // replacements appear together.
            mTvHtmlView.setText(sb);
        }
    }

}
