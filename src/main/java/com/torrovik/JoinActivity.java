/*
 * Lets the user pick a sign-up type. The first button opens Join1Activity. The second and third
 * open Join2Activity with "strCate" set to "2" or "3", which Join2Activity sends as its cate
 * parameter. Back, by key or by the header image, finishes the screen.
 */
package com.torrovik;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class JoinActivity extends AppCompatActivity implements View.OnClickListener{
	Intent intent;
	private ImageButton button1;
	private ImageButton button2;
	private ImageButton button3;
	private ImageView imageLeft;
	private TextView textCenter;

	private String post;

	private GlobalApplication globalApplication;
	private ParsingPostManager pPost;
	AsyncTask<String, Void, ArrayList<DataCenter>> arrayReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);

		button1 = (ImageButton) findViewById(R.id.button_join1);
		button2 = (ImageButton) findViewById(R.id.button_join2);
		button3 = (ImageButton) findViewById(R.id.button_join3);
		textCenter = (TextView) findViewById(R.id.text_center);
		imageLeft = (ImageView) findViewById(R.id.image_back);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		imageLeft.setOnClickListener(this);
		textCenter.setText("회원가입");

		globalApplication = (GlobalApplication) getApplication();
		pPost = new ParsingPostManager();
		intent = getIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for Back to mark it handled; other keys go on to the base class.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_join1: {
				Intent intent = new Intent(JoinActivity.this, Join1Activity.class);
				startActivity(intent);
				break;
			}
			case R.id.button_join2: {
				Intent intent = new Intent(JoinActivity.this, Join2Activity.class);
				// Buttons two and three share one form and differ only in this category value.
				intent.putExtra("strCate", "2");
				startActivity(intent);
				break;
			}
			case R.id.button_join3: {
				Intent intent = new Intent(JoinActivity.this, Join2Activity.class);
				intent.putExtra("strCate", "3");
				startActivity(intent);
				break;
			}
			case R.id.image_back:
				finish();
				break;
			default:
				break;
		}
		// Runs after every click, including back and ids with no case, setting a fade for whatever
		// transition the click started.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
