/*
 * Runs as a background task that parses XML into DataCenter entries from one of three sources: a
 * literal XML string, the reply to a POST, or a GET of a URL. The second argument names the kind
 * of reply and decides which attributes of each local element fill which positional DataCenter
 * slots. onPostExecute does nothing here, so callers subclass it to read the result on the main
 * thread, as the password screen does. An AsyncTask instance can execute only once, so the list
 * and the carried attribute fields start fresh for each request.
 */
package com.torrovik;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class ParsingXML extends AsyncTask<String, Void, ArrayList<DataCenter>> {

    private ArrayList<DataCenter> arrayList = new ArrayList<>();
    DataCenter dataCenter;

    private String no="";
    private String title="";
    private String sub="";
    private String image="";
    private String profile="";
    private String url="";
    private String url2="";
    private String ok="";
    private String state="";

    protected Void doInBackground(URL... urls)
    {
        return null;
    }

    @Override
    protected ArrayList<DataCenter> doInBackground(String... strings) {
        try {
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            // A source that starts with an XML declaration is parsed as it is, with no network
            // call. Example for the POST branch below: the password screen passes eight strings,
            // namely the URL, "board" and three name/value pairs, so copyOfRange(strings, 2, 8)
            // sends six strings, or three pairs.
            if(strings[0].startsWith("<?xml")){
                parser.setInput(new StringReader(strings[0]));
            }else if(strings.length > 2){
                // Name/value pairs after the kind go in a POST body, which keeps passwords out of the URL.
                parser.setInput(new StringReader(new ParsingPostManager().sendMediaItem(strings[0], Arrays.copyOfRange(strings, 2, strings.length))));
            }else{
                // With one or two strings, the URL is fetched directly and decoded as EUC-KR. The
                // POST reply is already a string, so no encoding is given there.
                parser.setInput(new URL(strings[0]).openStream(), "euc-kr");
            }


            int parserEvent = parser.getEventType();
            String tag;
            boolean bContent=false;

            while (parserEvent != XmlPullParser.END_DOCUMENT)
            {
                switch (parserEvent)
                {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("local"))
                        {
                            // Each kind copies named attributes into DataCenter slots by position,
                            // and readers must follow that mapping. For login, no holds return,
                            // title member_no, sub member_id and image member_nickname.
                            if(strings[1].equals("version")) {
                                no = parser.getAttributeValue(null, "android");
                                title = parser.getAttributeValue(null, "android_app");
                                sub = parser.getAttributeValue(null, "enable");
                                // For version, the ok attribute goes into the image slot, and the
                                // ok slot is left as it was.
                                image = parser.getAttributeValue(null, "ok");
                                profile = parser.getAttributeValue(null, "message");
                                url = parser.getAttributeValue(null, "update");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(strings[1].equals("board")) {
                                // Only the no slot is set, so callers read the result code from
                                // getNo() of the first entry.
                                no = parser.getAttributeValue(null, "return");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(strings[1].equals("info")) {
                                no = parser.getAttributeValue(null, "like");
                                title = parser.getAttributeValue(null, "bookmark");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(strings[1].equals("find")) {
                                no = parser.getAttributeValue(null, "return");
                                title = parser.getAttributeValue(null, "user_id");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(strings[1].equals("login")) {
                                no = parser.getAttributeValue(null, "return");
                                title = parser.getAttributeValue(null, "member_no");
                                sub = parser.getAttributeValue(null, "member_id");
                                image = parser.getAttributeValue(null, "member_nickname");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(strings[1].equals("live")) {
                                no = parser.getAttributeValue(null, "url");
                                title = parser.getAttributeValue(null, "bit5");
                                sub = parser.getAttributeValue(null, "title");
                                image = parser.getAttributeValue(null, "count");
                                profile = parser.getAttributeValue(null, "total");
                                url = parser.getAttributeValue(null, "hit");
                                url2 = parser.getAttributeValue(null, "last");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(strings[1].equals("setting")) {
                                // Setting fills eight slots and leaves only state unchanged.
                                no = parser.getAttributeValue(null, "kind");
                                title = parser.getAttributeValue(null, "userid");
                                sub = parser.getAttributeValue(null, "nickname");
                                image = parser.getAttributeValue(null, "phone");
                                profile = parser.getAttributeValue(null, "email");
                                url = parser.getAttributeValue(null, "info_number");
                                url2 = parser.getAttributeValue(null, "info_minister");
                                ok = parser.getAttributeValue(null, "info_address");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }
                            // Slots that the current kind does not set keep the values of earlier
                            // local elements in the same reply.
                            arrayList.add(dataCenter);
                            bContent=true;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (bContent)
                        {
                            bContent=false;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }

                parserEvent = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Every exception is printed and the list collected so far is returned, so a failed
            // request gives an empty list rather than null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;

    }

    @Override
    protected void onPostExecute(ArrayList<DataCenter> dataCenters)
    {

    }
}
