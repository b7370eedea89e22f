/*
 * Fetches an XML document from a URL and turns each local element into a DataCenter, choosing
 * which attributes to read by the kind string passed as the second argument. The document is read
 * with a pull parser as EUC-KR, and only local start tags produce entries. Attribute values are
 * held in instance fields between elements, so one instance carries state from one element to the
 * next, and from one call to the next.
 */
package com.torrovik;

import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ParsingMedia {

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

    /**
     * data[0] is the URL and data[1] is the kind: media, side, notice or address. On any exception
     * the list built so far is returned, never null.
     */
    protected ArrayList<DataCenter> parsingData(String... data) {
        try {

            URL text = new URL(data[0]);

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(text.openStream(), "euc-kr");

            int parserEvent = parser.getEventType();
            String tag;
            boolean bContent=false;
            // The list is reset only after the stream has opened. If opening fails, this returns
            // the previous call's list, or the empty initial list on a new instance.
            arrayList = new ArrayList<>();
            while (parserEvent != XmlPullParser.END_DOCUMENT)
            {
                switch (parserEvent)
                {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("local"))
                        {
                            if(data[1].equals("media")) {
                                // getAttributeValue returns null for an absent attribute, so a
                                // missing attribute becomes a null slot in the DataCenter.
                                no = parser.getAttributeValue(null, "no");
                                title = parser.getAttributeValue(null, "title");
                                sub = parser.getAttributeValue(null, "sub");
                                image = parser.getAttributeValue(null, "image");
                                profile = parser.getAttributeValue(null, "profile");
                                url = parser.getAttributeValue(null, "url");
                                url2 = parser.getAttributeValue(null, "url2");
                                ok = parser.getAttributeValue(null, "ok");
                                state = parser.getAttributeValue(null, "state");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(data[1].equals("side")) {
                                // Only three slots are set here. sub, profile, url and the rest
                                // keep whatever an earlier element or call left, or "" on a new
                                // instance. Example: a media element with sub "x" followed by a
                                // side element gives the side item sub "x".
                                no = parser.getAttributeValue(null, "no");
                                title = parser.getAttributeValue(null, "title");
                                image = parser.getAttributeValue(null, "image");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(data[1].equals("notice")) {
                                no = parser.getAttributeValue(null, "no");
                                title = parser.getAttributeValue(null, "title");
                                // Notice items carry the date attribute in the sub slot, which the
                                // notice list shows as the second line of each row.
                                sub = parser.getAttributeValue(null, "date");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }else if(data[1].equals("address")) {
                                no = parser.getAttributeValue(null, "no");
                                title = parser.getAttributeValue(null, "title");
                                dataCenter = new DataCenter(no,title,sub,image,profile,url,url2,ok,state);
                            }
                            // Each local element adds one entry, even if it has none of the
                            // expected attributes.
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

        } catch (IllegalStateException ignored) {
        } catch (Exception e) {
            // Only exceptions other than IllegalStateException reach this trace;
            // IllegalStateException is dropped silently, and both cases return the partial list.
            e.printStackTrace();
        }

        return arrayList;

    }
}
