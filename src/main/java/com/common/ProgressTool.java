/*
 * Builds a spinner ProgressDialog and shows it at once. Each factory differs only in its message:
 * logging in, fetching data, saving, deleting or submitting. Every call makes a new dialog that is
 * already visible. The caller keeps the reference and must dismiss it when its work ends.
 */
package com.common;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressTool {

    public static ProgressDialog createloginDialog(Context activity)
    {
        ProgressDialog progress = new ProgressDialog(activity);
        // Because the dialog is cancelable, the user can close it with the back key, so callers
        // cannot count on it staying up until they dismiss it.
        progress.setCancelable(true);
        progress.setMessage("登录中...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // show() runs before the dialog is returned, so it is already on screen when the caller
        // gets it.
        progress.show();

        return progress;
    }

    public static ProgressDialog creategetDialog(Context activity)
    {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(true);
        progress.setMessage("数据获取中...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        return progress;
    }

    public static ProgressDialog createsaveDialog(Context activity)
    {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(true);
        progress.setMessage("保存中...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        return progress;
    }

    public static ProgressDialog createDeleteDialog(Context activity)
    {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(true);
        progress.setMessage("删除中...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        return progress;
    }

    public static ProgressDialog createCommitDialog(Context activity)
    {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(true);
        progress.setMessage("提交中...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        return progress;
    }
}
