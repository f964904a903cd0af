/*
 * Splits the text of a multi-token autocomplete field at any character in a configurable separator
 * set. The widget calls findTokenStart and findTokenEnd to find the token around the cursor, then
 * terminateToken on the chosen suggestion before inserting it. All three read the one separator
 * list built in the constructor.
 */
package com.mirerex.hastag;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer {


    /**
     * Separators in the order given. The first one, or the second when the first is a space, is
     * also the terminator that terminateToken appends, so at least one separator is expected.
     */
    ArrayList<Character> splitChar;

    public CharacterTokenizer(char[] splitChar) {
        this.splitChar = new ArrayList<Character>(splitChar.length);
        for (char c : splitChar) {
            this.splitChar.add(c);
        }
    }

    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && !splitChar.contains(text.charAt(i - 1))) {
            i--;
        }
        // Skips leading spaces but never goes past the cursor. With separator ',' and text "a,
        // bc" at cursor 6, the backward scan stops at 2 and this returns 4.
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (splitChar.contains(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }
        return len;
    }

    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        // Trailing spaces are ignored here, so "tag, " already counts as terminated and is
        // returned unchanged.
        if (i>0 && splitChar.contains(text.charAt(i - 1))) {
            return text;
        } else {
            // Prefer a non-space separator as terminator when the first one is a space
            String terminator;
            if(splitChar.size()>1&&splitChar.get(0)==' ') {
                terminator = splitChar.get(1) + "";
            }else{
                terminator = splitChar.get(0) + "";
            }
            // Copying the spans onto the longer string keeps any styling on the suggestion after
            // the terminator is appended.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + terminator);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                return text + terminator;
            }
        }
    }
}
