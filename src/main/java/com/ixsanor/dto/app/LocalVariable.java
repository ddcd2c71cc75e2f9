/*
 * Holds three mutable public static strings and an optional Context or Activity reference.
 */
package com.ixsanor.dto.app;

import android.app.Activity;
import android.content.Context;

public class LocalVariable {

    Context context;
    Activity activity;
    public static String user_verified = "isverified";
    public static String user_customer = "true";
    public static String user_transporter = "true";

    /**
     * The void return type makes this a plain method, not a constructor.
     */
    public void LocalVariable(Context context){
        this.context = context;
    }

    public void LocalVariable(Activity activity) { this.activity = activity; }
}
