/*
 * Prepares a live broadcast for the logged-in member. Each onResume fetches the member's live
 * settings from live_info.php and fills the form, keeping the stream URL and bitrate in live_url
 * and live_bit. Picking an image writes it to the media store, uploads it as a multipart POST from
 * a worker thread, then reloads the thumbnail. The start button posts the title on a worker
 * thread, parses the reply on the UI thread, and opens StreamActivity with the stored URL and
 * bitrate. Those two values are empty strings until the onResume reply has arrived, so the button
 * depends on that reply coming first.
 */
package com.torrovik;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LivePreActivity extends AppCompatActivity implements View.OnClickListener {
	
	private String post;
	private ParsingPostManager pPost;
	/**
	 * Reused for two parses: the live-info fetch started in onResume and the title-post reply
	 * parsed after the start button is pressed.
	 */
	AsyncTask<String, Void, ArrayList<DataCenter>> arrayInfo;

	private GlobalApplication globalApplication;
	
    private TextView textCenter;

    private ImageView imageLeft;

    private TextView live_count;
    private TextView live_hit;
    private TextView live_total;
    private TextView live_date;

    private EditText live_title;
    
    private Button live_button;
    
    private ImageView live_image;

	/**
	 * Both are set by the upload thread in onActivityResult just before DoFileUpload uses them.
	 */
	private String urlString = "";
	private String absolutePath = "";
	
	private String strResult;

	/**
	 * Media-store row created in onActivityResult; the upload thread queries it to find the file
	 * path on disk.
	 */
	Uri senduri = null;
	
	/**
	 * Filled in onResume from the first DataCenter's no and title, and sent to StreamActivity as
	 * strUrl and strBit.
	 */
	private String live_url = "";
	private String live_bit = "";
	
	/**
	 * Multipart pieces: each part opens with "--*****\r\n" and the body ends with
	 * "\r\n--*****--\r\n".
	 */
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";
	
	/**
	 * Sent with the image picker and matched again in onActivityResult.
	 */
	private static final int REQUEST_CROP = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livepre);
		
		globalApplication = (GlobalApplication)getApplication();
		
		textCenter = (TextView)findViewById(R.id.text_center);

		imageLeft = (ImageView)findViewById(R.id.image_back);

		live_title = (EditText)findViewById(R.id.live_title);

		live_count = (TextView)findViewById(R.id.live_count);
		live_hit = (TextView)findViewById(R.id.live_hit);
		live_total = (TextView)findViewById(R.id.live_total);
		live_date = (TextView)findViewById(R.id.live_date);

		live_button = (Button)findViewById(R.id.live_button);
		
		live_image = (ImageView)findViewById(R.id.live_image);

		imageLeft.setOnClickListener(this);
		live_button.setOnClickListener(this);
		live_image.setOnClickListener(this);
		
		textCenter.setText("방송하기");
		
		live_title.requestFocus();	
		
		// Used only by the start-button thread to post the title.
		pPost = new ParsingPostManager();
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.image_back:
			// The keyboard is hidden before finish so it does not stay on screen over the previous
			// activity.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(live_title.getWindowToken(), 0);
			finish();
			break;
		case R.id.live_image:
			// Asks the gallery for an image, with 16:9 1280x720 crop hints, and points
			// EXTRA_OUTPUT at smart.jpg on external storage; getTempFile returns null there when
			// storage isn't mounted.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			intent.putExtra("crop", "false");
			intent.putExtra("outputX", 1280);
			intent.putExtra("outputY", 720);
			intent.putExtra("aspectX", 16);
			intent.putExtra("aspectY", 9);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, REQUEST_CROP);
			break;			
		case R.id.live_button:			
			// sendMediaItem blocks on the network, so it runs here; the reply is then handled on
			// the UI thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Every "&" in the trimmed title becomes "+" before it is sent.
					String strTitle = live_title.getText().toString().trim().replaceAll("&", "+");
					// Only member_no and title are sent; the remaining name/value pairs are empty
					// strings.
					post = pPost.sendMediaItem(getString(R.string.server_address)+"/member_setting.php", 
						"member_no", globalApplication.getMemberNo(),
						"title", strTitle,
						"", "",
						"", "",
						"", "",
						"", "",
						"", "",
						"", "",
						"", "",
						"", "");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// get() waits for this parse to finish. A first item whose no is
								// "0" is shown as an error. An empty list or any other exception
								// lands in the catch and shows "System Error(-1)".
								arrayInfo = new ParsingXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, post, "board");
								if ((arrayInfo.get().get(0).getNo()).equals("0"))
								{
									Toast.makeText(getApplicationContext(), "System Error", Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent(LivePreActivity.this, StreamActivity.class);
									intent.putExtra("strUrl", live_url);
									intent.putExtra("strBit", live_bit);
									startActivity(intent);
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								}
							} catch(Exception e) {
								Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			thread.start();
			break;
		default:
			break;
		}
		// The fade runs after every click, including those that start no activity.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
    
	/**
	 * Walks the XML events and, on each <local> start tag, stores its "return" attribute in
	 * strResult, so a later <local> overwrites an earlier one. A parse error is printed and leaves
	 * strResult at whatever it held before.
	 */
	public void parsing(String xml_list) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml_list));
			int eventType = parser.getEventType();
			boolean uploadtag = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("local")) {
						strResult = parser.getAttributeValue(null, "return");
						uploadtag = true;
					}
					break;
				case XmlPullParser.TEXT:
					if (uploadtag) {
						uploadtag = false;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The params argument of HttpFileUpload is passed as an empty string.
	 */
	public void DoFileUpload(String apiUrl, String absolutePath) {
		parsing(HttpFileUpload(apiUrl, "", absolutePath));
	}

	/**
	 * Builds the multipart body by hand: a member_no field, then an image part whose filename is
	 * the full path, with the file streamed in chunks. The reply is decoded as EUC-KR. Any
	 * exception is logged, and the method then returns "" because xml_result is only set after the
	 * whole reply has been read.
	 */
	public String HttpFileUpload(String urlString, String params, String fileName) {
		String xml_result = "";
		try {
			java.net.URL connectUrl = new java.net.URL(urlString);
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) connectUrl
					.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	 		
			
			java.io.DataOutputStream dos = new java.io.DataOutputStream(conn.getOutputStream());
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"member_no\";");
			dos.writeBytes(lineEnd + lineEnd);
			dos.writeBytes(globalApplication.getMemberNo());
			dos.writeBytes(lineEnd);
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\""+ fileName + "\"" + lineEnd);
			dos.writeBytes("Content-Type: image/JPEG" + lineEnd);
			dos.writeBytes(lineEnd);

			java.io.FileInputStream mFileInputStream = new java.io.FileInputStream(fileName);
			// Chunk sizes come from available(). For a 2500-byte file the reads are 1024, 1024 and
			// 452, then available() gives 0, a zero-length read returns 0, and the loop ends.
			int bytesAvailable = mFileInputStream.available();
			int maxBufferSize = 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			
			int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
			Log.d("Test", "image byte is " + bytesRead);

			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bufferSize = Math.min(mFileInputStream.available(), maxBufferSize);
				bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
			}

			Log.e("Test", "File is written");

			mFileInputStream.close();

			// The closing boundary carries the trailing "--" that marks the end of the multipart
			// body.
			dos.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);

			dos.flush();
			java.io.InputStream is = conn.getInputStream();

			java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			for (int ch = 0; (ch = is.read()) != -1;) {
				b.write(ch);
			}
			xml_result = b.toString("euc-kr");
			is.close();
			dos.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.d("Test", "exception " + e.getMessage());
		}
		return xml_result;
	}

	private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }
     
    /**
     * Returns smart.jpg at the external storage root and creates it if it is absent; a failed
     * create is ignored and the File is returned anyway. Returns null when storage isn't mounted.
     */
    private File getTempFile() {
        if (isSDCARDMOUNTED()) {
            File f = new File(Environment.getExternalStorageDirectory(),"smart.jpg");
           try {
                f.createNewFile();
            } catch (IOException e) {}
             
            return f;
        } else {
            return null;
        }        
    }
	
    /**
     * Only the MEDIA_MOUNTED state counts, so read-only or removed storage returns false.
     */
    private boolean isSDCARDMOUNTED(){
          
         String status = Environment.getExternalStorageState();
          
         if (status.equals(Environment.MEDIA_MOUNTED))
                return true;
          
         return false;
    }
    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	switch(requestCode) {
        	case REQUEST_CROP:
        		final Bundle extras = data.getExtras();
        		if (extras != null || data.getData() != null) {
					// The crop target file is decoded first; a returned data Uri, when present,
					// replaces it as the shown and saved image.
					String filePath = Environment.getExternalStorageDirectory() + "/smart.jpg";
					Bitmap selectedImage = BitmapFactory.decodeFile(filePath);
					// A picker that doesn't write to EXTRA_OUTPUT hands back the picked item instead.
					if (data.getData() != null) {
						try {
							selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					live_image.setImageBitmap(selectedImage);

					// A new media-store row titled with the current milliseconds receives the
					// image as JPEG at quality 100. Its DATA path is then looked up so the upload
					// reads a real file.
					String filename = String.valueOf(System.currentTimeMillis());
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, filename);
					values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
					values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
					Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					this.senduri = uri;

					try {
						OutputStream outStream = getContentResolver().openOutputStream(uri);
						selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
						outStream.close();
						Log.d("done", "done");
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								urlString = getString(R.string.server_address)+"/member_setting.php";
								String[] proj = { MediaStore.Images.Media.DATA };
								// The DATA column of the new row holds the absolute path of the
								// JPEG just written.
								Cursor cursor = managedQuery(senduri, proj, null, null, null);
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								absolutePath = cursor.getString(column_index);
								DoFileUpload(urlString, absolutePath);
								// After the upload returns, the thumbnail is fetched again from
								// profile_thumb/<member_no>.png so the new image is shown.
								new DownloadImage((ImageView) findViewById(R.id.live_image)).execute(getString(R.string.server_address)+"/profile_thumb/"+globalApplication.getMemberNo()+".png");
							}
						});
						thread.start();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
				break;
        	default:
        		break;
        	}
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		globalApplication = (GlobalApplication)getApplication();
		// The thumbnail is reloaded on every resume, not only after an upload.
		new DownloadImage((ImageView) findViewById(R.id.live_image)).execute(getString(R.string.server_address)+"/profile_thumb/"+globalApplication.getMemberNo()+".png");
		// The reply is handled once it is in, so that a slow server doesn't hold up the screen.
		arrayInfo = new ParsingXML() {
			@Override
			protected void onPostExecute(ArrayList<DataCenter> result) {
				try {
					// Field mapping from the first item: no is the stream URL, title is the
					// bitrate, sub is the title, image is the count, profile is the total, url is
					// hits and url2 is the date. An empty or null result throws, and the exception
					// text is shown in a toast.
					live_url =(result.get(0).getNo());
					live_bit =(result.get(0).getTitle());
					live_title.setText(result.get(0).getSub());
					live_count.setText(result.get(0).getImage());
					live_total.setText(result.get(0).getProfile());
					live_hit.setText(result.get(0).getUrl());
					live_date.setText(result.get(0).getUrl2());
				} catch(Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}.execute(getString(R.string.server_address)+"/live_info.php?member_no="+globalApplication.getMemberNo(), "live");
	}
}
