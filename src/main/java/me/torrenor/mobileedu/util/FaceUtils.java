package me.torrenor.mobileedu.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.richedit.RichEditTag;
import me.torrenor.mobileedu.richedit.spans.AtSpan;
import me.torrenor.mobileedu.spans.SizableImageSpan;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The faces (emoji) of chat texts. The faces are the entries of the array faces_alias, as the
 * emoji panel inserts them into a text (a bracket tag such as "[smile]" or an emoji character).
 * Face number i (from 0) is drawn with the picture "i+1.png" of the emoji pack that the app
 * unpacks at start (the EMOJI data folder), or with the drawable resource of the face's name
 * when the app has one. At-tags ("<at ... />") are drawn with their display name.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FaceUtils implements IFaceUtils {

    /**
     * A face is drawn this much larger than the text around it.
     */
    static final float FACE_SCALE = 1.3f;
    /**
     * A big face (a face sent alone) and a face in a menu or preview.
     */
    static final float BIG_FACE_SCALE = 3f;
    static final float MENU_FACE_SCALE = 2f;
    private static final float DEFAULT_TEXT_SP = 16;

    private static final Pattern AT_TAG = Pattern.compile("<\\w+\\s[^<>]*/>");

    @RootContext
    Context context;

    @Bean(FileUtils.class)
    IFile fileUtils;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    /**
     * Face text to its number; longer faces are tried first so that one face never hides a
     * longer one starting with it.
     */
    private final Map<String, Integer> faceIndex = new HashMap<String, Integer>();
    private final List<String> facesLongestFirst = new ArrayList<String>();
    /**
     * The faces' UTF-16 hex (HexUtil.charArrayToHexString), for containEmoji.
     */
    private final Map<String, String> facesByHex = new HashMap<String, String>();
    private final Map<String, Drawable.ConstantState> drawableCache = new HashMap<String, Drawable.ConstantState>();

    @AfterInject
    void afterInject() {
        String[] faces = context.getResources().getStringArray(R.array.faces_alias);
        synchronized (this) {
            faceIndex.clear();
            facesByHex.clear();
            facesLongestFirst.clear();
            for (int i = 0; i < faces.length; i++) {
                if (Utils.isNull(faces[i]) || faceIndex.containsKey(faces[i])) {
                    continue;
                }
                faceIndex.put(faces[i], i);
                facesByHex.put(HexUtil.charArrayToHexString(faces[i].toCharArray()), faces[i]);
                facesLongestFirst.add(faces[i]);
            }
            java.util.Collections.sort(facesLongestFirst, new java.util.Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return b.length() - a.length();
                }
            });
        }
    }

    /**
     * Called once the emoji pack has been unpacked: pictures read before are read again.
     */
    @Override
    public void loadEmoji() {
        clearEmojiCache();
        Utils.debugFormat("loadEmoji %d faces, pack at %s: %s", faceIndex.size(), emojiDir(),
                fileUtils.isFileExists(emojiDir() + "1.png"));
    }

    @Override
    public synchronized void clearEmojiCache() {
        drawableCache.clear();
    }

    /**
     * Faces are drawn as still pictures; no face animation runs that could be resumed.
     */
    @Override
    public void resumeAllAnimationSpans(Context context) {
    }

    /**
     * Faces are drawn as still pictures; no face animation runs that could be paused.
     */
    @Override
    public void pauseAllAnimationSpans(Context context) {
    }

    /**
     * Whether this hex of UTF-16 chars (two chars of an emoji, as BaseSendEditorView builds it)
     * is a face.
     */
    @Override
    public synchronized boolean containEmoji(String text) {
        return text != null && facesByHex.containsKey(text.toLowerCase(java.util.Locale.US));
    }

    // ------------------------------------------------------------------ spans

    @Override
    public Spannable getFaceTextImage(CharSequence charSequence, View container) {
        return getFaceTextImage(charSequence, container, true);
    }

    @Override
    public Spannable getFaceTextImage(CharSequence charSequence, View container, boolean withEmojiBounds) {
        return decode(charSequence, 0, -1, container, faceSize(container, FACE_SCALE), 0);
    }

    /**
     * The faces moved down by paddingTop px within their line.
     */
    @Override
    public Spannable getFaceTextImage(CharSequence charSequence, int paddingTop, View container) {
        return decode(charSequence, 0, -1, container, faceSize(container, FACE_SCALE), paddingTop);
    }

    /**
     * bigFace draws the faces three times the text size, isMenu twice.
     */
    @Override
    public Spannable getFaceTextImage2(CharSequence charSequence, View container, boolean withEmojiBounds,
                                       boolean bigFace, boolean isMenu) {
        float scale = bigFace ? BIG_FACE_SCALE : (isMenu ? MENU_FACE_SCALE : FACE_SCALE);
        return decode(charSequence, 0, -1, container, faceSize(container, scale), 0);
    }

    /**
     * The text of an input box with its faces and at-tags drawn; the characters stay as they are,
     * so the text sent is unchanged.
     */
    @Override
    public Spannable decodeTextInEditText(CharSequence charSequence, View container, boolean withEmojiBounds) {
        return new SpannableStringBuilder(getFaceTextImage(charSequence, container, withEmojiBounds));
    }

    /**
     * Faces drawn from the start-th character (counting from 1) to the end; offset moves them down
     * by that many px. Faces are still pictures, so animation changes nothing.
     */
    @Override
    public Spannable translateFaceInText(CharSequence text, int start, boolean animation, int offset, View container) {
        return decode(text, Math.max(0, start - 1), -1, container, faceSize(container, FACE_SCALE), offset);
    }

    /**
     * Faces drawn from the start-th to the end-th character (counting from 1); end -1 means to
     * the end of the text.
     */
    @Override
    public Spannable translateFaceInText(CharSequence text, int start, int end, View container) {
        return decode(text, Math.max(0, start - 1), end, container, faceSize(container, FACE_SCALE), 0);
    }

    /**
     * Puts a picture span on every face within [from, to) (to -1: the end) whose picture is
     * there, and draws at-tags: with an AtSpan when there is a view to size it by, else by
     * writing their display name in their place.
     */
    private Spannable decode(CharSequence charSequence, int from, int to, View container, int size, int offset) {
        if (charSequence == null) {
            return new SpannableString("");
        }
        SpannableStringBuilder text = new SpannableStringBuilder(charSequence);
        if (container == null) {
            replaceAtTagsByName(text);
        }
        String plain = text.toString();
        int end = to < 0 || to > plain.length() ? plain.length() : to;
        int start = Math.min(from, end);
        Map<Integer, Integer> tags = new HashMap<Integer, Integer>();
        if (container != null) {
            Matcher m = AT_TAG.matcher(plain);
            m.region(start, end);
            while (m.find()) {
                text.setSpan(new AtSpan(m.group(), container), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tags.put(m.start(), m.end());
            }
        }
        List<String> faces;
        synchronized (this) {
            faces = new ArrayList<String>(facesLongestFirst);
        }
        int i = start;
        while (i < end) {
            Integer tagEnd = tags.get(i);
            if (tagEnd != null) {
                i = tagEnd;
                continue;
            }
            String face = faceAt(plain, i, end, faces);
            if (face == null) {
                i++;
                continue;
            }
            Drawable drawable = faceDrawable(face);
            if (drawable != null) {
                if (offset != 0) {
                    drawable = new InsetDrawable(drawable, 0, offset, 0, 0);
                }
                text.setSpan(new SizableImageSpan(drawable, size), i, i + face.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += face.length();
        }
        return text;
    }

    private static String faceAt(String text, int index, int end, List<String> faces) {
        for (String face : faces) {
            if (index + face.length() <= end && text.startsWith(face, index)) {
                return face;
            }
        }
        return null;
    }

    private void replaceAtTagsByName(SpannableStringBuilder text) {
        Matcher m = AT_TAG.matcher(text.toString());
        List<int[]> ranges = new ArrayList<int[]>();
        List<String> names = new ArrayList<String>();
        while (m.find()) {
            RichEditTag tag = RichEditTag.parseXmlNode(m.group());
            String name = tag == null ? null : tag.getDisplayContent();
            ranges.add(new int[]{m.start(), m.end()});
            names.add(name == null ? "" : name);
        }
        for (int k = ranges.size() - 1; k >= 0; k--) {
            text.replace(ranges.get(k)[0], ranges.get(k)[1], names.get(k));
        }
    }

    /**
     * The size of a face beside the view's text (16 sp text when the view shows none).
     */
    private int faceSize(View container, float scale) {
        float textSize;
        if (container instanceof TextView) {
            textSize = ((TextView) container).getTextSize();
        } else {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SP,
                    context.getResources().getDisplayMetrics());
        }
        return Math.max(1, Math.round(textSize * scale));
    }

    private Drawable faceDrawable(String face) {
        Integer index;
        synchronized (this) {
            index = faceIndex.get(face);
        }
        if (index == null) {
            return null;
        }
        Drawable drawable = getImageDrawable(face, true);
        if (drawable == null) {
            drawable = getImageDrawable((index + 1) + ".png", false);
        }
        return drawable;
    }

    /**
     * isSystem: the app's drawable resource of that name; else the picture of that file name in
     * the emoji pack. Null when there is none. Pictures are read once and kept until
     * clearEmojiCache.
     */
    @Override
    public Drawable getImageDrawable(String ImageName, boolean isSystem) {
        if (Utils.isNull(ImageName)) {
            return null;
        }
        String key = (isSystem ? "res:" : "file:") + ImageName;
        synchronized (this) {
            Drawable.ConstantState cached = drawableCache.get(key);
            if (cached != null) {
                return cached.newDrawable(context.getResources());
            }
        }
        Drawable drawable = null;
        if (isSystem) {
            int id = context.getResources().getIdentifier(ImageName, "drawable", context.getPackageName());
            if (id != 0) {
                drawable = context.getResources().getDrawable(id);
            }
        } else {
            String path = emojiDir() + ImageName;
            if (new File(path).isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        }
        if (drawable != null && drawable.getConstantState() != null) {
            synchronized (this) {
                drawableCache.put(key, drawable.getConstantState());
            }
            return drawable.getConstantState().newDrawable(context.getResources());
        }
        return drawable;
    }

    /**
     * The emoji pack's picture of the face; null for text that is no face.
     */
    @Override
    public String getEmojiPath(String face) {
        String name = getEmojiFileName(face, null);
        return name == null ? null : emojiDir() + name;
    }

    /**
     * "n.png" for face number n-1, inside the theme's folder of the pack when a theme is named;
     * null for text that is no face.
     */
    @Override
    public String getEmojiFileName(String face, String themeName) {
        Integer index;
        synchronized (this) {
            index = face == null ? null : faceIndex.get(face);
        }
        if (index == null) {
            return null;
        }
        String name = (index + 1) + ".png";
        return Utils.isNull(themeName) ? name : themeName + File.separator + name;
    }

    private String emojiDir() {
        return fileHandler.getFileDirByType(IFileHandler.DataDir.EMOJI);
    }

    // ------------------------------------------------------------------ input length

    /**
     * Limits the box to length units, where a face and an at-tag count as one each; typing or
     * pasting past it keeps only what fits.
     */
    @Override
    public void filterEditTextWithLength(EditText editText, final int length) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
                int room = length - countUnits(kept);
                String added = source.subSequence(start, end).toString();
                if (countUnits(added) <= room) {
                    return null;
                }
                int cut = added.length();
                while (cut > 0 && countUnits(added.substring(0, cut)) > room) {
                    cut--;
                    if (cut > 0 && Character.isHighSurrogate(added.charAt(cut - 1))) {
                        cut--;
                    }
                }
                return source.subSequence(start, start + cut);
            }
        };
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    /**
     * Characters of the text as the user sees them: a face or an at-tag is one, and so is an
     * emoji made of a surrogate pair.
     */
    int countUnits(String text) {
        List<String> faces;
        synchronized (this) {
            faces = new ArrayList<String>(facesLongestFirst);
        }
        Matcher m = AT_TAG.matcher(text);
        int units = 0;
        int i = 0;
        while (i < text.length()) {
            if (m.find(i) && m.start() == i) {
                i = m.end();
            } else {
                String face = faceAt(text, i, text.length(), faces);
                i += face != null ? face.length() : Character.charCount(text.codePointAt(i));
            }
            units++;
        }
        return units;
    }
}
