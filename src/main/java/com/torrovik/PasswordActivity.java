/*
 * Lets a signed-in member change their password by entering the current one and then the new one
 * twice. The change button checks the three fields in order and shows a dialog for the first
 * problem it finds. Only when all checks pass does it send the member number, current password and
 * new password to the server as a POST through ParsingXML. The code in the first reply entry
 * decides which message appears and whether the screen closes. Cancel, the back arrow and the back
 * key all just close the screen.
 */
package com.torrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button buttonCancel,buttonChange;
    private EditText editUserPw1,editUserPw2,editUserPw3;
    private ImageView imageLeft;
    private TextView textCenter;
    private GlobalApplication globalApplication;
    /**
     * Holds the most recent request task started by onChange.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        globalApplication = ((GlobalApplication) getApplication());

        editUserPw1 = (EditText) findViewById(R.id.userpw1);
        editUserPw2 = (EditText) findViewById(R.id.userpw2);
        editUserPw3 = (EditText) findViewById(R.id.userpw3);

        buttonCancel = (Button)findViewById(R.id.button_password1);
        buttonChange = (Button)findViewById(R.id.button_password2);

        textCenter = (TextView)findViewById(R.id.text_center);
        imageLeft = (ImageView)findViewById(R.id.image_back);

        buttonCancel.setOnClickListener(this);
        buttonChange.setOnClickListener(this);

        imageLeft.setOnClickListener(this);
        textCenter.setText("비밀번호 변경");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {



        // Back closes the screen and reports the key as handled; any other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    public void onChange()
    {

        // Checks run in this order: current password empty, either new field empty, new fields
        // different. Fields are trimmed first, so a field holding only spaces counts as empty.
        if(editUserPw1.getText().toString().trim().equals(""))
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("현재 비밀번호를 입력하세요");
            // The dialog cannot be cancelled, so it closes only through its button; the empty
            // listener lets the button simply dismiss it.
            dialog.setCancelable(false);
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            dialog.show();
        }
        else
        {
            if(editUserPw2.getText().toString().trim().equals("") || editUserPw3.getText().toString().trim().equals(""))
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("새로운 비밀번호를 입력하세요");
                dialog.setCancelable(false);
                dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                dialog.show();
            }
            else
            {
                // The third field only confirms the second and is not sent to the server.
                if(!editUserPw2.getText().toString().trim().equals(editUserPw3.getText().toString().trim()))
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage("새로운 비밀번호가 일치하지 않습니다");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    dialog.show();
                }
                else
                {
                    // The reply is handled once it is in, so that a slow server doesn't hold up the screen.
                    arrayLogin = new ParsingXML() {
                        // Runs on the main thread once the reply is parsed. The execute call below
                        // passes the URL, the kind "board", then the pairs member_no, member_pw1
                        // (current) and member_pw2 (new). Having more than two strings makes
                        // ParsingXML send them as a POST.
                        @Override
                        protected void onPostExecute(ArrayList<DataCenter> result) {
                            try {
                                // An empty result from a failed request makes get(0) throw, and a
                                // missing return attribute makes equals throw. Both go to the
                                // catch below and show the not-changed toast.
                                final String member_return = result.get(0).getNo();
                                // Codes "1" and "3" close the screen with a toast; any other code
                                // keeps it open under a dialog so the member can try again.
                                if(member_return.equals("1"))
                                {
                                    // The toast uses the application context, so it still shows
                                    // after finish() closes the screen.
                                    Toast.makeText(getApplicationContext(),"변경되었습니다",Toast.LENGTH_LONG).show();
                                    finish();
                                }
                                else if(member_return.equals("3"))
                                {
                                    Toast.makeText(getApplicationContext(),"현재 비밀번호가 일치하지 않습니다",Toast.LENGTH_LONG).show();
                                    finish();
                                }
                                else
                                {
                                    // PasswordActivity.this is needed because inside the anonymous
                                    // task, this refers to the task, and a dialog needs an
                                    // activity.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(PasswordActivity.this);
                                    dialog.setMessage("변경되지 않았습니다.");
                                    dialog.setCancelable(false);
                                    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    dialog.show();

                                }
                            } catch (Exception err) {
                                Toast.makeText(getApplicationContext(),"변경되지 않았습니다.",Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute(getString(R.string.server_address)+"/password.php","board","member_no",globalApplication.getMemberNo(),"member_pw1",editUserPw1.getText().toString(),"member_pw2",editUserPw2.getText().toString());

                }

            }

        }

    }

    /**
     * Called by the Cancel button; it closes the screen without sending any request.
     */
    public void onCancel()
    {
        finish();
    }

    @Override
    public void onClick(View arg0) {

        // Of the three clickable views, only the change button can start a request.
        switch (arg0.getId()) {

            case R.id.button_password1 :
                onCancel();
                break;

            case R.id.button_password2 :
                onChange();
                break;

            case R.id.image_back :
                finish();
                break;

        }
    }
}
