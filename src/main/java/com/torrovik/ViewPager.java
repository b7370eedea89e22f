/*
 * A Fragment that only keeps four strings and an activity given to its constructor in
 * package-visible fields, with no view or behavior of its own.
 */
package com.torrovik;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class ViewPager extends Fragment {
    String url = null;
    String url2 = null;
    String type = null;
    String image = null;
    Intent intent;
    AppCompatActivity activity = null;

    public ViewPager() {

    }

    /**
     * Lint's ValidFragment warning is suppressed. When the system recreates the fragment it uses
     * the empty constructor, and every field is null.
     */
    @SuppressLint("ValidFragment")
    public ViewPager(String url, String url2, String type, String image, AppCompatActivity activity) {
        this.url = url;
        this.url2 = url2;
        this.type = type;
        this.image = image;
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
