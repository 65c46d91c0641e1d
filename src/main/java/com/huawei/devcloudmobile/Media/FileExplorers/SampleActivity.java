/*
 * Minimal launcher that builds a one-button layout in code, opens FileChooserActivity for a result
 * when the button is clicked, and reads the chosen paths back from the result's "paths" extra.
 */
package com.huawei.devcloudmobile.Media.FileExplorers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.Activity.FileChooserActivity;

import java.util.List;

public class SampleActivity extends Activity {

    private Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is built in code, so no layout resource is needed.
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        setContentView(mainLayout);

        openButton = new Button(this);
        openButton.setText("open file explorers");
        mainLayout.addView(openButton);

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SampleActivity.this, FileChooserActivity.class);
                // Request code 1001 must match the check in onActivityResult, or the returned
                // paths are not read.
                startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "paths" extra is read from data, which must be non-null on success.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            List paths = (List) data.getSerializableExtra("paths");
        }
        // Forwards every result, matched or not, to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
