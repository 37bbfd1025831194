// Stand-in for the SVProgressHUD library's status popup, which no package registry serves: a plain
// Dialog with a check mark and the status text that closes itself after a moment.
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

public class SVProgressHUD {
    /** How long a success status stays up. */
    static final long SUCCESS_MILLIS = 1000;

    public enum SVProgressHUDMaskType {
        /** Dims what is behind the popup and takes its touches. */
        Black
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private String status;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showSuccessWithStatus(String status, SVProgressHUDMaskType maskType) {
        this.status = status;
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        TextView text = new TextView(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(0xcc000000);
        text.setTextColor(Color.WHITE);
        text.setText("\u2713\n" + status);
        dialog.setContentView(text);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(maskType == SVProgressHUDMaskType.Black ? 0.5f : 0f);
        dialog.show();
        mainHandler.postDelayed(this::dismiss, SUCCESS_MILLIS);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Stand-in extra: the status text shown last. */
    public String getStatus() {
        return status;
    }
}
