/*
 * Shows a form for a notice title and body and submits it to the server's notice_insert.php.
 * insert() validates the fields, sends them on a worker thread and returns to the UI thread to
 * parse the reply with ParsingXML. The first parsed entry's number picks the outcome, and "1"
 * closes the screen.
 */
package com.torrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class WriteActivity extends AppCompatActivity implements View.OnClickListener{

    Intent intent;
    private String post;

    private GlobalApplication globalApplication;
    private ParsingPostManager pPost;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayReply;

    private EditText editTitle;
    private EditText editContent;
    private Button button1;
    private Button button2;
    private TextView textCenter;
    private ImageView imageLeft;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);

        globalApplication = (GlobalApplication)getApplication();

        editTitle = (EditText)findViewById(R.id.notice_title); // 게시판 제목
        editContent = (EditText)findViewById(R.id.notice_content); // 게시판 내용
        button1 = (Button)findViewById(R.id.notice_cancel);
        button2 = (Button)findViewById(R.id.notice_submit);

        textCenter = (TextView)findViewById(R.id.text_center);
        imageLeft = (ImageView)findViewById(R.id.image_back);

        // 클릭 이벤트
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        imageLeft.setOnClickListener(this);
        textCenter.setText("등록");

        pPost = new ParsingPostManager();
        intent = getIntent();
    }

    /**
     * The back key closes the screen; other keys go on to the system.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back consumes it after finish(), so the system's own back handling
        // does not run as well.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /*
    * 공지사항 추가 함수
    * PHP쪽에 3가지 값(회원번호, 제목, 내용)을 넘겨
    * 받아온 값때문에 분기문을 처리함
    * */
    public void insert() {
        // The checks run in order and only the first failure shows a dialog. The dialogs' empty
        // listeners just dismiss them and leave the form as it is.
        if(editTitle.getText().toString().trim().equals("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(WriteActivity.this);
            dialog.setMessage("제목을 입력하세요");
            dialog.setCancelable(false);
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        } else if(editContent.getText().toString().trim().equals("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(WriteActivity.this);
            dialog.setMessage("내용을 입력하세요");
            dialog.setCancelable(false);
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        } else if(editContent.getText().toString().length() > 1000) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(WriteActivity.this);
            dialog.setMessage("1,000글자 이하로 입력하세요");
            dialog.setCancelable(false);
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        } else {
            // Submit is disabled until the reply is in, so a second tap cannot send the notice twice.
            button2.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String strTitle = editTitle.getText().toString().trim();
                    String strContent = editContent.getText().toString().trim();

                    // Every "&" becomes "+" before sending: "A&B" is sent as "A+B".
                    strTitle = strTitle.replaceAll("&", "+");
                    strContent = strContent.replaceAll("&", "+");

                    // Sends the member number, title and content as name/value pairs. The
                    // remaining arguments are all empty strings.
                    post = pPost.sendMediaItem(getString(R.string.server_address)+"/notice_insert.php", "member", globalApplication.getMemberNo(),
                            "title",strTitle, "content", strContent,
                            "", "", "", "", "", "", "", "", "","", "",
                            "", "", "", "", "");

                    // post is assigned before this runnable is posted, so it already holds the
                    // reply when it runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Submit works again for another try; success closes the screen.
                            button2.setEnabled(true);
                            try{
                                // get() waits for the parse to finish on a pool thread, not behind
                                // other tasks. Only the first parsed entry's number is used as the
                                // result code.
                                arrayReply = new ParsingXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, post, "board");
                                String setting_return = arrayReply.get().get(0).getNo();

                                // "0" and "2" keep the form for another try. Any other value, and
                                // any exception, shows "System Error(-1)". The exceptions include
                                // an empty result list (get(0) throws) or a null number.
                                if(setting_return.equals("0")) {
                                    Toast.makeText(getApplicationContext(), "System Error", Toast.LENGTH_LONG).show();
                                } else if(setting_return.equals("1")) {
                                    Toast.makeText(getApplicationContext(), "등록되었습니다.", Toast.LENGTH_LONG).show();
                                    finish();
                                } else if(setting_return.equals("2")) {
                                    Toast.makeText(getApplicationContext(), "등록되지 않았습니다.", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
                                }
                            }catch(Exception e) {
                                Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    // 버튼 클릭시
    @Override
    public void onClick(View v) {
        // Both the top back image and cancel leave without sending. Only submit calls insert().
        switch(v.getId()) {
            case R.id.image_back: // 상단 뒤로가기
                finish();
                break;
            case R.id.notice_cancel: // 취소 버튼
                finish();
                break;
            case R.id.notice_submit: // 등록 버튼
                insert();
                break;
        }
    }
}
