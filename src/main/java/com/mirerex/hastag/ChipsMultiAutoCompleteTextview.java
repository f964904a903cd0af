package com.mirerex.hastag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.mirerex.R;

/**
 * Hashtag entry: every tag followed by a separator of the tokenizer is shown as a chip, while the
 * tag being typed stays plain text. Chips are only spans, so getText() still holds the tags as
 * typed, e.g. "#sun #sea".
 */
public class ChipsMultiAutoCompleteTextview extends AppCompatMultiAutoCompleteTextView {

    private Tokenizer mTokenizer;

    public ChipsMultiAutoCompleteTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setChips changes only spans, never characters, so it does not run this watcher again.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setChips(s);
            }
        });
    }

    @Override
    public void setTokenizer(Tokenizer t) {
        super.setTokenizer(t);
        // The chip pass needs its own reference to the tokenizer. Until one is set, the text stays
        // plain.
        mTokenizer = t;
    }

    private void setChips(Editable s) {
        // Every ImageSpan is removed first, so each pass rebuilds the chips from the current text.
        // Chips over edited tags would otherwise keep stale bitmaps or pile up.
        for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
            s.removeSpan(span);
        }
        if (mTokenizer == null) return;
        // end + 1 skips one separator character after each token. With a space separator, "#sun
        // #se" gets a chip over 0..4, then the scan resumes at 5.
        for (int i = 0, end; i < s.length(); i = end + 1) {
            end = mTokenizer.findTokenEnd(s, i);
            int start = mTokenizer.findTokenStart(s, end);
            // A token running to the end of the text has no separator yet: it is still being typed.
            if (end < s.length() && start < end) {
                // The span covers only the token, so the separator stays plain text.
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the chip.
                s.setSpan(new ImageSpan(getContext(), createChip(s.subSequence(start, end).toString())),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The tag in white on a rounded accent-coloured background, at the view's text size.
     */
    private Bitmap createChip(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // At text size 40 px the padding is 20, so the chip is the text width plus 40 wide and
        // descent - ascent + 20 tall.
        int padding = (int) (getTextSize() / 2);
        int width = (int) paint.measureText(text) + 2 * padding;
        int height = metrics.descent - metrics.ascent + padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // A corner radius of half the height gives round ends.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
        paint.setColor(Color.WHITE);
        // The baseline is padding/2 below the top plus the ascent. That leaves padding/2 (10 px at
        // size 40) above the ascent and below the descent.
        canvas.drawText(text, padding, padding / 2 - metrics.ascent, paint);
        return bitmap;
    }
}
