/*
 * Shows a list of notices for one category fetched from the server, and opens a tapped notice in a
 * web view. The category and the screen title arrive as intent extras. NoticeTask fetches the XML
 * list through ParsingMedia on a background thread and stores it in arrayMedia. It then binds that
 * list to the ListView through NoticeListViewAdapter. The item click handler reads arrayMedia by
 * position, so it depends on the list that the last task bound.
 */
package com.torrovik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class NoticeListView extends AppCompatActivity implements View.OnClickListener {

    private Intent intent;
    private String strCate,strTitle;
    private ImageView imageLeft;
    private TextView textCenter,textWrite;
    private ProgressDialog progress;
    private ListView listview_notice;
    /**
     * Written by NoticeTask on its background thread, then read on the main thread by the adapter
     * and the click handler; its positions line up with the rows shown.
     */
    ArrayList<DataCenter> arrayMedia;
    ParsingMedia xmlParser;
    NoticeListViewAdapter adapter;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        globalApplication = ((GlobalApplication) getApplication());

        listview_notice = findViewById(R.id.listview_notice);

        imageLeft =findViewById(R.id.image_back);
        textCenter = findViewById(R.id.text_center);
        textWrite = findViewById(R.id.text_write);

        imageLeft.setOnClickListener(this);
        textWrite.setOnClickListener(this);


        intent = getIntent();
        // strCate must be present in the starting intent, because it is compared just below and
        // sent as the cate parameter of the list request.
        strCate = intent.getStringExtra("strCate");
        strTitle = intent.getStringExtra("strTitle");
        textCenter.setText(strTitle);

        listview_notice.setOnItemClickListener(new ListViewItemClickListener());
        // Only category "3" makes the write link visible.
        if(strCate.equals("3")) {
            textWrite.setVisibility(View.VISIBLE);
        }

        xmlParser = new ParsingMedia();

        progress=new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

        new NoticeTask(progress).execute();
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.image_back :
                finish();
                break;
            case R.id.text_write :
                intent = new Intent(this,WriteActivity.class);
                startActivity(intent);
                break;
        }
        // Runs after either click, so both closing this screen and opening WriteActivity use a
        // fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume runs after onCreate and again on each return to this screen, for example after
        // WriteActivity or WebViewer closes, so the list is fetched again with a fresh parser.
        xmlParser = new ParsingMedia();

        progress=new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

        new NoticeTask(progress).execute();
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            Intent intent = new Intent(NoticeListView.this,WebViewer.class);
            // Example: item number "15" and member number "7" give server_address +
            // "/content.php?no=15&member=7".
            intent.putExtra("strUrl",getString(R.string.server_address)+"/content.php?no="+arrayMedia.get(position).getNo()+"&member="+globalApplication.getMemberNo());
            intent.putExtra("strTitle",strTitle);
            startActivity(intent);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    public class NoticeTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progress;
        /**
         * Each task keeps the dialog it was given, so it dismisses the same dialog it showed even
         * if onResume has since replaced the activity's progress field.
         */
        public NoticeTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            progress.show();
        }

        @Override
        public Void doInBackground(Void... unused) {
            // Runs off the main thread. parsingData returns its list rather than null, and because
            // the parser was just created, a failed fetch yields an empty list.
            arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/notice.php?cate="+strCate,"notice");
            return null;
        }

        @Override
        public void onPostExecute(Void unused)
        {
            adapter = new NoticeListViewAdapter(getBaseContext(), R.layout.row_notice, arrayMedia);
            listview_notice.setAdapter(adapter);
            // An empty list, whether the server sent no entries or the fetch failed, leaves the
            // ListView empty and shows a short toast.
            if(arrayMedia.size() == 0)
            {
                Toast.makeText(getBaseContext(),"등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
        }
    }
}
