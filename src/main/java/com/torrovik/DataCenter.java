/*
 * Plain holder for one parsed reply row: nine strings set together by the full constructor and
 * read through getters. Each caller gives the fields its own meaning. For example, FindActivity
 * reads no as a status code and title as the found id.
 */
package com.torrovik;

/**
 * One row of a server reply. ParsingXML and ParsingMedia fill the nine fields in this order, each
 * mode with its own meaning for them.
 */
public class DataCenter {

    private String no;
    private String title;
    private String sub;
    private String image;
    private String profile;
    private String url;
    private String url2;
    private String ok;
    private String state;

    /**
     * Leaves every field null.
     */
    public DataCenter() {
    }

    public DataCenter(String no, String title, String sub, String image, String profile, String url, String url2, String ok, String state) {
        this.no = no;
        this.title = title;
        this.sub = sub;
        this.image = image;
        this.profile = profile;
        this.url = url;
        this.url2 = url2;
        this.ok = ok;
        this.state = state;
    }

    public String getNo() { return no; }
    public String getTitle() { return title; }
    public String getSub() { return sub; }
    public String getImage() { return image; }
    public String getProfile() { return profile; }
    public String getUrl() { return url; }
    public String getUrl2() { return url2; }
    public String getOk() { return ok; }
    public String getState() { return state; }

    /**
     * Only no and title can be changed after construction.
     */
    public void setNo(String no) { this.no = no; }
    public void setTitle(String title) { this.title = title; }
}
