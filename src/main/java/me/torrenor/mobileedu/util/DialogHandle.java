/*
 * A singleton bean that builds and shows the app's modal dialogs: two-button confirmations,
 * single-button notices, option lists, an update prompt, progress spinners, a share sheet and
 * permission notices. Overloads that take resource ids turn them into strings, then delegate to
 * the String versions, which inflate a layout, show the dialog, swap in that layout and size it by
 * hand. Shared state is three fields: mNormalDialog for the latest confirm, notice, list or update
 * dialog, mProgressDialog, and shareDialog. Each dismiss listener clears its field only if the
 * field still points at that same dialog, so a newer dialog's reference is kept. The close methods
 * dismiss whatever is tracked.
 */
package me.torrenor.mobileedu.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.DialogActivity;
import me.torrenor.mobileedu.activity.view.ShareMoreView;
import me.torrenor.mobileedu.activity.view.ShareMoreView_;
import me.torrenor.mobileedu.adapter.DialogListAdapter_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.listener.DialogListCallback;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.ISettingGuildUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Singleton scope gives one instance for the whole app, so the tracked dialog fields are shared by
 * every activity that calls in.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DialogHandle implements IDialogHandle {
    @App
    MainApp app;

    /**
     * Collaborators are injected by interface type, with the concrete bean named in the
     * annotation.
     */
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(SettingGuildUtils.class)
    ISettingGuildUtils settingGuildUtils;
    /**
     * At most one progress dialog is tracked; a second request while it is showing is ignored
     * rather than stacked.
     */
    private ProgressDialog mProgressDialog;
    /**
     * 通用dialog
     */
    private Dialog mNormalDialog;
    /**
     * 分享
     */
    private Dialog shareDialog;

    /**
     * Resolves the content string and delegates with blueBtn false, so both buttons keep the
     * layout's own colors.
     */
    @Override
    public void showNormalDialog(Context mContext, int titleResid,
                                 int contentResid, int okResid, int cancelResid, boolean isCanCancel,
                                 DialogCallback callback) {
        // A null context makes the call a silent no-op.
        if (null != mContext) {
            String content = mContext.getString(contentResid);
            showNormalDialog(mContext, titleResid, content, okResid,
                    cancelResid, isCanCancel, false, callback);
        }
    }

    @Override
    public void showNormalDialog(Context mContext, int titleResid,
                                 int contentResid, int okResid, int cancelResid, boolean isCanCancel, boolean blueBtn,
                                 DialogCallback callback) {
        if (null != mContext) {
            String content = mContext.getString(contentResid);
            showNormalDialog(mContext, titleResid, content, okResid, cancelResid, isCanCancel, blueBtn, callback);
        }
    }


    /**
     * The context must be non-null here, since all three strings are resolved from it before the
     * String overload runs its Activity checks.
     */
    @Override
    public AlertDialog showOkDialog(Context mContext, int titleResid, int contentResid, int okResid, boolean isCanCancel, DialogCallback callback) {

        String title = mContext.getString(titleResid);
        String content = mContext.getString(contentResid);
        String ok = mContext.getString(okResid);

        return showOkDialog(mContext, title, content, ok, isCanCancel, callback);
    }

    @Override
    public void showNormalDialog(Context mContext, int titleResid,
                                 String content, int okResid, int cancelResid, boolean isCanCancel, boolean blueBtn, DialogCallback callback) {
        if (null != mContext) {
            String title = mContext.getString(titleResid);
            String ok = mContext.getString(okResid);
            String cancel = mContext.getString(cancelResid);
            // isCanOkDialog is always passed false from this path, so the right button never gets
            // the notice color here.
            showNormalDialog(mContext, title, content, ok, cancel, false, isCanCancel, blueBtn, callback);
        }
    }

    /**
     * Does the real work for every two-button dialog. It returns without showing anything unless
     * the context is an Activity that is not finishing. The right button shows ok and fires
     * onOkClick, and the left button shows cancel and fires onCancelClick.
     */
    @Override
    @SuppressLint("InflateParams")
    public void showNormalDialog(Context mContext, String title,
                                 String content, String ok, String cancel, boolean isCanOkDialog, boolean isCanCancel, boolean blueBtn, final DialogCallback callback) {
        if (mContext == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
            return;

        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.layout_dialog_normal, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // Overwrites any earlier tracked dialog; that one stays on screen but closeNormalDialog
        // can no longer reach it.
        mNormalDialog = dialog;
        // The content view is set only after show(), because the AlertDialog puts its own layout
        // into the window when it is first shown and would replace anything set earlier.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(isCanCancel);
        dialog.setCancelable(isCanCancel);
        removeBackgroundInLollipop(dialog);
        // The identity check keeps a newer dialog's reference when an older dialog is dismissed
        // later.
        dialog.setOnDismissListener(dialog1 -> {
            if (mNormalDialog == dialog1) {
                mNormalDialog = null;
            }
        });

        TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
        TextView txt_content = (TextView) layout.findViewById(R.id.txt_content);
        TextView btn_left = (TextView) layout.findViewById(R.id.btn_left);
        TextView btn_right = (TextView) layout.findViewById(R.id.btn_right);
        if (blueBtn) {//按钮颜色统一
            int blue_phone_color = mContext.getResources().getColor(R.color.txt_phone_dialog);
            btn_left.setTextColor(blue_phone_color);
            btn_right.setTextColor(blue_phone_color);
        }
        // Applied after the blue color, so when both flags are true the right button ends up with
        // the notice color.
        if (isCanOkDialog) {
            btn_right.setTextColor(mContext.getResources().getColor(R.color.dialog_btn_right_notice));
        }
        txt_title.setText(title);
        txt_content.setText(content);
        btn_right.setText(ok);
        btn_left.setText(cancel);
        int outW = app.getPxFromDp(R.dimen.dialog_out_w);
        int titleTopMargin = app.getPxFromDp(R.dimen.dialog_title_t);
        int titleBottomMargin = app.getPxFromDp(R.dimen.dialog_title_b);

        // AT_MOST with the dialog width makes the texts wrap at that width, and UNSPECIFIED height
        // gives their full wrapped height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(outW,
                View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        txt_title.measure(widthSpec, heightSpec);
        int titleH = txt_title.getMeasuredHeight();
        txt_content.measure(widthSpec, heightSpec);
        int contentH = txt_content.getMeasuredHeight();
        int buttonH = app.getPxFromDp(R.dimen.dialog_btn_h);

        // Example: with bottom margin 10px, top margin 12px, title 40px, button 48px and content
        // 60px, the height is 20 + 12 + 40 + 48 + 60 = 180px.
        int totalH = (titleBottomMargin * 2) + titleTopMargin + titleH
                + buttonH + contentH;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                outW, totalH);
        // The container gets this fixed width and height instead of wrapping its content.
        layout.findViewById(R.id.relative_dialog)
                .setLayoutParams(param);

        // The callback runs before dismiss. If it opens another dialog, mNormalDialog then points
        // at the new one, and the identity check below leaves it alone.
        btn_right.setOnClickListener(v -> {

            if (callback != null) {
                callback.onOkClick();
            }
            dialog.dismiss();
            if (mNormalDialog == dialog) {
                mNormalDialog = null;
            }
        });

        btn_left.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancelClick();
            }
            dialog.dismiss();
            if (mNormalDialog == dialog) {
                mNormalDialog = null;
            }
        });
    }

    @Override
    public void showListDialog(Context mContext, String title,
                               String[] datas, final DialogListCallback callback) {
        if (null != mContext) {
            showListDialog(mContext, title, datas, false, callback);
        }
    }

    /**
     * Shows a tappable list with an optional title, sized so that every item fits without
     * scrolling. It returns early unless the context is a live Activity.
     */
    @Override
    @SuppressLint("InflateParams")
    public void showListDialog(Context mContext, String title,
                               String[] datas, boolean isSmall,
                               final DialogListCallback callback) {
        if (mContext == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
            return;

        // The title row and divider show only when Utils.isNull rejects the given title.
        boolean needTitle = !Utils.isNull(title);

        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.layout_dialog_list, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        mNormalDialog = dialog;
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(layout);
        removeBackgroundInLollipop(dialog);
        dialog.setOnDismissListener(dialog1 -> {
            if (mNormalDialog == dialog1) {
                mNormalDialog = null;
            }
        });

        RelativeLayout container = (RelativeLayout) layout.findViewById(R.id.relative_dialog);

        TextView txtTitle = (TextView) layout.findViewById(R.id.txt_title);
        View viewSplit = layout.findViewById(R.id.view_split);
        ListView list = (ListView) layout.findViewById(R.id.list_options);

        // 根据是否需要title计算高度
        int titleHeight = app.getPxFromDp(R.dimen.dialog_list_title_h);
        int dialogHeight = app.getPxFromDp(R.dimen.dialog_list_item_h);

        // Example: with a title row of 50px, items of 45px and three options, the height is 50 + 3
        // × 45 = 185px, or 135px without a title. An empty array leaves only the title height, or
        // zero.
        int totalH = (needTitle ? titleHeight : 0) + (dialogHeight * (datas.length));
        txtTitle.setVisibility(needTitle ? View.VISIBLE : View.GONE);
        viewSplit.setVisibility(needTitle ? View.VISIBLE : View.GONE);
        // A rejected title is replaced by the empty string before it goes to faceUtils, which then
        // renders the text for the hidden title view.
        title = needTitle ? title : "";
        txtTitle.setText(faceUtils.getFaceTextImage(title, txtTitle));

        // The existing layout params object is changed in place to the computed height.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) container.getLayoutParams();
        param.height = totalH;

        DialogListAdapter_ adapter = DialogListAdapter_.getInstance_(mContext);
        // The adapter is told about the title before it is attached and before the options are
        // added.
        adapter.init(needTitle);
        list.setAdapter(adapter);
        adapter.addAll(Arrays.asList(datas));

        // position is the index into datas, because the options were added in array order.
        list.setOnItemClickListener((parent, view, position, id) -> {

            if (callback != null) {
                callback.onItemClick(position);
            }
            dialog.dismiss();
            if (mNormalDialog == dialog) {
                mNormalDialog = null;
            }
        });
    }

    /**
     * Returns the shown dialog so the caller can handle it later, or null when the context is not
     * a live Activity. Its only button fires onOkClick.
     */
    @Override
    @SuppressLint("InflateParams")
    public AlertDialog showOkDialog(Context mContext, String title,
                                    String content, String ok, boolean isCanCelcel,
                                    final DialogCallback callback) {
        if (mContext == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
            return null;
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.layout_dialog_ok, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        mNormalDialog = dialog;
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(isCanCelcel);
        dialog.setCancelable(isCanCelcel);
        removeBackgroundInLollipop(dialog);
        dialog.setOnDismissListener(dialog1 -> {
            if (mNormalDialog == dialog1) {
                mNormalDialog = null;
            }
        });
        TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
        TextView txt_content = (TextView) layout.findViewById(R.id.txt_content);
        TextView btn_left = (TextView) layout.findViewById(R.id.btn_left);
        txt_title.setText(title);
        txt_content.setText(content);
        btn_left.setText(ok);
        int outW = app.getPxFromDp(R.dimen.dialog_out_w);
        int titleTopMargin = app.getPxFromDp(R.dimen.dialog_title_t);
        int titleBottomMargin = app.getPxFromDp(R.dimen.dialog_title_b);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(outW,
                View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        txt_title.measure(widthSpec, heightSpec);
        int titleH = txt_title.getMeasuredHeight();
        txt_content.measure(widthSpec, heightSpec);
        int contentH = txt_content.getMeasuredHeight();
        int buttonH = app.getPxFromDp(R.dimen.dialog_btn_h);

        // Same height formula as the two-button dialog, applied to the single-button container.
        int totalH = (titleBottomMargin * 2) + titleTopMargin + titleH
                + buttonH + contentH;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                outW, totalH);
        layout.findViewById(R.id.relative_dialog_ok)
                .setLayoutParams(param);

        btn_left.setOnClickListener(v -> {
            if (callback != null) {
                callback.onOkClick();
            }
            dialog.dismiss();
            if (mNormalDialog == dialog) {
                mNormalDialog = null;
            }
        });
        return dialog;
    }

    /**
     * Shows the update prompt, whose three buttons report through onItemClick as 0 for update, 1
     * for later and 2 for ignore. No cancel flags are set, so the dialog keeps AlertDialog's
     * default cancel behavior.
     */
    @Override
    @SuppressLint("InflateParams")
    public void showNormalUpdateDialog(Context mContext,
                                       final DialogListCallback callback) {
        if (mContext == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
            return;
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.layout_dialog_update_normal, null);
        TextView txtContent = (TextView) layout.findViewById(R.id.txt_content);
        // The message is formatted with the app name taken from the application context rather
        // than from mContext.
        String content = String.format(app.getString(R.string.update_normal_info), app.getString(R.string.app_name));
        txtContent.setText(content);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        mNormalDialog = dialog;
        dialog.show();
        dialog.getWindow().setContentView(layout);
        removeBackgroundInLollipop(dialog);
        dialog.setOnDismissListener(dialog1 -> {
            if (mNormalDialog == dialog1) {
                mNormalDialog = null;
            }
        });
        Button update = (Button) layout.findViewById(R.id.btn_update);
        update.setOnClickListener(v -> {
            if (callback != null)
                callback.onItemClick(0);
            dialog.dismiss();
            if (mNormalDialog == dialog) {
                mNormalDialog = null;
            }
        });
        Button later = (Button) layout.findViewById(R.id.btn_later);
        later.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemClick(1);
            }
            dialog.dismiss();
            if (mNormalDialog == dialog) {
                mNormalDialog = null;
            }
        });
        Button ignore = (Button) layout.findViewById(R.id.btn_ignore);
        ignore.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemClick(2);
            }
            dialog.dismiss();
            if (mNormalDialog == dialog) {
                mNormalDialog = null;
            }
        });
    }

    @Override
    public void showProgressDialog(Context mContext, String tip) {
        showProgressDialog(mContext, tip, true);
    }

    /**
     * Returns early when the context is not a live Activity. If a progress dialog is already
     * showing, it also returns, and the old tip and cancelable setting stay in place.
     */
    @Override
    public void showProgressDialog(Context mContext, String tip, boolean isCancelable) {
        if (mContext == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {// 已经在显示，则不再弹出
            return;
        }
        // ProgressDialog.show builds and displays the dialog at once, with no title.
        mProgressDialog = ProgressDialog.show(mContext, null, tip);
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setOnDismissListener(dialog -> {
            if (mProgressDialog == dialog) {
                mProgressDialog = null;
            }
        });
    }

    @Override
    @UiThread
    public void closeProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.debug("closeProgressDialog error : " + e.getMessage());
        }
        mProgressDialog = null;
    }

    /**
     * Same pattern as closeProgressDialog, for whichever confirm, notice, list or update dialog
     * was shown last.
     */
    @Override
    @UiThread
    public void closeNormalDialog() {
        try {
            if (mNormalDialog != null && mNormalDialog.isShowing()) {
                mNormalDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.debug("closeNormalDialog error : " + e.getMessage());
        }
        mNormalDialog = null;
    }

    @Override
    @UiThread
    public void closeShareDialog() {
        try {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.debug("closeShareDialog error : " + e.getMessage());
        }
        shareDialog = null;
    }

    /**
     * The tip is resolved from application resources, then passed on with cancelable set to true.
     */
    @Override
    @UiThread
    public void showProgressDialog(Context mContext, int tipId) {
        String tip = app.getResources().getString(tipId);
        showProgressDialog(mContext, tip);
    }

    @Override
    public void showProgressDialog(Context mContext, int tipId, boolean isCancelable) {
        String tip = app.getResources().getString(tipId);
        showProgressDialog(mContext, tip, isCancelable);
    }

    /**
     * api 21及以上 去除过度绘制
     *
     * @param dialog 要处理的dialog
     */
    private void removeBackgroundInLollipop(Dialog dialog) {
        // API 21 is Lollipop. A null window background means the dialog window draws no default
        // background behind the custom layout.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(null);
        }
    }

    /**
     * Example: progress 42 sets the bar to 42 and the label to "42%".
     */
    @UiThread
    void updateDownloadProgress(ProgressBar pb, TextView tv, int progress) {
        pb.setProgress(progress);
        tv.setText(progress + "%");
    }

    @UiThread
    void showLoadFailToast(Context context) {
        app.toast(R.string.update_download_failed);
    }

    /**
     * Uses a single-button dialog that cannot be cancelled, and that dialog only ever fires
     * onOkClick. Confirming runs the caller's callback, marks the camera as forbidden in
     * systemStatus and resets DialogActivity.showCameraPermission.
     */
    @Override
    public void showCameraPermissionDialog(Context mContext, NormalCallback callback, Map<String, String> infoMap) {
        showOkDialog(mContext, R.string.tip_dialog_title_permission, R.string.tip_dialog_content_permission_camera, R.string.app_get_it, false, new DialogCallback() {
            @Override
            public void onOkClick() {
                if (null != callback) {
                    callback.onCallback();
                }
                systemStatus.setCameraForbidden(true);
                DialogActivity.showCameraPermission = false;
            }

            @Override
            public void onCancelClick() {
                DialogActivity.showCameraPermission = false;
                if (null != callback) {
                    callback.onCallback();
                }
            }
        });
    }

    @Override
    public void showAudioPermissionDialog(Context mContext, NormalCallback callback, Map<String, String> infoMap) {
        // Outside an idle call state, a single non-cancelable notice is shown and confirming marks
        // audio as forbidden. When idle, a two-button dialog offers the permission settings
        // instead.
        if (!CallState.getInstance().isIdle()) {
            showOkDialog(mContext, R.string.tip_dialog_title_permission, R.string.tip_dialog_content_permission_audio, R.string.app_get_it, false, new DialogCallback() {
                @Override
                public void onOkClick() {
                    if (null != callback) {
                        callback.onCallback();
                    }
                    systemStatus.setAudioForbidden(true);
                }

                @Override
                public void onCancelClick() {
                    DialogActivity.showCameraPermission = false;
                    if (null != callback) {
                        callback.onCallback();
                    }
                }
            });
        } else {
            DialogCallback dialogCallback = new DialogCallback() {
                @Override
                public void onOkClick() {
                    if (null != callback) {
                        callback.onCallback();
                    }
                }

                @Override
                public void onCancelClick() {
                    settingGuildUtils.enterPermissionSetting(mContext);
                    if (null != callback) {
                        callback.onCallback();
                    }
                }
            };
            // The ok slot gets the cancel text and the cancel slot gets the settings text. So the
            // right button, labeled cancel, only runs the callback, and the left button, labeled
            // settings, opens permission settings through settingGuildUtils first. Both buttons
            // are blue.
            showNormalDialog(mContext, R.string.tip_dialog_title_permission, R.string.tip_dialog_content_permission_audio, R.string.app_cancel, R.string.tip_dialog_btn_permission_setting, false, true, dialogCallback);
        }
    }

    /**
     * Shows a share sheet built from a ShareMoreView and tracked in shareDialog for
     * closeShareDialog.
     */
    @Override
    public void showShareToOtherAppsDialog(Context context, ShareMoreData data) {
        final ShareMoreView view = ShareMoreView_.build(context);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        shareDialog = dialog;
        shareDialog.setOnDismissListener(dialog1 -> {
            if (shareDialog == dialog1) {
                shareDialog = null;
            }
        });
        // The view's finish action calls hideView and passes dismiss for it to run.
        view.bind(data, () -> view.hideView(dialog::dismiss));
        // A tap on the view itself dismisses the dialog right away.
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Called after the content view is in place to make the window span the full screen width,
        // with its height wrapping the view.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        removeBackgroundInLollipop(dialog);
    }
}
