/*
 * A multi-autocomplete text view that takes its typeface from the required customAutoFont XML
 * attribute. The constructor reads the attribute's raw value, maps it to an enum constant
 * regardless of letter case and applies the Typeface that TypefaceCache returns for that
 * constant's font file.
 */
package com.mirerex.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;

import com.mirerex.utils.TypefaceCache;

import java.util.Locale;

/**
 * A class used to change the font style of the auto complete view.
 * <p><b>usage</b><br/>
 * add the attribute "customAutoFont" to the view as below.<br/>
 * <samp>
 * <tt>&lt;... app:customAutoFont="FONT_HUMANS" /&gt;</tt>
 * </samp>
 * </p>
 */

public class CustomAutoCompleteFont extends AppCompatMultiAutoCompleteTextView {
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "customAutoFont";

    public CustomAutoCompleteFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview the attribute lookup and font loading are skipped, so the
        // view shows its default typeface.
        if (!isInEditMode()) {

            final String customFont = attrs.getAttributeValue(sScheme, sAttribute);

            if (customFont == null) {
                // A view inflated without the attribute fails here instead of quietly keeping the
                // default font.
                throw new IllegalArgumentException("You must provide \"" + sAttribute + "\" for your text view");
            }
            final Typeface customTypeface = CustomAutoFont.fromString(customFont).asTypeface(context);

            setTypeface(customTypeface);
        }
    }

    enum CustomAutoFont {
        FONT_HUMANS("font/HUMANST521-XBD-BT-EXTRA-BOLD.TTF"),
        FONT_ROBOTO_REGULAR("font/Roboto-Regular.ttf");


        private final String fileName;

        CustomAutoFont(String fontFileName) {
            this.fileName = fontFileName;
        }

        /**
         * Upper-cases with Locale.US so a value like font_humans becomes FONT_HUMANS whatever the
         * device locale. A name with no matching constant makes valueOf throw
         * IllegalArgumentException.
         */
        static CustomAutoFont fromString(String rawEnumName) {
            return valueOf(rawEnumName.toUpperCase(Locale.US));
        }

        public Typeface asTypeface(Context context) {
            return TypefaceCache.fetchTypeface(context, fileName);
        }
    }
}
