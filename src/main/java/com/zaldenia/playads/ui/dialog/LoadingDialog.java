/*
 * A progress dialog whose message is set at construction from a string resource looked up by name.
 */
package com.zaldenia.playads.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaldenia.playads.util.Res;

/**
 * Loading dialog.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context ctx) {
        super(ctx);
        setMessage(ctx.getString(Res.string(ctx, "al_loading_")));
    }

}
