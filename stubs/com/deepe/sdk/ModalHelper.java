// Stand-in for the hybrid-app engine's dialogs (not served by any registry).
package com.deepe.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class ModalHelper {

    public static class Builder {

        private final Context mContext;
        private String mTitle;
        private String mContent;
        private String mPositive;
        private String mNegative;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositive = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegative = text;
            mNegativeListener = listener;
            return this;
        }

        private void show() {
            new AlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setMessage(mContent)
                    .setPositiveButton(mPositive, mPositiveListener)
                    .setNegativeButton(mNegative, mNegativeListener)
                    .show();
        }
    }

    /** Shows a two-button dialog on the UI thread. */
    public static void uiConfirm(final Builder builder) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            builder.show();
        } else {
            new Handler(Looper.getMainLooper()).post(builder::show);
        }
    }
}
