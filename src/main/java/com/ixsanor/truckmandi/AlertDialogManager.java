package com.ixsanor.truckmandi;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class AlertDialogManager {

    /**
     * Shows a message with an OK button. status true shows the info icon, false the alert icon and
     * null no icon.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        if (status != null) {
            alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        }
        alertDialog.setPositiveButton("OK", null);
        alertDialog.show();
    }
}
