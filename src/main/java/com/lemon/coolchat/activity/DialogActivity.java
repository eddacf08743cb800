/*
 * Shows a non-cancelable ban notice built from the JSON in "intend_data", with the top-level
 * "message" as title and the "data" entry giving "durationInHours" and "reason". Confirming it
 * broadcasts "forbid_cutdown_video" and finishes the activity. Because "data" is read with
 * getString and parsed again, it may be either a nested object or a JSON string.
 */
package com.lemon.coolchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lemon.coolchat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity {
    private String jsonData;
    private String message;
    private int durationHours;
    private String reason;

    Handler handler = new Handler();
    private Dialog dialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_empty_forbid);
        jsonData = getIntent().getStringExtra("intend_data");

        // If parsing fails partway, fields read before the failure keep their values and the rest
        // stay null or 0; the dialog is still shown.
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            String data = jsonObj.getString("data");
            message = jsonObj.getString("message");
            JSONObject dataJson = new JSONObject(data);
            durationHours = dataJson.getInt("durationInHours");
            reason = dataJson.getString("reason");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog appears 200 ms after onCreate rather than during it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) showForbidDialog(); // not once the user has left
            }
        }, 200);
    }


    private void showForbidDialog(){
        // Example: reason "spam" and 24 hours give "spam", a line break, the reason_forbid text,
        // "24" and the hour text.
        String forbidMessage = reason +"\n"+getResources().getString(R.string.reason_forbid)+durationHours+getResources().getString(R.string.hour);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage(forbidMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("forbid_cutdown_video");
                sendBroadcast(intent);
                DialogActivity.this.finish();
            }
        });
        dialog =builder.show();
    }
}
