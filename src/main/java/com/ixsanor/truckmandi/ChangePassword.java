/*
 * Checks the three password fields when the button is pressed and, if the device is online, shows
 * a progress dialog and POSTs the current and new password. A body of "true" closes the screen
 * with a toast. Any other body is reported as a wrong current password, and a Volley error gives a
 * generic toast. Both callbacks dismiss the dialog.
 */
package com.ixsanor.truckmandi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the logged-in user's password: the current one, and the new one twice.
 */
public class ChangePassword extends AppCompatActivity {

    private static final String VOLLEY_TAG = "ChangePassword";
    private EditText currentPassword, newPassword, newPasswordRe;
    private ConnectionDetector connectionDetector;
    /**
     * One manager instance serves both the offline message and the failed-change message.
     */
    private AlertDialogManager alert = new AlertDialogManager();
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("Change Password");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        connectionDetector = new ConnectionDetector(this);
        pd = new ProgressDialog(this);
        currentPassword = (EditText) findViewById(R.id.current_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        newPasswordRe = (EditText) findViewById(R.id.new_password_re);

        findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked, so all errors show together.
                boolean hasError = false;
                // equals("") catches only a truly empty field, so a password made only of spaces
                // passes.
                if (currentPassword.getText().toString().equals("")) {
                    currentPassword.setError("Please enter current password");
                    hasError = true;
                }
                if (newPassword.getText().toString().equals("")) {
                    newPassword.setError("Please choose a password");
                    hasError = true;
                }
                // The match check runs only when the repeat field is filled, so an empty repeat
                // field gets one error, not two.
                if (newPasswordRe.getText().toString().equals("")) {
                    newPasswordRe.setError("Please re-enter password");
                    hasError = true;
                } else if (!newPassword.getText().toString().equals(newPasswordRe.getText().toString())) {
                    // The comparison is exact and case-sensitive, so "abc1" against "Abc1" is
                    // rejected here.
                    newPasswordRe.setError("Please enter the same password");
                    hasError = true;
                }
                if (hasError) {
                    return;
                }
                // The dialog is shown before the request is built, and both callbacks in
                // changePassword dismiss it. If the device is offline, no dialog is shown and
                // nothing is sent.
                if (connectionDetector.isConnectedToInternet()) {
                    pd.setMessage("Loading...");
                    pd.show();
                    changePassword();
                } else {
                    alert.showAlertDialog(ChangePassword.this, "Change failed", "Not connected to internet", false);
                }
            }
        });
    }

    private void changePassword() {
        GsonRequest<String> request = new GsonRequest<String>(Request.Method.POST,
                AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "api/user/app/changePassword",
                String.class, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // equalsIgnoreCase on the literal accepts "true" or "TRUE" and gives false for a
                // null body, which falls into the wrong-password branch.
                if ("true".equalsIgnoreCase(response)) {
                    Toast.makeText(ChangePassword.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
                    // Reusing onBackPressed makes the success path close with the same slide-down
                    // animation as the Back key.
                    onBackPressed();
                } else {
                    alert.showAlertDialog(ChangePassword.this, "Change failed", "Current password is incorrect", false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(ChangePassword.this, "Oops! Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The fields are read when Volley builds the body, not at click time. The repeated
                // password is not sent because the match was already checked on the device.
                Map<String, String> params = new HashMap<String, String>();
                params.put("currentPassword", currentPassword.getText().toString());
                params.put("newPassword", newPassword.getText().toString());
                return params;
            }
        };
        request.setTag(VOLLEY_TAG);
        VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        // The screen slides down on exit, while the screen beneath uses the nothing animation.
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_down_out);
    }
}
