package com.torrovik;

import android.app.Application;

/**
 * The logged-in member. An empty member number means that no member is logged in.
 */
public class GlobalApplication extends Application {

    private String memberNo = "";
    private String memberId = "";
    private String memberNickname = "";

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberNickname(String memberNickname) {
        this.memberNickname = memberNickname;
    }
}
