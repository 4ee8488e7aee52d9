package com.torrivia.nightmodecamera.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torrivia.nightmodecamera.R;

/**
 * Shows the app's privacy policy text from the privacy_policy string.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
