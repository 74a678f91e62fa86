package com.prilano.radio.android;

import static org.junit.Assert.*;

import com.prilano.radio.android.application.RogersRadioApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        assertNotNull(RogersRadioApp.getInstance());
    }
}
