/*
 * Shows a loading dialog that inflates a tips layout when it is created and copies the message
 * field into its text view. The protected constructor limits creation to this package and to
 * subclasses.
 */
package com.jalvomex.editor.slideshow.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;

public class LoadingDialog2 extends AlertDialog {

    private TextView messageView;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tips_loading);
        messageView = (TextView) findViewById(R.id.tips_loading_msg);
        // onCreate runs when the dialog is first shown, so the message must be set before then for
        // it to appear.
        messageView.setText(message);
    }

    protected LoadingDialog2(Context context){
        super(context);
    }
}
