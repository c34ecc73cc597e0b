package com.albeto.user.travelapp;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInShowsSignedInDrawer() {
        AppTestSupport.signIn("aina.rahman@mail.example", "Aina#2024");
        HomePage_Travel_Update home = HomePageTest.start();
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.SignInItem)),
                HomePageTest.rows((RecyclerView) home.findViewById(R.id.rv_drawer)));
    }
}
