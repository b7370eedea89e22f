/*
 * Shows the signed-in member's account details and handles password change, logout and account
 * withdrawal. onCreate binds the views, routes the three buttons and the back image to onClick,
 * and starts a ParsingXML task against member_info.php whose onPostExecute fills the fields.
 * onClick picks the action by view id. Password change opens PasswordActivity. Logout clears the
 * member data held in GlobalApplication and the stored "auto" preference. Withdrawal sends the
 * typed password to member_delete.php and waits for its reply code. Both requests take the member
 * number from GlobalApplication.getMemberNo().
 */
package com.torrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener{

	private GlobalApplication globalApplication;
	private TextView textCenter;
	private ImageView imageLeft;
	private TextView account_cate;
	private TextView account_id;
	private TextView account_nickname;
	private TextView account_phone;
	private TextView account_email;
	
	/**
	 * These rows and labels are only filled or shown for members whose category is not the
	 * personal one; r1 to r4 become visible in that case.
	 */
	private TextView account_info_title;
	private TextView account_info_number;
	private TextView account_info_minister;
	private TextView account_info_address;
	
	private TextView label_info_title;
	private TextView label_info_minister;
	private RelativeLayout r1;
	private RelativeLayout r2;
	private RelativeLayout r3;
	private RelativeLayout r4;

	private Button button1;
	private Button button2;
	private Button button3;
	
	/**
	 * arrayInfo is the task that loads the account details; arraySetting is the withdrawal
	 * request, whose result is read back with get().
	 */
	AsyncTask<String, Void, ArrayList<DataCenter>> arrayInfo;
	AsyncTask<String, Void, ArrayList<DataCenter>> arraySetting;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		globalApplication = (GlobalApplication)getApplication();

		textCenter = (TextView)findViewById(R.id.text_center);
		imageLeft = (ImageView)findViewById(R.id.image_back);
		account_cate = (TextView)findViewById(R.id.account_cate);
		account_id = (TextView)findViewById(R.id.account_id);
		account_nickname = (TextView)findViewById(R.id.account_nickname);
		account_phone = (TextView)findViewById(R.id.account_phone);
		account_email = (TextView)findViewById(R.id.account_email);
		account_info_title = (TextView)findViewById(R.id.account_info_title);
		account_info_number = (TextView)findViewById(R.id.account_info_number);
		
		account_info_minister = (TextView)findViewById(R.id.account_info_minister);
		account_info_address = (TextView)findViewById(R.id.account_info_address);
		
		label_info_title = (TextView)findViewById(R.id.label_info_title);
		label_info_minister = (TextView)findViewById(R.id.label_info_minister);
		r1 = (RelativeLayout)findViewById(R.id.r1);
		r2 = (RelativeLayout)findViewById(R.id.r2);
		r3 = (RelativeLayout)findViewById(R.id.r3);
		r4 = (RelativeLayout)findViewById(R.id.r4);
		
		button1 = (Button)findViewById(R.id.account_button1);
		button2 = (Button)findViewById(R.id.account_button2);
		button3 = (Button)findViewById(R.id.account_button3);

		imageLeft.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);

		textCenter.setText("설정");

		// The reply is handled once it is in, so that a slow server doesn't hold up the screen.
		arrayInfo = new ParsingXML() {
			@Override
			protected void onPostExecute(ArrayList<DataCenter> result) {
				try{
					// The reply's first DataCenter carries the account in its generic getters:
					// getNo is the member category, getTitle the id, getSub the nickname, getImage
					// the phone and getProfile the email. If the list is null or empty, get(0)
					// throws and the catch shows the error toast instead.
					account_cate.setText(result.get(0).getNo());
					account_id.setText(result.get(0).getTitle());
					account_nickname.setText(result.get(0).getSub());
					account_phone.setText(result.get(0).getImage());
					account_email.setText(result.get(0).getProfile());
			
					// getSub is read a second time for the institution title, so it shows the same
					// value as the nickname.
					account_info_title.setText(result.get(0).getSub());
					account_info_number.setText(result.get(0).getUrl());
					account_info_minister.setText(result.get(0).getUrl2());			
					account_info_address.setText(result.get(0).getOk());
			
					// Any category other than the personal-member string reveals the four extra
					// rows. The organization category additionally relabels two of them below. A
					// null category throws here and ends in the error toast.
					if(!result.get(0).getNo().equals("개인 회원")){
						r1.setVisibility(View.VISIBLE);
						r2.setVisibility(View.VISIBLE);
						r3.setVisibility(View.VISIBLE);
						r4.setVisibility(View.VISIBLE);
					}
					if(result.get(0).getNo().equals("기관/단체 회원")){
						label_info_title.setText("기관/단체명");
						label_info_minister.setText("기관/단체장");
					}
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(getString(R.string.server_address)+"/member_info.php?member_no="+globalApplication.getMemberNo(),"setting");
	}

	@Override
	public void onClick(View arg){
		switch(arg.getId()){
		case R.id.account_button1:
			Intent intent = new Intent(getApplicationContext(), PasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.account_button2:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("로그아웃");
			dialog.setMessage("로그아웃 하시겠습니까?");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which){
					// Logging out empties the member fields shared through GlobalApplication, so
					// other screens no longer see a signed-in member. It also clears the "auto"
					// preference, so no automatic sign-in is flagged on the next launch.
					globalApplication.setMemberNo("");
					globalApplication.setMemberId("");
					globalApplication.setMemberNickname("");
					
					SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("auto","");
					editor.commit();
					Toast.makeText(getApplicationContext(), "로그아웃 되었습니다.", Toast.LENGTH_LONG).show();
					finish();
				}
			}).setNegativeButton("취소",null);
			dialog.show();
			break;
		case R.id.account_button3:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("정말로 탈퇴하시겠습니까? 비밀번호를 입력하세요");
				final EditText input = new EditText(this);
				input.setGravity(Gravity.CENTER);
				alert.setView(input);

				alert.setPositiveButton("탈퇴", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					// The password is trimmed, so input made only of spaces counts as empty: a
					// toast is shown and no request is sent.
					String value = input.getText().toString().trim();
					if(value.equals(""))
						Toast.makeText(getApplicationContext(),"비밀번호를 입력하세요",Toast.LENGTH_LONG).show();
					else{
						// The parameters after the URL and the "board" argument are passed in
						// name, value pairs: member_no, then member_pw1 with the typed password.
						arraySetting = new ParsingXML().execute(getString(R.string.server_address)+"/member_delete.php","board","member_no",globalApplication.getMemberNo(),"member_pw1",value);
						try{
							// get() waits for the task to finish, so the reply code can be checked
							// right here. Any failure, including an empty reply list, falls into
							// the catch and shows the generic not-withdrawn toast.
							String member_return = arraySetting.get().get(0).getNo();
							// "1" means the account was removed. "3" gets its own toast about the
							// current password. Any other code gets the generic failure toast.
							if(member_return.equals("1")){
								AlertDialog.Builder dialog_sub = new AlertDialog.Builder(SettingActivity.this);
								dialog_sub.setMessage("탈퇴되었습니다. 탈퇴 후에도 시청이 가능하니 많은 이용 부탁드립니다.");
								dialog_sub.setCancelable(false);
								dialog_sub.setPositiveButton("확인", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which){
										// After withdrawal the stored user id, password and "auto"
										// flag are cleared before the screen closes. The
										// GlobalApplication member fields are not touched on this
										// path.
										SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
										SharedPreferences.Editor editor = pref.edit();
										editor.putString("userid","");
										editor.putString("userpw","");
										editor.putString("auto","");
										editor.commit();
										finish();
									}
								});
								dialog_sub.show();
							}else if(member_return.equals("3"))
								Toast.makeText(getApplicationContext(),"현재 비밀번호가 일치하지 않습니다",Toast.LENGTH_LONG).show();
							else
								Toast.makeText(getApplicationContext(),"탈퇴되지 않았습니다.",Toast.LENGTH_LONG).show();
						}catch(Exception e){
							Toast.makeText(getApplicationContext(),"탈퇴되지 않았습니다.",Toast.LENGTH_LONG).show();
						}	
					}
				}
				});
				alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
				});
				alert.show();
			break;
		case R.id.image_back:
			finish();
			break;
		}
		// This runs after every handled click, including the dialog cases, where it runs right
		// after the dialog is shown. The fade therefore applies to whichever activity start or
		// finish this click caused.
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
}
