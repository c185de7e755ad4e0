/*
 * Drives the in-game update screen hosted in an activity: a prompt offering a full or patch
 * update, a download progress view, and a retry dialog on failure. run() reads the force_update
 * flag and the AppInfo from the intent and installs UpdateActivityControl, whose onCreateControl
 * builds both views and shows the prompt. All button clicks go through one shared listener. A full
 * update switches to the progress view and feeds download callbacks, marshalled onto the UI
 * thread, into the progress and completion handlers. forceUpdate gates every exit: when it is
 * true, close buttons, dialog cancel and back never finish the screen, and each statistics event
 * carries the flag.
 */
package com.qihoo.gamecenter.sdk.support.gameupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.qihoo.appstore.updatelib.AppInfo;
import com.qihoo.appstore.updatelib.UpdateManager;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.support.gameupdate.ui.UpdateProgressView;
import com.qihoo.gamecenter.sdk.support.gameupdate.ui.UpdatePromptView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

public class GameUpdateLayer implements ActivityLauncher.LaunchCallback {

    private Activity activity;
    private Intent intent;
    /**
     * Read from the force_update extra with default false. When true, no close, cancel or back
     * action finishes the screen.
     */
    private boolean forceUpdate;
    /**
     * Taken from the update_info extra; canPatchUpdate and both start methods dereference it, so
     * run() must set it before initViews.
     */
    private AppInfo appInfo;

    private RelativeLayout rootLayout;
    private UpdatePromptView promptView;
    private UpdateProgressView progressView;
    /**
     * Created lazily by the first showDialog call, so it stays null until a failure is shown;
     * hideDialog and isDialogShowing check for that.
     */
    private WhiteDialogViewWithShade dialogView;

    /**
     * The -1 passed to addRule is RelativeLayout.TRUE, centering the scroll container in the root
     * so tall content can scroll on short or landscape screens.
     */
    private View wrapInScrollView(View view) {
        ScrollView scrollView = new ScrollView(activity);
        LayoutParams lp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        scrollView.setLayoutParams(lp);
        scrollView.addView(view);
        return scrollView;
    }

    private void setProgress(long progress, long max) {
        progressView.setProgress(progress, max);
    }

    /**
     * The dialog is added to rootLayout only once and then reused. Each call overwrites the text,
     * button labels and listener, so only the latest listener is active. rootLayout must already
     * exist, which initViews ensures.
     */
    private void showDialog(Context context, String msg, String leftButtonText, String rightButtonText, DialogListener listener) {
        if (dialogView == null) {
            dialogView = new WhiteDialogViewWithShade(context);
            rootLayout.addView(dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        dialogView.getDialogView().setText(msg);
        dialogView.getDialogView().setLeftButtonText(leftButtonText);
        dialogView.getDialogView().setRightButtonText(rightButtonText);
        dialogView.getDialogView().setListener(listener);
        dialogView.setVisibility(View.VISIBLE);
    }

    private void onDownloadStarted(AppInfo info) {
        // Starts the bar at 2 of 100, the same floor that onDownloadProgress2 applies to tiny
        // fractions.
        setProgress(2, 100);
        stat("360sdk_game_update_start_updating");
    }

    private void onDownloadProgress2(AppInfo info, long progress, long max) {
        // Fractions under 2% are shown as 2/100, so the bar is never blank once downloading. For
        // example, 1 of 100 (0.01) is shown as 2/100, while 5 of 100 (0.05) is passed through
        // unchanged.
        if ((float) progress / (float) max < 0.02f) {
            progress = 2;
            max = 100;
        }
        setProgress(progress, max);
    }

    /**
     * Runs on the UI thread, either from a posted download callback or directly from
     * startUpdate/startPatchUpdate. When reported directly, data is null, so the error description
     * is empty and the message carries no error code.
     */
    private void onDownloadCompleted2(AppInfo info, boolean success, Bundle data) {
        Logger.d("GameUpdateLayer", "onUpdateComplete ", success);
        // On success the progress is reset and the prompt is shown again; the screen is not
        // finished here.
        if (success) {
            // reset progress view first
            resetProgress();
            stat("360sdk_game_update_download_success");
        } else {
            // show the reload / cancel dialog
            String errorDescription = GameUpdateUtils.getErrorDescription(data);
            String cancelButtonText = null;
            StringBuilder msg = new StringBuilder();
            msg.append("下载更新失败").append(errorDescription).append("，");
            // In forced mode the left (cancel) label is left null and the message only asks to
            // retry; the cancel and close handlers also ignore input in that mode.
            if (forceUpdate) {
                msg.append("请重试！");
            } else {
                msg.append("是否重试？");
                cancelButtonText = "取消";
            }
            showDialog(activity, msg.toString(), cancelButtonText, "重试", new DialogListener() {

                @Override
                public void onCancel() {
                    // on left button clicked ---> cancel
                    if (!forceUpdate) {
                        finishWithCallback();
                    }
                }

                @Override
                public void onRetry() {
                    // on right button clicked ---> reload
                    if (promptView.getPatchUpdateButton() != null) {
                        // When a patch button exists, the user goes back to the prompt to choose
                        // between patch and full update instead of restarting the full download.
                        resetProgress(); // reset progress, then we can return to the main screen
                    } else {
                        startUpdate();
                    }
                }

                @Override
                public void onClose() {
                    // on dialog canceled
                    if (!forceUpdate) {
                        finishWithCallback();
                    }
                }
            });
            stat("360sdk_game_update_download_failed");
        }
    }

    /**
     * Every event carries force_update, and statistics errors are only logged so they never
     * interrupt the update flow.
     */
    private void stat(String id) {
        Logger.d("GameUpdateLayer", "stat: ", id);
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("force_update", forceUpdate ? "true" : "false");
            QHStatDo.event(id, params);
        } catch (Throwable t) {
            Logger.e("GameUpdateLayer", "doStat error: ", t);
        }
    }

    /**
     * Returns true when the press was handled here. A visible dialog is dismissed, and forced mode
     * swallows the press. Otherwise the press is left to the base control, with a
     * background-download stat recorded if the progress view was showing.
     */
    private boolean handleBackPressed() {
        boolean consumed = false;
        if (isDialogShowing()) {
            // dismiss the dialog
            dialogView.dismiss();
            consumed = true;
        } else {
            if (!forceUpdate) {
                if (isProgressShowing()) {
                    stat("360sdk_game_update_background_download_click");
                }
            } else {
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Both views start GONE, each inside its own scroll container, and showPromptView then reveals
     * the prompt. canPatchUpdate is evaluated only here, when the prompt is constructed.
     * clickListener is already set because field initializers run at construction, before run()
     * and this method.
     */
    private void initViews() {
        rootLayout = new RelativeLayout(activity);
        activity.setContentView(rootLayout);

        /**
         * We use a prompt view the inform the user if he to update the game
         * immediately or not
         */
        promptView = new UpdatePromptView(activity, !forceUpdate, canPatchUpdate(), clickListener);
        promptView.setVisibility(View.GONE);
        View promptContainer = wrapInScrollView(promptView);
        rootLayout.addView(promptContainer);

        /**
         * The progress view is used to show the game update progress.
         */
        progressView = new UpdateProgressView(activity, !forceUpdate, clickListener);
        progressView.setVisibility(View.GONE);
        View progressContainer = wrapInScrollView(progressView);
        rootLayout.addView(progressContainer);

        showPromptView();
    }

    /**
     * Hides any retry dialog before swapping views so it doesn't cover the newly shown view;
     * showPromptView does the same.
     */
    private void showProgressView() {
        hideDialog();
        promptView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        stat("360sdk_game_update_updating_show");
    }

    /**
     * Returns false until initViews has created the view, so handleBackPressed can call it at any
     * time.
     */
    private boolean isProgressShowing() {
        return progressView != null ? (progressView.getVisibility() == View.VISIBLE) : false;
    }

    private void showPromptView() {
        hideDialog();
        promptView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

        stat("360sdk_game_update_show");
    }

    private void hideDialog() {
        if (dialogView != null) {
            dialogView.setVisibility(View.GONE);
        }
    }

    private boolean isDialogShowing() {
        return dialogView != null ? (dialogView.getVisibility() == View.VISIBLE) : false;
    }

    /**
     * Reports errno 0 to the host before finishing, both for a user cancel and for a background
     * download. The activity must implement ActivityControlHost or the cast throws.
     */
    private void finishWithCallback() {
        ((ActivityControlHost) activity).execCallback("{\"errno\":0, \"errmsg\":\"finished\"}");
        activity.finish();
    }

    /**
     * Dispatches by comparing the clicked view by reference with each known button in turn; a view
     * matching none of them is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (promptView != null && promptView.getCloseButton() == v) {
                // on close / cancel clicked, if not forced update, then finish
                if (!forceUpdate) {
                    finishWithCallback();
                }
            } else if (promptView != null && promptView.getUpdateButton() == v) {
                // on immediately update clicked, we start update
                startUpdate();

                stat("360sdk_game_update_immediately_update_click");
            } else if (progressView != null && (progressView.getBackgroundButton() == v || progressView.getCloseButton() == v)) {
                // on background update / close / cancel clicked, clicked, if not forced update, then finish
                if (!forceUpdate) {
                    finishWithCallback();
                }

                // Recorded even in forced mode, where the click above does not finish the screen.
                stat("360sdk_game_update_background_download_click");
            } else if (promptView != null && promptView.getPatchUpdateButton() == v) {
                // on patch update clicked, we start the patch update
                startPatchUpdate();

                stat("360sdk_game_update_patch_update_click");
            }
        }
    };

    /**
     * Clears the bar to 0/100 and returns to the prompt. Used after a successful download and for
     * retry when a patch button exists.
     */
    private void resetProgress() {
        setProgress(0, 100);
        showPromptView();
    }

    /**
     * Requires both the update info's patch flag and the installed app-store package named here;
     * otherwise the prompt is built without patch availability.
     */
    private boolean canPatchUpdate() {
        return appInfo.isPatchUpdate
                && AppInfoUtils.isPackageInstalled(activity, "com.qihoo.appstore");
    }

    /**
     * Unlike startUpdate, this doesn't switch to the progress view. A false return from
     * doPatchUpdate becomes the failure dialog with no error data, while exceptions are only
     * logged.
     */
    private void startPatchUpdate() {
        Logger.d("GameUpdateLayer", "startPatchUpdate entry!");
        try {
            boolean res = UpdateManager.doPatchUpdate(activity, appInfo);
            Logger.d("GameUpdateLayer", "doPatchUpdate res: ", res);
            // notify the download failure manually
            if (!res) {
                onDownloadCompleted2(appInfo, false, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.e("GameUpdateLayer", "startPatchUpdate error: ", t);
        }
    }

    private void startUpdate() {
        Logger.d("GameUpdateLayer", "startUpdate entry!");

        try {
            // The progress view is shown and zeroed before doUpdate, so the earliest callbacks
            // update a visible, reset bar.
            showProgressView();

            setProgress(0, 100);

            // Each listener callback posts its work with runOnUiThread, so the view handlers run
            // on the UI thread whatever thread the library calls from.
            boolean res = UpdateManager.doUpdate(activity.getApplicationContext(), appInfo, true, true,
                    new UpdateManager.DownloadListener() {

                        @Override
                        public void onDownloadStart(final AppInfo info) {
                            Logger.d("GameUpdateLayer", "update onDownloadStart: ", info);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDownloadStarted(info);
                                }
                            });
                        }

                        @Override
                        public void onDownloadProgress(final AppInfo info, final long progress, final long max) {
                            Logger.d("GameUpdateLayer", "update onDownloadProgress: ", progress, " max: ", max, " info: ", info);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDownloadProgress2(info, progress, max);
                                }
                            });
                        }

                        @Override
                        public void onDownloadCompleted(final AppInfo info, final boolean success, final Bundle data) {
                            Logger.d("GameUpdateLayer", "update onDownloadCompleted: ", success, " data: ", data, "\ninfo: ", info);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDownloadCompleted2(info, success, data);
                                }
                            });
                        }
                    });
            // A false return is routed to the same failure dialog as a failed download, here with
            // null data.
            Logger.d("GameUpdateLayer", "doupdate res: ", res);
            // notify the download failure manually
            if (!res) {
                onDownloadCompleted2(appInfo, false, null);
            }
        } catch (Throwable t) {
            // Exceptions are only logged, which leaves the progress view showing.
            t.printStackTrace();
            Logger.e("GameUpdateLayer", "startUpdate error: ", t);
        }
    }

    /**
     * Reads the extras and configures the window; views are built later in
     * UpdateActivityControl.onCreateControl. That order matters because Android requires feature
     * requests before content is set.
     */
    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        this.intent = intent;

        forceUpdate = this.intent.getBooleanExtra("force_update", false);
        appInfo = (AppInfo) intent.getParcelableExtra("update_info");

        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // Defaults to landscape when the extra is absent.
        boolean landscape = this.intent.getBooleanExtra("screen_orientation", true);
        Logger.d("GameUpdateLayer", "landscape: ", landscape);
        ScreenUtils.setOrientation(landscape, activity);

        // If installing the control fails, the error is only logged and initViews never runs.
        try {
            ((ActivityControlHost) activity).setActivityControl(new UpdateActivityControl((ActivityHost) activity));
        } catch (Throwable t) {
            Logger.e("GameUpdateLayer", "Set contorl error: ", t);
        }
    }

    private class UpdateActivityControl extends BaseActivityControl {

        public UpdateActivityControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            initViews();
        }

        /**
         * Falls through to the base back handling only when handleBackPressed did not consume the
         * press.
         */
        @Override
        public void onBackPressedControl() {
            if (!handleBackPressed()) {
                super.onBackPressedControl();
            }
        }
    }

}
