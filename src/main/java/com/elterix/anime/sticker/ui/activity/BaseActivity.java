/*
 * Gives each subclass screen a lazily built, blocking progress dialog that showProgressDialog and
 * hideProgressDialog toggle.
 */
package com.elterix.anime.sticker.ui.activity;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.elterix.anime.sticker.R;

/**
 * Base of the app's screens: a progress dialog that blocks the screen while work runs.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog mProgressDialog;

    public void showProgressDialog() {
        // Built once per activity and then reused; it is not cancelable, so Back leaves it up
        // until hideProgressDialog runs.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.ProgressBarStyle);
            mProgressDialog.setContentView(R.layout.dialog_progress);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
