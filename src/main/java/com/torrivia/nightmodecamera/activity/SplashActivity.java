/*
 * Startup screen that stores the device's ANDROID_ID, initializes the ad SDKs and preferences,
 * then asks for storage, audio and camera permissions. Once permissions are granted or denied, it
 * waits 500 ms. It then posts app details to a server, or goes straight to MainActivity when
 * ADHelper reports no network. The reply's status decides the next step: "success" saves the reply
 * and opens MainActivity, "update" shows an update dialog, and any other status, parse error or
 * request error also opens MainActivity. Permanent denial closes the screen and opens the app's
 * system settings instead.
 */
package com.torrivia.nightmodecamera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.torrivia.nightmodecamera.ADHelper;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.permissionhelper.ActivityManagePermission;
import com.torrivia.nightmodecamera.permissionhelper.PermissionResult;
import com.preference.PowerPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ActivityManagePermission {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A failure reading or storing ANDROID_ID is swallowed; if no ID was stored, getParams
        // sends "NA".
        try {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PowerPreference.getDefaultFile().setString(ADHelper.PREF_UNIQUE_ID, id);
        }catch (Exception e){

        }
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this);
        PowerPreference.init(this);

        askCompactPermissions(new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA"}, new
                PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        // Granted and plain denied take the same path after a 500 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ADHelper.isNetworkAvailable(SplashActivity.this)) {
                                    getID();
                                }else {
                                    onExits();
                                }
                            }
                        },500);
                    }

                    @Override
                    public void permissionDenied() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ADHelper.isNetworkAvailable(SplashActivity.this)) {
                                    getID();
                                }else {
                                    onExits();
                                }
                            }
                        },500);
                    }

                    @Override
                    public void permissionForeverDenied() {
                        // Permanent denial ends the splash and sends the user to the app's
                        // settings page through openSettingsApp.
                        Toast.makeText(SplashActivity.this,"We can not work * Permission!", Toast.LENGTH_SHORT).show();
                        finish();
                        openSettingsApp(SplashActivity.this);
                    }
                });
    }

    private void getID() {

        // Posts the form fields from getParams and branches on the lower-cased "status" field of
        // the JSON reply.
        StringRequest request = new StringRequest(Request.Method.POST, ADHelper.serverUrl("https://api.example/android/api/getTikoID"),
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        if ("success".equals(object.getString("status").toLowerCase())) {
                            // The raw reply is saved by ADHelper and read back before MainActivity
                            // opens with isStart true. finish removes the splash from the back
                            // stack.
                            ADHelper.saveData(SplashActivity.this,response);
                            ADHelper.getData(SplashActivity.this);

                            Intent i = new Intent();
                            i.setClass(SplashActivity.this,MainActivity.class);
                            i.putExtra("isStart", true);
                            startActivity(i);
                            finish();
                        }else if ("update".equals(object.getString("status").toLowerCase())) {
                            // The reply's package_name is handed to the dialog, which later parses
                            // it as a URI to open.
                            String package_name = object.getString("package_name");
                            showDialog(SplashActivity.this, package_name);
                        }else {
                            onExits();
                        }
                    }catch (JSONException e){
                        // A missing status field or an unparseable body throws JSONException and
                        // falls through to the normal start.
                        onExits();
                    }
                }, error -> onExits()){
            @Override
            protected Map<String, String> getParams() {
                // version_code is sent as the fixed string "1"; unique_id is the ANDROID_ID saved
                // in onCreate, or "NA".
                Map<String, String> params = new HashMap<>();
                params.put("app_name",getString(R.string.app_name));
                params.put("package_name",getPackageName());
                params.put("version_code","1");
                params.put("unique_id",PowerPreference.getDefaultFile().getString(ADHelper.PREF_UNIQUE_ID,
                        "NA"));
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Arguments are Volley's default timeout of 2500 ms, at most one retry, and a backoff
        // multiplier of 1, so a stalled server ends in the error path.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        // A new queue is built for each call, and stopped when this screen is destroyed.
        queue = Volley.newRequestQueue(this);

        queue.add(request);
    }

    private RequestQueue queue;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue stays null when getID never ran, as on the offline path.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Shared fallback that loads whatever ADHelper has stored and starts MainActivity the same way
     * as on success, so the app still opens without a usable server reply.
     */
    private void onExits() {
        ADHelper.getData(SplashActivity.this);

        Intent i = new Intent();
        i.setClass(SplashActivity.this,MainActivity.class);
        i.putExtra("isStart", true);
        startActivity(i);
        finish();
    }

    private void showDialog(Context activity, String package_name) {
        // Custom dialog from R.layout.dialog_ with a transparent window background, so only the
        // layout's own shape shows. Its button dismisses it and tries to view package_name as a
        // URI, only logging errors. No path here starts MainActivity, so the splash stays open
        // behind it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_);
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Please update the app");

        AppCompatButton btnExit = dialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(package_name)));
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        dialog.show();
    }
}
