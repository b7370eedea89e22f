/*
 * Runs a sign-up form whose category arrives in the "strCate" extra, loads two dependent address
 * lists from the server into spinners, then checks the form and posts it. Address1Task fills the
 * first spinner from location1.php. Choosing an item there stores its number in address1 and
 * starts Address2Task, which fetches location2.php for that number into the second spinner, whose
 * choice sets address2. The join button calls insert(), which shows a dialog for the first failing
 * check or else sends the fields from a worker thread. Back on the UI thread it turns the reply's
 * result code into a toast and closes the screen on success.
 */
package com.torrovik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Join2Activity extends AppCompatActivity implements View.OnClickListener{
	Intent intent;
	private Button button1;
	private Button button2;
	private ImageView imageLeft;
	private TextView textCenter;
	private EditText editId;
	private EditText editPw1;
	private EditText editPw2;
	private EditText editPhone;
	private EditText editName;
	private EditText editEmail;
	private EditText editMinister;
	private EditText editNumber;

	/**
	 * Raw reply from the sign-up request; written on the worker thread in insert() and read by the
	 * UI-thread runnable that thread posts afterwards.
	 */
	private String post;
	/**
	 * Category from the "strCate" extra, sent as the cate query parameter of the sign-up URL; null
	 * if the extra is absent.
	 */
	private String cate;

	private AppCompatSpinner spinner1;
	private AppCompatSpinner spinner2;

	Address1ListViewAdapter adapter_address1;
	Address2ListViewAdapter adapter_address2;

	ParsingMedia xmlParser1;
	ParsingMedia xmlParser2;

	private ProgressDialog progress;
	ArrayList<DataCenter> arrayAddress1;
	ArrayList<DataCenter> arrayAddress2;

	/**
	 * Numbers of the chosen first- and second-level address items. 0 means nothing chosen, which
	 * matches the placeholder rows, and insert() refuses to send while either is 0.
	 */
	private int address1 = 0;
	private int address2 = 0;

	private GlobalApplication globalApplication;
	private ParsingPostManager pPost;
	AsyncTask<String, Void, ArrayList<DataCenter>> arrayJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join2);

		editId = (EditText) findViewById(R.id.join_id);
		editPw1 = (EditText) findViewById(R.id.join_pw1);
		editPw2 = (EditText) findViewById(R.id.join_pw2);
		editName = (EditText) findViewById(R.id.join_name);
		editPhone = (EditText) findViewById(R.id.join_phone);
		editEmail = (EditText) findViewById(R.id.join_email);
		editMinister = (EditText) findViewById(R.id.join_minister);
		editNumber = (EditText) findViewById(R.id.join_number);
		spinner1 = (AppCompatSpinner) findViewById(R.id.address1);
		spinner2 = (AppCompatSpinner) findViewById(R.id.address2);
		button1 = (Button) findViewById(R.id.button_cancel);
		button2 = (Button) findViewById(R.id.button_join);
		textCenter = (TextView) findViewById(R.id.text_center);
		imageLeft = (ImageView) findViewById(R.id.image_back);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		imageLeft.setOnClickListener(this);
		textCenter.setText("회원가입");
		cate = getIntent().getStringExtra("strCate");

		globalApplication = (GlobalApplication) getApplication();
		pPost = new ParsingPostManager();
		
		// The adapter's item id is used as the index into arrayAddress1, and that item's number,
		// which must parse as an int, becomes address1.
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int idx = (int) id;
				address1 = Integer.parseInt(arrayAddress1.get(idx).getNo());
				// Each selection starts a new Address2Task, which replaces arrayAddress2 and the
				// second spinner's adapter; address2 keeps its old value until the second spinner
				// reports a selection.
				new Address2Task(progress).execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int idx = (int) id;
				// Same lookup as the first spinner, but it only records the number and fetches
				// nothing.
				address2 = Integer.parseInt(arrayAddress2.get(idx).getNo());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		xmlParser1 = new ParsingMedia();
		xmlParser2 = new ParsingMedia();

		// One dialog is shared by both address tasks: each shows it before its fetch and dismisses
		// it after, and setCancelable(false) keeps Back from closing it.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading..");
		progress.setCancelable(false);

		// Both tasks use the default serial executor, so the first list is fetched before the
		// second. At this point the second asks for location2.php with no=0, because address1 is
		// still 0.
		new Address1Task(progress).execute();
		new Address2Task(progress).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true for Back marks the key as handled.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 멤버 등록
	public void insert() {
		// Checks run as one else-if chain, so only the first failure is reported, in this order:
		// id, password presence, password length, password match, phone, name, number, minister,
		// addresses, then the & check. Lengths are taken after trimming: an id of "  ab " trims to
		// "ab", 2 characters, and is refused.
		String strId = editId.getText().toString().trim();
		String strPw = editPw1.getText().toString().trim();
		String strPhone = editPhone.getText().toString().trim();
		String strName = editName.getText().toString().trim();
		String strEmail = editEmail.getText().toString().trim();
		String strMinister = editMinister.getText().toString().trim();
		String strNumber = editNumber.getText().toString().trim();

		// indexOf gives -1 when & is absent. The phone is not part of this check, and this is the
		// only check the email gets.
		int idx1 = strId.indexOf("&");
		int idx2 = strPw.indexOf("&");
		int idx3 = strName.indexOf("&");
		int idx4 = strEmail.indexOf("&");
		int idx5 = strMinister.indexOf("&");
		int idx6 = strNumber.indexOf("&");

		if (editId.getText().toString().trim().equals("") || editId.getText().toString().trim().length() < 3) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("아이디를 3글자 이상 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {

				}
			});
			dialog.show();
		} else if (editPw1.getText().toString().trim().equals("") || editPw2.getText().toString().trim().equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("비밀번호를 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		} else if (editPw1.getText().toString().trim().length() < 4) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("비밀번호를 4글자 이상 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		} else if (!editPw1.getText().toString().equals(editPw2.getText().toString())) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("비밀번호가 일치하지 않습니다");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {

				}
			});
			dialog.show();
		} else if (editPhone.getText().toString().trim().equals("") || editPhone.getText().toString().trim().length() < 10) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("휴대폰번호를 정확히 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {

				}
			});
			dialog.show();
		} else if (editName.getText().toString().trim().equals("") || editName.getText().toString().trim().length() < 3) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("교회명 또는 기관/단체명을 3글자 이상 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {

				}
			});
			dialog.show();
		} else if (editNumber.getText().toString().trim().equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("고유번호 또는 사업자등록번호를 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {

				}
			});
			dialog.show();
		} else if (editMinister.getText().toString().trim().equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("담임목사님 또는 기관/단체장님의 성함을 입력하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {

				}
			});
			dialog.show();
		} else if (address1 == 0 || address2 == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Join2Activity.this);
			dialog.setMessage("주소를 선택하세요");
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {

				}
			});
			dialog.show();
		} else if (idx1 != -1 || idx2 != -1 || idx3 != -1 || idx4 != -1 || idx5 != -1 || idx6 != -1) {
			Toast.makeText(getApplicationContext(), "& 기호는 사용이 불가능합니다.", Toast.LENGTH_LONG).show();
		} else {
			// The request runs off the UI thread. The fields are read again inside it rather than
			// taken from the locals above.
			final Thread rCmd = new Thread(new Runnable() {
				@Override
				public void run() {
					String strId = editId.getText().toString().trim();
					String strPw = editPw1.getText().toString().trim();
					String strPhone = editPhone.getText().toString().trim();
					String strName = editName.getText().toString().trim();
					String strEmail = editEmail.getText().toString().trim();
					String strMinister = editMinister.getText().toString().trim();
					String strNumber = editNumber.getText().toString().trim();
					// The addresses are sent as decimal strings, so 11 becomes "11".
					String strAddress1 = address1+"";
					String strAddress2 = address2+"";

					// Each field name is followed by its value, and the last two pairs are passed
					// as empty strings. The category travels in the URL's query string, not among
					// the pairs.
					post = pPost.sendMediaItem(getString(R.string.server_address) + "/member_insert.php?cate="+cate, "user_id", strId, "user_pw", strPw, "user_nickname", strName, "user_phone", strPhone, "user_email", strEmail, "info_minister", strMinister, "info_number", strNumber, "info_address1", strAddress1, "info_address2", strAddress2, "", "", "", "");

					// Parsing, toasts and finish() run through this runnable on the UI thread,
					// after post has been set.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// get() waits while the "board" elements of the reply are parsed, on
								// a pool thread, not behind the address tasks. The first element's
								// number is the result code.
								arrayJoin = new ParsingXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, post, "board");
								// An empty list or a null reply throws here, and the catch below
								// says so.
								String setting_return = arrayJoin.get().get(0).getNo();

								// From the messages: 1 to 4 say the id, nickname, phone or email
								// is already in use, 5 is success, 0 and 6 are failures, and any
								// other code gets the generic error.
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
									// Only code 5 closes the screen; every other result leaves the
									// form filled in for another try.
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
			});
			rCmd.start();
		}
	}

	/**
	 * Cancel and the back image both just finish; only the join button starts insert().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_cancel:
				finish();
				break;
			case R.id.button_join:
				insert();
				break;
			case R.id.image_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 시도 가져오기
	public class Address1Task extends AsyncTask<Void, Void, Void> {
		/**
		 * Fetches the first-level list from location1.php, keeping the "address" elements, and
		 * shows it in spinner1. The caller passes in the shared dialog.
		 */
		private ProgressDialog progress;

		public Address1Task(ProgressDialog progress) {
			this.progress = progress;
		}

		@Override
		public void onPreExecute() {
			progress.show();
		}

		@Override
		public Void doInBackground(Void... unused) {
			// Runs on a background thread and replaces arrayAddress1 with the parsed list.
			arrayAddress1 = xmlParser1.parsingData(getString(R.string.server_address) + "/location1.php", "address");
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			// The adapter is built first; the placeholder is then added at index 0 of the same
			// list object that was handed to it.
			adapter_address1 = new Address1ListViewAdapter(getBaseContext(), R.layout.row_address, arrayAddress1);
			spinner1.setAdapter(adapter_address1);
			progress.dismiss();

			DataCenter dataCenter = new DataCenter();
			// Number "0" makes choosing the placeholder leave address1 at 0, which insert()
			// rejects.
			dataCenter.setNo("0");
			dataCenter.setTitle("시/도 선택");
			arrayAddress1.add(0, dataCenter);
		}
	}

	// 시군구 가져오기
	public class Address2Task extends AsyncTask<Void, Void, Void> {
		/**
		 * Fetches the second-level items for address1 from location2.php into spinner2. It is
		 * started once from onCreate and again on every first-level selection.
		 */
		private ProgressDialog progress;

		public Address2Task(ProgressDialog progress) {
			this.progress = progress;
		}

		@Override
		public void onPreExecute() {
			progress.show();
		}

		@Override
		public Void doInBackground(Void... unused) {
			// Reads address1 when the task runs, so the list matches the first-level item chosen
			// at the start of the fetch.
			arrayAddress2 = xmlParser2.parsingData(getString(R.string.server_address) + "/location2.php?no=" + address1, "address");
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			adapter_address2 = new Address2ListViewAdapter(getBaseContext(), R.layout.row_address, arrayAddress2);
			spinner2.setAdapter(adapter_address2);
			progress.dismiss();

			// Same placeholder scheme as the first list: number 0 keeps insert() refusing until a
			// real item is chosen.
			DataCenter dataCenter = new DataCenter();
			dataCenter.setNo("0");
			dataCenter.setTitle("시/군/구 선택");
			arrayAddress2.add(0, dataCenter);
		}
	}
}
