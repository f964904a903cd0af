/*
 * An EditText that sets its typeface from the required customEditFont attribute. The value is
 * resolved through a nested enum of font files and the font is loaded via TypefaceCache.
 */
package com.mirerex.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.mirerex.utils.TypefaceCache;

import java.util.Locale;

/**
 * A class used to change the font style of EditText.
 * <p><b>usage</b><br/>
 * add the attribute "customEditFont" to the EditText as below.<br/>
 * <samp>
 * <tt>&lt;... app:customEditFont="FONT_HUMANS" /&gt;</tt>
 * </samp>
 * </p>
 */

public class CustomEditTextFont extends AppCompatEditText {
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "customEditFont";

    public CustomEditTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview, where the field keeps its default typeface.
        if (!isInEditMode()) {

            final String customFont = attrs.getAttributeValue(sScheme, sAttribute);

            if (customFont == null) {
                // A missing attribute fails inflation of this view with IllegalArgumentException
                // instead of leaving the default font.
                throw new IllegalArgumentException("You must provide \"" + sAttribute + "\" for your text view");
            }
            final Typeface customTypeface = CustomEditFont.fromString(customFont).asTypeface(context);

            setTypeface(customTypeface);
        }
    }

    enum CustomEditFont {
        FONT_HUMANS("font/HUMANST521-XBD-BT-EXTRA-BOLD.TTF"),
        FONT_ROBOTO_REGULAR("font/Roboto-Regular.ttf");


        private final String fileName;

        CustomEditFont(String fontFileName) {
            this.fileName = fontFileName;
        }

        /**
         * Accepts any letter case, so font_roboto_regular is upper-cased with Locale.US to
         * FONT_ROBOTO_REGULAR. An unknown name throws IllegalArgumentException from valueOf.
         */
        static CustomEditFont fromString(String rawEnumName) {
            return valueOf(rawEnumName.toUpperCase(Locale.US));
        }

        public Typeface asTypeface(Context context) {
            return TypefaceCache.fetchTypeface(context, fileName);
        }
    }
}
