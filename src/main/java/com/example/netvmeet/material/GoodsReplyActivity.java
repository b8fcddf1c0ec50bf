/*
 * Collects a reply note from a text field and returns it to the calling activity. Tapping send
 * puts the text under the "reply" extra, sets RESULT_OK and finishes the activity.
 */
package com.example.netvmeet.material;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

public class GoodsReplyActivity extends BaseActivity {
    private EditText replyEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_reply);
        initReplyView();
    }

    private void initReplyView() {
        t_back_text.setText("回复备注");
        replyEdit = (EditText) findViewById(R.id.goods_reply_ed);
        Button sendButton = (Button)findViewById(R.id.goods_reply_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // An empty field still returns RESULT_OK, with an empty string as the reply.
                    data.putExtra("reply", replyEdit.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
    }

}
