/*
 * Input checks for account forms, a centred long toast, and a connectivity test that warns the
 * user itself when offline.
 */
package com.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

public class Tool {

    /** Letters and digits only. */
    public static boolean checkPassword(String password) {
        // matches tests the whole string, and '+' rejects an empty password.
        return password.matches("[A-Za-z0-9]+");
    }

    public static boolean isMobileNO(String mobile) {
        // Exactly eleven digits with a leading 1; String.matches anchors to the whole string, so
        // ten or twelve digits fail.
        return mobile.matches("1\\d{10}");
    }

    public static boolean isEmail(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static void toastCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean networkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline, and both show the toast
        // before false is returned.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            toastCenter(context, "当前网络不可用，请重新设置！");
            return false;
        }
        return true;
    }
}
