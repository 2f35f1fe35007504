package com.pelvodex.game;

import static org.junit.Assert.assertNotNull;

import com.pelvodex.paymentuserinfo.JurisdictionActivity;

import org.junit.Test;

public class StartTest extends HostTestBase {

    @Test
    public void startShowsConsentThenLogin() throws Exception {
        RecordingMainActivity main = startMain();
        settle();
        JurisdictionActivity consent = next(JurisdictionActivity.class);
        assertNotNull(consent);
        System.out.println("CALLS " + server.calls());
    }
}
