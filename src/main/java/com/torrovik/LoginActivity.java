/*
 * Login screen. It pre-fills the id and password saved in the "pref" preferences. Login checks
 * that both fields are non-blank, then posts them to member_login.php through ParsingXML and
 * branches on the code in the first reply item. On success it saves the credentials with an auto
 * flag, stores the member number, id and nickname in GlobalApplication, and closes the screen. The
 * other buttons open the join or find screens.
 */
package com.torrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
		
	private GlobalApplication globalApplication;
	
    private ImageView imageLeft;
    private TextView textCenter;

    private EditText editUserId;
    private EditText editUserPw;
    private Button buttonLogin;
    private Button buttonJoin;
    private Button buttonFind;
    
    /**
     * Holds the running login request started by Login.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		globalApplication = (GlobalApplication)getApplicationContext();
		
		editUserId = (EditText)findViewById(R.id.userid);
		editUserPw = (EditText)findViewById(R.id.userpw);
		buttonLogin = (Button)findViewById(R.id.button_login);
		buttonJoin = (Button)findViewById(R.id.button_join);
		buttonFind = (Button)findViewById(R.id.button_find);
		textCenter = (TextView)findViewById(R.id.text_center);
		imageLeft = (ImageView)findViewById(R.id.image_back);
		
		buttonLogin.setOnClickListener(this);
		buttonJoin.setOnClickListener(this);
		buttonFind.setOnClickListener(this);
		imageLeft.setOnClickListener(this);
		
		// Values saved by the last successful login; both default to empty.
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		String user_id = pref.getString("userid", "");
		String user_pw = pref.getString("userpw", "");
		editUserId.setText(user_id);
		editUserPw.setText(user_pw);
		
		textCenter.setText("회원가입");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void Login() {
		// Trimmed checks mean whitespace-only input counts as empty. The request itself sends the
		// untrimmed text, while the saved values are trimmed.
		if (editUserId.getText().toString().trim().equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
			dialog.setMessage("아이디를 입력하세요");
			dialog.setCancelable(false);
			// The button only dismisses the dialog; setCancelable(false) makes it the only way
			// out.
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dialog.show();
		} else if (editUserPw.getText().toString().trim().equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
			dialog.setMessage("비밀번호를 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
		} else {
			// The reply is handled once it is in, so that a slow server doesn't hold up the screen.
			arrayLogin = new ParsingXML() {
				@Override
				protected void onPostExecute(ArrayList<DataCenter> result) {
					try {
				

						// Reply mapping: no is the result code, title is the member number, sub is
						// the id and image is the nickname.
						String member_return = result.get(0).getNo();
						String member_no = result.get(0).getTitle();
						String member_id = result.get(0).getSub();
						String member_nickname = result.get(0).getImage();
				
						// 0 is a system error, 1 a suspended id, 2 success, 3 a credential
						// mismatch, and anything else shows "System error(-1)". A non-numeric code
						// throws and ends in the catch.
						switch (Integer.parseInt(member_return)) {
						case 0:
							Toast.makeText(getApplicationContext(), "System error", Toast.LENGTH_LONG).show();
							break;
						case 1:
							Toast.makeText(getApplicationContext(), "사용이 정지된 아이디입니다.", Toast.LENGTH_LONG).show();
							break;
						case 2:
							SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();

							editor.putString("userid", editUserId.getText().toString().trim());
							editor.putString("userpw", editUserPw.getText().toString().trim());
							editor.putString("auto", "1");
							// commit writes synchronously, so the values are stored before finish.
							editor.commit();

					
							globalApplication.setMemberNo(member_no);
							globalApplication.setMemberId(member_id);
							globalApplication.setMemberNickname(member_nickname);
														
							Toast.makeText(getApplicationContext(), "로그인 되었습니다", Toast.LENGTH_LONG).show();
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editUserId.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(editUserPw.getWindowToken(), 0);
							finish();
							break;
						case 3:
							Toast.makeText(getApplicationContext(), "계정정보가 일치하지 않습니다.", Toast.LENGTH_LONG).show();
							break;
						default:
							Toast.makeText(getApplicationContext(), "System error(-1)", Toast.LENGTH_LONG).show();
							break;
						}
					} catch(Exception e) {
						Toast.makeText(getApplicationContext(), "System error(-1)", Toast.LENGTH_LONG).show();
					}
				}
			}.execute(getString(R.string.server_address)+"/member_login.php", "login", "user_id", editUserId.getText().toString(), "user_pw", editUserPw.getText().toString());
		}
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.button_login:
			Login();			
			break;
		case R.id.button_join:
			Intent intent = new Intent(getApplicationContext(), JoinActivity.class);			
			startActivity(intent);
			break;
		case R.id.button_find:
			Intent intent2 = new Intent(getApplicationContext(), FindActivity.class);			
			startActivity(intent2);
			break;
		default:
			break;
		}
		// The fade runs after every click, even when no activity starts.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
