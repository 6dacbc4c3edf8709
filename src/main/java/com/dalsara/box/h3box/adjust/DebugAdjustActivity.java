/*
 * Lets the user edit the HTTP base URL used by Http. On save, the text is parsed as a URL and
 * rebuilt as http with an explicit port and the parsed path, ending in a slash. The result is then
 * set as the static base URL and stored under "BASE_URL".
 */
package com.dalsara.box.h3box.adjust;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.entity.PressActionModeCallback;

import java.text.MessageFormat;

import okhttp3.HttpUrl;

public class DebugAdjustActivity extends BaseActivity {

    private Button backButton;

    private EditText hostEdit;
    private Button saveButton;
    private Switch switchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_debug);
        hostEdit = (EditText) findViewById(R.id.activity_adjust_debug_host);
        hostEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        saveButton = (Button) findViewById(R.id.activity_adjust_debug_static_stop);
        switchView = (Switch) findViewById(R.id.activity_adjust_debug_swith);
        backButton = (Button) findViewById(R.id.activity_adjust_debug_back);

        // Shows the base URL currently in use.
        hostEdit.setText(Http.BASE_URL);

        saveButton.setOnClickListener((v)-> {
            if(hostEdit.getText().length() > 0){
                // HttpUrl.parse returns null for text it cannot read as an http or https URL,
                // which triggers the toast.
                HttpUrl httpUrl = HttpUrl.parse(hostEdit.getText().toString());
                if(httpUrl == null){
                    Toast.makeText(context,"请输入正确的网址",Toast.LENGTH_SHORT).show();
                } else {
                    // The port is passed as a String because MessageFormat groups numbers, so 8080
                    // would come out as "8,080". Any scheme becomes http, and an https URL without
                    // a port keeps port 443.
                    String host = MessageFormat.format("http://{0}:{1}{2}",
                            httpUrl.host(), String.valueOf(httpUrl.port()), httpUrl.encodedPath());
                    // A trailing slash is added only when missing, so the path "/api" becomes
                    // "/api/".
                    Http.BASE_URL = host + (host.endsWith("/") ? "" : "/");
                    SPUtils.pushString("BASE_URL", Http.BASE_URL);
                }
            }
        });

        switchView.setOnCheckedChangeListener((button, isChecked)-> {

        });

        backButton.setOnClickListener((v)-> finish());

    }
}
