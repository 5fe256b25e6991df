/*
 * Collects a free-text comment and hands it to a mail app. The send button checks that the text is
 * not empty, then builds a mailto SENDTO intent with a fixed subject and the comment as body,
 * opens a chooser and closes the screen.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * The user writes a comment; it is sent through the mail app to the support address.
 */
public class CommentActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        commentText = (EditText) findViewById(R.id.comment_txt);
        findViewById(R.id.comment_btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String comment = commentText.getText().toString();

        // An empty comment only shows an error on the field; no mail intent is started and the
        // screen stays open.
        if (TextUtils.isEmpty(comment)) {
            commentText.setError(getString(R.string.comment_error_empty));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@contact.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comment_subject));
        intent.putExtra(Intent.EXTRA_TEXT, comment);
        startActivity(Intent.createChooser(intent, ""));
        finish();
    }
}
