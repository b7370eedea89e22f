/*
 * Collects a personal member's id, password, nickname, phone and email, checks them locally, then
 * posts them to member_insert.php with cate=1. The post runs on a plain background thread through
 * ParsingPostManager. Its reply text is then parsed on the UI thread by ParsingXML in "board"
 * mode, and the first row's no is read as a result code. Only code "5" closes the screen; every
 * other outcome leaves the form as it was.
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

/**
 * Sign-up form for a personal member (category 1), with Join2Activity's checks of the account
 * fields, posted to member_insert.php.
 */
public class Join1Activity extends AppCompatActivity implements View.OnClickListener{
	private Button button1;
	private Button button2;
	private ImageView imageLeft;
	private TextView textCenter;
	private EditText editId;
	private EditText editPw1;
	private EditText editPw2;
	private EditText editNickname;
	private EditText editPhone;
	private EditText editEmail;

	/**
	 * The background thread writes this reply text before it posts to the UI thread, so the UI
	 * code reads the finished value.
	 */
	private String post;

	private ParsingPostManager pPost;
	AsyncTask<String, Void, ArrayList<DataCenter>> arrayJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join1);

		editId = (EditText) findViewById(R.id.join_id);
		editPw1 = (EditText) findViewById(R.id.join_pw1);
		editPw2 = (EditText) findViewById(R.id.join_pw2);
		editNickname = (EditText) findViewById(R.id.join_nickname);
		editPhone = (EditText) findViewById(R.id.join_phone);
		editEmail = (EditText) findViewById(R.id.join_email);
		button1 = (Button) findViewById(R.id.button_cancel);
		button2 = (Button) findViewById(R.id.button_join);
		textCenter = (TextView) findViewById(R.id.text_center);
		imageLeft = (ImageView) findViewById(R.id.image_back);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		imageLeft.setOnClickListener(this);
		textCenter.setText("회원가입");

		// One manager is made per screen and reused for each join attempt.
		pPost = new ParsingPostManager();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void alert(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(Join1Activity.this);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	// 멤버 등록
	public void insert() {
		// Checks use trimmed values, so leading or trailing spaces never count toward a length;
		// the email is never checked and may be empty.
		final String strId = editId.getText().toString().trim();
		final String strPw = editPw1.getText().toString().trim();
		final String strNickname = editNickname.getText().toString().trim();
		final String strPhone = editPhone.getText().toString().trim();
		final String strEmail = editEmail.getText().toString().trim();

		// The checks run top to bottom and only the first failure is shown.
		if (strId.length() < 3) {
			alert("아이디를 3글자 이상 입력하세요");
		} else if (strPw.equals("") || editPw2.getText().toString().trim().equals("")) {
			alert("비밀번호를 입력하세요");
		} else if (strPw.length() < 4) {
			alert("비밀번호를 4글자 이상 입력하세요");
		} else if (!editPw1.getText().toString().equals(editPw2.getText().toString())) {
			alert("비밀번호가 일치하지 않습니다");
		} else if (strPhone.length() < 10) {
			alert("휴대폰번호를 정확히 입력하세요");
		} else if (strNickname.equals("")) {
			alert("닉네임을 입력하세요");
		} else if ((strId + strPw + strNickname + strEmail).contains("&")) {
			// The & test covers id, password, nickname and email but not the phone, and this is
			// the one rule that reports by toast rather than a dialog.
			Toast.makeText(getApplicationContext(), "& 기호는 사용이 불가능합니다.", Toast.LENGTH_LONG).show();
		} else {
			// The POST blocks, so it runs off the UI thread; sendMediaItem returns "" when the
			// request fails.
			new Thread(new Runnable() {
				@Override
				public void run() {
					post = pPost.sendMediaItem(getString(R.string.server_address) + "/member_insert.php?cate=1", "user_id", strId, "user_pw", strPw, "user_nickname", strNickname, "user_phone", strPhone, "user_email", strEmail);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								arrayJoin = new ParsingXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, post, "board");
								// get() waits for the parse to finish before the code is read; a
								// null or empty result throws and shows System Error(-1).
								String setting_return = arrayJoin.get().get(0).getNo();

								// Codes 1 to 4 name the field already taken (id, nickname, phone,
								// email), 5 is success, 0 shows System Error and 6 says the join
								// did not happen; any other value is shown as System Error(-1).
								if (setting_return.equals("0")) {
									Toast.makeText(getApplicationContext(), "System Error", Toast.LENGTH_LONG).show();
								} else if (setting_return.equals("1")) {
									Toast.makeText(getApplicationContext(), "이미 사용중인 아이디입니다.", Toast.LENGTH_LONG).show();
								} else if (setting_return.equals("2")) {
									Toast.makeText(getApplicationContext(), "이미 사용중인 닉네임입니다.", Toast.LENGTH_LONG).show();
								} else if (setting_return.equals("3")) {
									Toast.makeText(getApplicationContext(), "이미 사용중인 휴대폰번호 입니다.", Toast.LENGTH_LONG).show();
								} else if (setting_return.equals("4")) {
									Toast.makeText(getApplicationContext(), "이미 사용중인 이메일입니다.", Toast.LENGTH_LONG).show();
								} else if (setting_return.equals("5")) {
									Toast.makeText(getApplicationContext(), "가입되었습니다.", Toast.LENGTH_LONG).show();
									finish();
								} else if (setting_return.equals("6")) {
									Toast.makeText(getApplicationContext(), "가입되지 않았습니다.", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
								}
							} catch (Exception ex) {
								Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Cancel and the back image both close the form without sending anything.
			case R.id.button_cancel:
			case R.id.image_back:
				finish();
				break;
			case R.id.button_join:
				insert();
				break;
			default:
				break;
		}
	}
}
