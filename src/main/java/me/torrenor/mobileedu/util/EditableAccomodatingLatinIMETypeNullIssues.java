package me.torrenor.mobileedu.util;

import android.text.SpannableStringBuilder;

/**
 * {@link android.text.Editable}的扩展类
 */
public class EditableAccomodatingLatinIMETypeNullIssues extends SpannableStringBuilder {

    /**
     * Placeholder character kept at the start of the buffer so that the keyboard
     * always has something to delete.
     */
    public static CharSequence ONE_UNPROCESSED_CHARACTER = new StringBuffer().append('\u009f');

    /**
     * The buffer starts with the given source, normally the single placeholder character.
     */
    EditableAccomodatingLatinIMETypeNullIssues(CharSequence source) {
        super(source);
    }

    /**
     * Any insertion replaces the whole buffer with just the inserted characters. For example, a
     * placeholder plus inserted "a" becomes "a".
     */
    @Override
    public SpannableStringBuilder replace(int spannableStringStart, int spannableStringEnd,
                                          CharSequence replacementSequence, int replacementStart, int replacementEnd) {
        if (replacementEnd > replacementStart) {
            //The keyboard added some new characters
            super.replace(0/*All of the characters*/, length(),
                    ""/*Replace with an empty String*/, 0, 0/*Empty String again*/);
            return super.replace(0,
                    0,
                    replacementSequence, replacementStart/*Characters the keyboard wants*/,
                    replacementEnd/*to put in the text*/);
        }
        // Any deletion resets the buffer to exactly one placeholder, whatever range was removed.
        if (spannableStringEnd > spannableStringStart) {
            //Some characters were deleted: clear the buffer
            super.replace(0/*All of the characters*/, length(),
                    ""/*Replace with an empty String*/, 0, 0/*Empty String again*/);
            //and put the placeholder character back
            return super.replace(0, 0, ONE_UNPROCESSED_CHARACTER, 0, 1);
        }
        // Only an empty range replaced by nothing reaches here.
        return super.replace(spannableStringStart, spannableStringEnd, replacementSequence,
                replacementStart, replacementEnd);
    }
}
