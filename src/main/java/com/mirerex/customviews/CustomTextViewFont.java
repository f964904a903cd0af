/*
 * A TextView whose typeface comes from the required customTextFont attribute. The raw attribute
 * string is matched, regardless of letter case, against an enum of eleven font files, and the
 * chosen file is loaded through TypefaceCache. This enum offers more fonts than the edit-text and
 * autocomplete views, which accept only FONT_HUMANS and FONT_ROBOTO_REGULAR.
 */
package com.mirerex.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mirerex.utils.TypefaceCache;

import java.util.Locale;

/**
 * A class used to change the font style of TextView.
 * <p><b>usage</b><br/>
 * add the attribute "customTextFont" to the TextView as below.<br/>
 * <samp>
 * <tt>&lt;... app:customTextFont="FONT_ROBOTO_REGULAR" /&gt;</tt>
 * </samp>
 * </p>
 */

public class CustomTextViewFont extends AppCompatTextView {
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "customTextFont";

    public CustomTextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing is read or loaded, so the preview shows the default
        // typeface.
        if (!isInEditMode()) {

            final String customFont = attrs.getAttributeValue(sScheme, sAttribute);
            if (customFont == null) {
                // The attribute is mandatory, and leaving it out throws IllegalArgumentException
                // when the view is inflated.
                throw new IllegalArgumentException("You must provide \"" + sAttribute + "\" for your text view");
            }
            final Typeface customTypeface = customTextFont.fromString(customFont).asTypeface(context);
            setTypeface(customTypeface);
        }
    }

    enum customTextFont {

        FONT_HUMANS("font/HUMANST521-XBD-BT-EXTRA-BOLD.TTF"),
        FONT_ROBOTO_REGULAR("font/Roboto-Regular.ttf"),
        FONT_HELVETICA_LIGHT("font/HELVETICA_LIGHT.TTF"),
        FONT_HELVETICA_MEDIUM("font/HELVETICA_MEDIUM.TTF"),
        FONT_HELVETICA_MEDIUM_CONDENSED("font/HELVETICA_MEDIUM_CONDENSED.TTF"),
        FONT_HELVETICA_BOLD("font/HELVETICA_BOLD.TTF"),
        FONT_HELVETICA_ROMAN("font/HELVETICA_ROMAN.TTF"),
        /**
         * Constant names do not always mirror file names, so the XML value must use the constant
         * name, such as FONT_HELVETICANEUESTD for HelveticaNeueLTStd-Cn.otf.
         */
        FONT_HELVETICANEUELTSTD("font/HELVETICANEUELTSTD.otf"),
        FONT_HELVETICANEUESTD("font/HelveticaNeueLTStd-Cn.otf"),
        FONT_HELVETICANEUESTDBD("font/HelveticaNeueLTStd-BdCn.otf"),
        FONT_ADOBECASLON_PRO_ITALIC("font/ACaslonPro-Italic.otf");


        private final String fileName;

        customTextFont(String fontFileName) {
            this.fileName = fontFileName;
        }

        /**
         * Upper-casing with Locale.US makes lower-case XML values map to the same constant on any
         * device locale. An unmatched name makes valueOf throw IllegalArgumentException.
         */
        static customTextFont fromString(String rawEnumName) {
            return valueOf(rawEnumName.toUpperCase(Locale.US));
        }

        public Typeface asTypeface(Context context) {
            return TypefaceCache.fetchTypeface(context, fileName);
        }
    }
}
