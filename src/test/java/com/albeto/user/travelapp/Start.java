package com.albeto.user.travelapp;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start in its host: runs HomePage_Travel_Update as the launcher does and prints
 * what the home screen shows (README: the start command). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        HomePage_Travel_Update home = HomePageTest.start();
        System.out.println("Title: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        for (String item : HomePageTest.rows((RecyclerView) home.findViewById(R.id.rv_drawer))) {
            System.out.println("Drawer: " + item);
        }
    }
}
