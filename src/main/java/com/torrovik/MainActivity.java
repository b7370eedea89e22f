/*
 * Shows two server lists, live media channels and side boards, and routes the member and live
 * buttons by login state. onResume runs MainTask each time the screen returns: it reloads both
 * lists in the background into arrayMedia and arraySide and then sets new adapters. The click
 * listeners read those same lists by position. When the preference "auto" is "1", onCreate also
 * sends the saved id and password to member_login.php and, on success, stores the member in
 * GlobalApplication.
 */
package com.torrovik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher: the live channels and the boards, and the way to the member's and the broadcast
 * screens. A saved login ("auto" = "1") logs the member in at start.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private GlobalApplication globalApplication;
    private ListView listview_media;
    private ListView listview_side;
    private Button buttonMember;
    private Button buttonLive;
    /**
     * Replaced on every MainTask run; the item listeners index into whichever list is current.
     */
    ArrayList<DataCenter> arrayMedia;
    ArrayList<DataCenter> arraySide;
    /**
     * One parser per list; both are used one after the other inside the same background task.
     */
    ParsingMedia xmlParser1;
    ParsingMedia xmlParser2;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        globalApplication = (GlobalApplication) getApplication();

        listview_media = (ListView) findViewById(R.id.listview_media);
        listview_side = (ListView) findViewById(R.id.listview_side);
        buttonMember = (Button) findViewById(R.id.button_member);
        buttonLive = (Button) findViewById(R.id.button_live);

        buttonMember.setOnClickListener(this);
        buttonLive.setOnClickListener(this);
        listview_media.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // stopService before startService makes each tap a fresh start of ServiceAudio,
                // with the picked row's url in "strUrl".
                stopService(new Intent(MainActivity.this, ServiceAudio.class));
                Intent intent = new Intent(MainActivity.this, ServiceAudio.class);
                intent.putExtra("strUrl", arrayMedia.get(position).getUrl());
                startService(intent);
            }
        });
        listview_side.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(MainActivity.this, NoticeListView.class);
                intent.putExtra("strCate", arraySide.get(position).getNo());
                intent.putExtra("strTitle", arraySide.get(position).getTitle());
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        xmlParser1 = new ParsingMedia();
        xmlParser2 = new ParsingMedia();

        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        if (pref.getString("auto", "").equals("1")) {
            // The saved id and password come from the same "pref" file and are sent in "login"
            // mode as user_id and user_pw pairs.
            arrayLogin = new ParsingXML() {
                @Override
                protected void onPostExecute(ArrayList<DataCenter> result) {
                    try {
                        // Code "2" is success, with title as the member number, sub as the id and
                        // image as the nickname. Any other code or a parse failure is ignored, so
                        // the member stays logged out.
                        if (result.get(0).getNo().equals("2")) {
                            globalApplication.setMemberNo(result.get(0).getTitle());
                            globalApplication.setMemberId(result.get(0).getSub());
                            globalApplication.setMemberNickname(result.get(0).getImage());
                        }
                    } catch (Exception e) {
                    }
                }
            }.execute(getString(R.string.server_address)+"/member_login.php", "login", "user_id", pref.getString("userid", ""), "user_pw", pref.getString("userpw", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new MainTask().execute();
    }

    @Override
    public void onClick(View v) {
        // An empty member number means logged out; both buttons then lead to LoginActivity
        // instead.
        boolean loggedIn = !globalApplication.getMemberNo().equals("");
        switch (v.getId()) {
            case R.id.button_member:
                startActivity(new Intent(this, loggedIn ? SettingActivity.class : LoginActivity.class));
                break;
            case R.id.button_live:
                startActivity(new Intent(this, loggedIn ? LivePreActivity.class : LoginActivity.class));
                break;
        }
        // The fade runs after either button, since only these two views use this listener.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public class MainTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... unused) {
            arrayMedia = xmlParser1.parsingData(getString(R.string.server_address)+"/media.php", "media");
            arraySide = xmlParser2.parsingData(getString(R.string.server_address)+"/side.php", "side");
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // A fresh adapter built on getBaseContext replaces the old one on each resume.
            listview_media.setAdapter(new MediaListViewAdapter(getBaseContext(), R.layout.row_media, arrayMedia));
            listview_side.setAdapter(new SideListViewAdapter(getBaseContext(), R.layout.row_side, arraySide));
        }
    }
}
