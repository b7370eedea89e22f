/*
 * Looks up a member's id from a phone number. A click on the find button runs Find, which checks
 * the field and starts a ParsingXML request in "find" mode. The reply is handled in onPostExecute
 * on the UI thread, so the click returns before any answer is shown. The back image and the back
 * key both close the screen.
 */
package com.torrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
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
 * Finding one's id by the phone number given at sign-up, through member_find.php.
 */
public class FindActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView imageLeft;
	private TextView textCenter;

	private EditText editUserPhone;
	private Button buttonFind;

	AsyncTask<String, Void, ArrayList<DataCenter>> arrayFind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		editUserPhone = (EditText)findViewById(R.id.userphone);
		buttonFind = (Button)findViewById(R.id.button_find);
		textCenter = (TextView)findViewById(R.id.text_center);
		imageLeft = (ImageView)findViewById(R.id.image_back);

		buttonFind.setOnClickListener(this);
		imageLeft.setOnClickListener(this);

		textCenter.setText("아이디 찾기");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// After finishing, the back key is reported as handled; other keys go to the default
		// handling.
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void alert(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(FindActivity.this);
		dialog.setMessage(message);
		// The dialog closes only through its confirm button, whose listener adds nothing to the
		// default dismiss.
		dialog.setCancelable(false);
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	public void Find() {
		// A number made only of spaces counts as empty, and the trimmed number is URL-encoded into
		// the query.
		if (editUserPhone.getText().toString().trim().equals("")) {
			alert("휴대폰번호를 입력하세요");
		} else {
			arrayFind = new ParsingXML() {
				@Override
				protected void onPostExecute(ArrayList<DataCenter> result) {
					try {
						// Reply code "1" means a match, with the id in the row's title; any other
						// code means no match. A null or empty result throws and ends in the catch
						// below.
						if (result.get(0).getNo().equals("1")) {
							alert("아이디는 "+result.get(0).getTitle()+" 입니다.");
						} else {
							Toast.makeText(getApplicationContext(), "일치하는 회원정보가 없습니다.", Toast.LENGTH_LONG).show();
						}
					} catch(Exception e) {
						Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
					}
				}
			}.execute(getString(R.string.server_address)+"/member_find.php?user_phone="+Uri.encode(editUserPhone.getText().toString().trim()), "find");
		}
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.button_find:
			Find();
			break;
		default:
			break;
		}
	}
}
