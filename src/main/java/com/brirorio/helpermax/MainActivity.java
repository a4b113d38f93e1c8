/*
 * Entry activity that forwards a launch request to MyApplication.helperMaxClient.goApp and then
 * closes itself at once. When it is started with a data URI, the ip, username and password query
 * parameters are packed into a new Bundle with fixed command and mode values. Otherwise the extras
 * of the launching intent are forwarded unchanged.
 */
package com.brirorio.helpermax;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

//启动页 特殊应用
public class MainActivity extends AppCompatActivity {
    private String appKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance opened on top of an existing task finishes without forwarding anything.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        Uri uri= getIntent().getData();
        if (uri != null) {
            String ip = uri.getQueryParameter("ip");
            String username = uri.getQueryParameter("username");
            String password = uri.getQueryParameter("password");

            Bundle b = new Bundle();
            b.putInt( "external_command" ,1001);
            b.putString( "external_login_server_address" ,ip);
            b.putString( "external_login_user_name" ,username);
            b.putString( "external_login_password" ,password);

            b.putInt(
                    "external_app_mode",
                    80100
            );

            MyApplication.helperMaxClient.goApp( b );
        }
        else{
            MyApplication.helperMaxClient.goApp(getIntent().getExtras());
        }
        finish();


    }
}
