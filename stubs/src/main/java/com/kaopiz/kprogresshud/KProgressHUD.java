// Stand-in for the KProgressHUD library's progress dialog, which no package registry serves: a plain
// Dialog with a ProgressBar, a label and a details label. It keeps its text and progress, and may be
// updated or dismissed from any thread (the views change on the main looper).
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Keeps label, details and progress in volatile fields that any thread may set, and copies them
 * into a Dialog that show() builds on the main looper; refreshViews and dismiss post to that
 * looper too, so a dismiss made before the posted show runs leaves no dialog behind.
 */
public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Style style = Style.SPIN_INDETERMINATE;
    private float dimAmount;
    private volatile String label;
    private volatile String detailsLabel;
    private volatile int maxProgress = 100;
    private volatile int progress;
    private volatile boolean showing;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView labelView;
    private TextView detailsView;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** The spinner's speed; a plain ProgressBar has one speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        // The scale is ignored, unlike KProgressHUD, whose spinner speed follows it.
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        refreshViews();
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        refreshViews();
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        refreshViews();
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        refreshViews();
    }

    public KProgressHUD show() {
        showing = true;
        onMain(() -> {
            if (!showing || dialog != null) {
                return;
            }
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundColor(0xcc000000);
            // ANNULAR_DETERMINATE is shown as a horizontal bar here, not the ring KProgressHUD
            // draws.
            progressBar = style == Style.ANNULAR_DETERMINATE
                    ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                    : new ProgressBar(context);
            progressBar.setIndeterminate(style != Style.ANNULAR_DETERMINATE);
            labelView = new TextView(context);
            detailsView = new TextView(context);
            labelView.setTextColor(Color.WHITE);
            detailsView.setTextColor(Color.WHITE);
            layout.addView(progressBar, new LinearLayout.LayoutParams(
                    style == Style.ANNULAR_DETERMINATE ? padding * 8 : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(labelView);
            layout.addView(detailsView);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(dimAmount);
            applyState();
            dialog.show();
        });
        return this;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
        onMain(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    /** Stand-in extra: the label text. */
    public String getLabel() {
        return label;
    }

    /** Stand-in extra: the details label text. */
    public String getDetailsLabel() {
        return detailsLabel;
    }

    /** Stand-in extra: the progress set last, out of getMaxProgress(). */
    public int getProgress() {
        return progress;
    }

    /** Stand-in extra. */
    public int getMaxProgress() {
        return maxProgress;
    }

    private void refreshViews() {
        onMain(() -> {
            if (dialog != null) {
                applyState();
            }
        });
    }

    private void applyState() {
        progressBar.setMax(maxProgress);
        progressBar.setProgress(progress);
        labelView.setText(label);
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
        detailsView.setText(detailsLabel);
        detailsView.setVisibility(detailsLabel == null ? View.GONE : View.VISIBLE);
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
