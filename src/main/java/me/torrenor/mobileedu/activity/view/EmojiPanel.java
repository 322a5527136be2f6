/*
 * Builds an emoji picker panel: a horizontal strip of switches picks a face set, and the ViewPager
 * above it shows that set as pages of grids with indicator dots below. Switch 0 is the static
 * emoji set. The other switches are GIF sets, with their names, icons and per-set arrays read from
 * string-array resources by name at runtime. Tapping a static face edits the attached EditText,
 * while tapping a GIF hands its alias to the listener. A long press opens a popup preview that
 * closes on touch-up or on any page scroll. Call setEditText before static faces are tapped, and
 * call initEmojiPanel only after afterViews has run.
 */
package me.torrenor.mobileedu.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.FaceGridAdapter;
import me.torrenor.mobileedu.adapter.FaceGridAdapter_;
import me.torrenor.mobileedu.adapter.FacePagerAdapter;
import me.torrenor.mobileedu.adapter.FaceSwitchAdapter;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.OnPageChangeListenerAdapter;
import me.torrenor.mobileedu.model.FaceData;
import me.torrenor.mobileedu.model.FaceSwitch;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations inflates layout_chat_face into this view, binds the ViewById fields and
 * injects the Bean fields, then calls afterViews.
 */
@EViewGroup(R.layout.layout_chat_face)
public class EmojiPanel extends RelativeLayout {

    /**
     * Lets initEmojiPanel fill the switch strip only once; it is cleared at the end of the first
     * call.
     */
    private boolean needInit = true;
    /**
     * Set when a GIF is tapped and cleared 300 ms later by a posted Runnable, so GIF taps in
     * between are ignored and the listener fires once per burst.
     */
    private boolean isSendingGif = false;
    @ViewById(R.id.pager_faces)
    ViewPager pagerFaces;
    @ViewById(R.id.group_indicator)
    RadioGroup groupIndicator;
    @ViewById(R.id.list_face_switch)
    RecyclerView listFaceSwitch;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;

    @Bean
    FaceSwitchAdapter switchAdapter;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;


    /**
     * Receives static emoji text and deletions; addOneFaceText dereferences it without a null
     * check.
     */
    private EditText editChat;

    private LinearLayoutManager layoutManagerFace;
    /**
     * Pager adapters cached by switch id (0 static, 1 and up for GIF sets), so each set's pages
     * are built only the first time it is shown.
     */
    private SparseArray<FacePagerAdapter> facePagerAdapterSparseArray;
    /**
     * Rebuilt each time an adapter with more than one page is shown; the page listener indexes it
     * by page number.
     */
    private ArrayList<RadioButton> indiBtns;
    private LayoutInflater layoutInflater;
    /**
     * The preview popup currently open, or null once it has been dismissed through
     * dismissPreViewGifpopupWindow.
     */
    private PopupWindow preViewGifpopupWindow;

    public EmojiPanel(Context context) {
        super(context);
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditText(EditText editChat) {
        this.editChat = editChat;
    }

    private DynamicEmojiSelectListener dynamicEmojiSelectListener;

    /**
     * Receives the alias of a tapped GIF face; static faces never reach it.
     */
    public static interface DynamicEmojiSelectListener {

        public void onDynamicEmojiSelected(String alias);
    }

    public void setDynamicEmojiSelectListener(DynamicEmojiSelectListener dynamicEmojiSelectListener) {
        this.dynamicEmojiSelectListener = dynamicEmojiSelectListener;
    }

    /**
     * Creates the inflater and adapter cache used by fillFaceData and addOnePager, so those must
     * not run before this callback.
     */
    @AfterViews
    public void afterViews() {
        setBackgroundResource(R.color.color_4);

        layoutInflater = LayoutInflater.from(getContext());
        facePagerAdapterSparseArray = new SparseArray<>();
    }


    /**
     * Switch ids are assigned in list order (0 for static, i + 1 for the i-th GIF name), so an
     * adapter position equals the switch id, which the click handler relies on when it calls
     * fillFaceData(position == 0, position).
     */
    public void initEmojiPanel() {
        if (needInit) {
            // Runs on every tap of a switch: it marks the tab selected, then shows that set's
            // pages, building them on first use.
            switchAdapter.init(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switchAdapter.changeSelected(position);
                    fillFaceData(position == 0, position);
                }
            });

            layoutManagerFace
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            listFaceSwitch.setLayoutManager(layoutManagerFace);
            listFaceSwitch.setAdapter(switchAdapter);

            ArrayList<FaceSwitch> temps = new ArrayList<>();
            temps.add(new FaceSwitch(0, "static", R.drawable.ico_face_static, true));


            Resources res = getResources();
            String[] switcherNames = res.getStringArray(R.array.gif_switcher_name);
            String[] switcherIcons = res.getStringArray(R.array.gif_switcher_img);


            // gif_switcher_name and gif_switcher_img are read in parallel by index; each icon name
            // is resolved to a drawable id with getIdentifier, which returns 0 when no drawable
            // has that name.
            for (int i = 0; i < switcherNames.length; i++) {
                temps.add(new FaceSwitch(
                        i + 1,
                        switcherNames[i],
                        res.getIdentifier(switcherIcons[i], "drawable", getContext().getPackageName()),
                        false));
            }

            switchAdapter.addAll(temps);
            // The static set is shown first and matches the FaceSwitch created with selected =
            // true.
            fillFaceData(true, 0);
            needInit = false;
        }
    }

    /**
     * Builds or reuses the pager adapter for one switch, installs it, rebuilds the indicator dots,
     * and replaces the page listener with one bound to this adapter's page count.
     */
    private void fillFaceData(boolean isStatic, int switchId) {
        FacePagerAdapter adapter = facePagerAdapterSparseArray.get(switchId);
        if (adapter == null) {
            ArrayList<FaceData> faceDatas = new ArrayList<>();
            final String[] facesResName;
            final String[] facesAlias;
            final int facesPerPage;
            // Static faces use their resource name as their alias, 20 per page in 7 columns; GIF
            // sets take thumbnail names and aliases from two per-switch arrays read in parallel, 8
            // per page in 4 columns.
            if (isStatic) {
                facesResName = getFaceNames();
                facesAlias = facesResName;
                facesPerPage = 20;
            } else {
                facesResName = getGifArray(switchId, R.array.gif_static_img_list_name);
                facesAlias = getGifArray(switchId, R.array.gif_alias_list_name);
                facesPerPage = 8;
            }

            for (int i = 0; i < facesResName.length; i++) {
                int id = getResources()
                        .getIdentifier(facesResName[i], "drawable", getContext().getPackageName());
                faceDatas.add(new FaceData(id, facesResName[i], facesAlias[i]));
            }

            final ArrayList<View> views = new ArrayList<View>();
            int dataSize = faceDatas.size();
            int page;
            // Rounds the page count up: 45 static faces give 45 / 20 = 2 with remainder 5, so 3
            // pages, the last holding 5 faces; an empty set gives 0 pages.
            if (dataSize % facesPerPage == 0) {
                page = dataSize / facesPerPage;
            } else {
                page = dataSize / facesPerPage + 1;
            }

            for (int i = 0; i < page; i++) {
                List<FaceData> temp = new ArrayList<>();
                for (int j = 0; j < facesPerPage; j++) {
                    int p = i * facesPerPage + j;
                    // Skips the index past the end, so only the last page can be short.
                    if (p < dataSize) {
                        temp.add(faceDatas.get(p));
                    }
                }
                views.add(addOnePager(temp, isStatic, switchId));
                temp.clear();
            }


            // Cached under the switch id so returning to this tab skips the resource lookups and
            // grid inflation.
            adapter = new FacePagerAdapter();
            adapter.removeAll();
            adapter.addAll(views);
            facePagerAdapterSparseArray.put(switchId, adapter);
        }
        // Detaches the previous adapter's page views before the new adapter is installed.
        pagerFaces.removeAllViews();
        pagerFaces.setAdapter(adapter);

        final int viewSize = adapter.getCount();
        // Dots appear only when there are two or more pages; fillIndicator clears the old buttons
        // before adding new ones.
        if (viewSize > 1) {
            indiBtns = new ArrayList<>();
            groupIndicator.setVisibility(VISIBLE);
            fillIndicator(indiBtns, viewSize);
        } else {
            groupIndicator.setVisibility(GONE);
        }
        // Drops the listener registered for the previous adapter, whose captured viewSize and dot
        // list no longer match.
        pagerFaces.clearOnPageChangeListeners();
// 设置滚动监听
        pagerFaces.addOnPageChangeListener(new OnPageChangeListenerAdapter() {

            // 页面滚动时显示底部小圆点

            @Override
            public void onPageSelected(int page) {
                // With a single page no dot list was built for this adapter, so the dots are left
                // untouched.
                if (viewSize > 1) {
                    indiBtns.get(page).setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Any swipe closes an open preview, so it never stays over a grid that has moved.
                dismissPreViewGifpopupWindow();
            }
        });
        // The pager starts on page 0, so the first dot is checked to match.
        if (viewSize > 1) {
            indiBtns.get(0).setChecked(true);
        }
    }

    /**
     * Reads the faces_alias array on every call, including from each static tap that compares
     * against its first entry.
     */
    private String[] getFaceNames() {
        String[] names = getResources().getStringArray(R.array.faces_alias);
        return names;
    }

    /**
     * Inflates one page: a grid with its own FaceGridAdapter and listeners, with isStatic and
     * switchId captured for the taps, long presses and previews on that page.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private View addOnePager(List<FaceData> datas, final boolean isStatic, final int switchId) {

        View v = layoutInflater.inflate(R.layout.item_faces, null);

        final GridView grid = (GridView) v.findViewById(R.id.grid_faces);
        grid.setSelector(R.drawable.selector_emoji_grid_item_bg);

        if (isStatic) {
            grid.setNumColumns(7);
        } else {
            grid.setNumColumns(4);
        }

        final FaceGridAdapter adapter = FaceGridAdapter_.getInstance_(getContext());
        adapter.init(isStatic);
        grid.setAdapter(adapter);
        adapter.removeAll();
        adapter.addAll(datas);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                List<FaceData> faces = adapter.getAllDatas();

                String alias = null;

                if (isStatic) {
                    // The tapped cell's tag chooses the action: a String tag deletes one emoji or
                    // character before the cursor, and a FaceData tag inserts its resource name.
                    Object tag = view.getTag();
                    if (tag instanceof String) {
                        BaseSendEditorView.deleteEmojiOrCharInEditText(editChat);
                    } else if (tag instanceof FaceData) {
                        FaceData data = (FaceData) tag;
                        alias = data.getResName();

                        // The first static face gets a localized tip string appended, padded with
                        // a space on each side.
                        if (alias.equals(getFaceNames()[0])) {
                            alias = alias + " " + getContext().getString(R.string.tips_video_icu) + " ";
                        }
                        addOneFaceText(alias);
                    }
                } else {
                    // Gives the debounce described on isSendingGif; the preview is still dismissed
                    // only for taps that get through.
                    if (isSendingGif) {
                        Utils.debug("isSendingGif return ...");
                        return;
                    }
                    isSendingGif = true;
                    alias = faces.get(position).getAlias();

                    if (dynamicEmojiSelectListener != null) {
                        dynamicEmojiSelectListener.onDynamicEmojiSelected(alias);
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSendingGif = false;
                        }
                    }, 300);
                    dismissPreViewGifpopupWindow();
                }

                // Deletions and other taps that leave alias null are not counted in the analytics
                // event.
                if (alias != null) {
                    analyticsUtils.addSingleEvent("emoji_send_count", alias);
                }

            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Returning true consumes the long press, so the grid does not also deliver a
                // click when the finger lifts.
                if (adapter.getItem(position) != null) {
                    FaceData faceData = (FaceData) adapter.getItem(position);
                    if (isStatic) {
                        previewEmoji(faceData.getResName(), view);
                    } else {
                        String alias = faceData.getAlias();
                        previewGif(alias, view, switchId);
                    }
                }
                return true;
            }
        });

        grid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the preview when the finger lifts and returns false, so the grid still
                // handles clicks, long presses and scrolling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismissPreViewGifpopupWindow();
                }
                return false;
            }
        });

        return v;
    }

    /**
     * Adds one RadioButton per page to the radio group, which keeps only one checked; an empty
     * StateListDrawable hides the radio circle, so only the selector background shows, in a square
     * of chat_face_indi_ico_w with margins of that same width on every side.
     */
    private void fillIndicator(ArrayList<RadioButton> btns, int size) {
        groupIndicator.removeAllViews();

        for (int i = 0; i < size; i++) {
            RadioButton btn = new RadioButton(getContext());
            imageUtils.setBackgroundResShape(btn, R.drawable.selector_check_indi);
            btn.setButtonDrawable(new StateListDrawable());
            int width = getResources().getDimensionPixelSize(R.dimen.chat_face_indi_ico_w);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    width, width);
            lp.setMargins(width, width, width, width);
            groupIndicator.addView(btn, lp);
            btns.add(btn);
        }
    }

    /**
     * Acts only on a popup that is showing, and clears the reference so the next call does
     * nothing.
     */
    private void dismissPreViewGifpopupWindow() {
        if (preViewGifpopupWindow != null && preViewGifpopupWindow.isShowing()) {
            preViewGifpopupWindow.dismiss();
            preViewGifpopupWindow = null;
        }
    }

    // 添加表情到输入框
    protected void addOneFaceText(String alias) {
        // Replaces the current selection with the alias; min and max handle a selection made
        // backwards, e.g. "abcd" with selection 3 to 1 gives start 1 and end 3, giving "a" + alias
        // + "d" with the cursor placed right after the alias.
        String str = editChat.getText().toString();
        int start = Math.min(editChat.getSelectionStart(), editChat.getSelectionEnd());
        int end = Math.max(editChat.getSelectionStart(), editChat.getSelectionEnd());
        str = str.substring(0, start) + alias + str.substring(end);

        editChat.setText(str);
        editChat.setSelection(start + alias.length());
    }

    /**
     * Maps each alias of this switch to its full GIF resource name, then builds a path to that GIF
     * in the GIF data directory: directory + name + ".gif".
     */
    protected void previewGif(String alias, View view, int switchId) {

        String[] gifAlias = getGifArray(switchId, R.array.gif_alias_list_name);
        String[] gifResName = getGifArray(switchId, R.array.gif_img_list_name);


        Map<String, String> gifMap = new HashMap<>();

        for (int i = 0; i < gifResName.length; i++) {
            gifMap.put(gifAlias[i], gifResName[i]);
        }

        final int gifW = getResources().getDimensionPixelSize(R.dimen.chat_face_img_gif_w);
        String url = fileHandler.getFileDirByType(IFileHandler.DataDir.GIF) + gifMap.get(alias) + ".gif";
        showPreviewWindow(url, view, gifW, false);
    }

    /**
     * Passes the emoji key itself, which showPreviewWindow renders as face text instead of loading
     * a file.
     */
    protected void previewEmoji(String emojiKey, View view) {
        final int gifW = getResources().getDimensionPixelSize(R.dimen.chat_face_img_preview_w);
        showPreviewWindow(emojiKey, view, gifW, true);
    }

    /**
     * The popup takes the tapped cell's width and 1.1 times that as its height, and is placed at
     * the cell's window position raised by that width: a 100 px cell at y = 500 gives a 100 x 110
     * popup drawn at y = 400.
     */
    private void showPreviewWindow(String gifUrl, View view, int gifViewW, boolean apng) {
        final int width = view.getWidth();
        final int gifW = gifViewW;
        RelativeLayout outLayout = new RelativeLayout(getContext());


        if (apng) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_emoji_preivew, null);
            TextView textView = (TextView) v.findViewById(R.id.txt_gif_face);
            // Static previews are rendered as styled text into the inflated TextView by faceUtils.
            textView.setText(faceUtils.getFaceTextImage2(gifUrl, textView, true, false, false));
            RelativeLayout.LayoutParams lpGif = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            outLayout.addView(v, lpGif);
        } else {
            // GIF previews get a gifW by 1.1 x gifW image view, centred horizontally and scaled
            // with FIT_CENTER without a fade.
            RelativeLayout.LayoutParams lpGif = new RelativeLayout.LayoutParams(gifW, (int) ((gifW) * 1.1));
            lpGif.addRule(RelativeLayout.CENTER_HORIZONTAL);

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(0)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();

            CGImageView gifView = new CGImageView(getContext(), hierarchy);
            gifView.load(gifUrl, ImageLoadType.ORIGINAL);
            outLayout.addView(gifView, lpGif);
        }

        outLayout.setBackgroundResource(R.drawable.preview_gif_bg);
        // A new popup is created for every preview and stored, so dismissPreViewGifpopupWindow
        // acts on the latest one.
        preViewGifpopupWindow = new PopupWindow(getContext());

        preViewGifpopupWindow.setContentView(outLayout);
        // 显示弹窗的宽度、高度
        preViewGifpopupWindow.setWidth(width);
        preViewGifpopupWindow.setHeight((int) (width * 1.1));
        preViewGifpopupWindow.setFocusable(true);
        preViewGifpopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        preViewGifpopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Records when the preview closed, in milliseconds since the epoch.
                        preClickTime = System.currentTimeMillis();
                    }
                });

        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1] - width;

        preViewGifpopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Written by the preview's dismiss listener and not read in this class.
     */
    protected long preClickTime;

    /**
     * Two-step lookup: arrayId names an array of array names, and the entry at switchId - 1 names
     * this set's array, because GIF switch ids start at 1 (switch 2 reads entry 1). The static
     * switch 0 must never reach this method.
     */
    private String[] getGifArray(int switchId, int arrayId) {
        String[] staticGifList = getResources().getStringArray(arrayId);

        int id = getResources()
                .getIdentifier(staticGifList[switchId - 1], "array", getContext().getPackageName());
        String[] array = getResources().getStringArray(id);
        return array;
    }
}
