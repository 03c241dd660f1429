package com.bratania.autoemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registration mail: the screen sends the mail described by its extras over authenticated SMTP (to a loopback
 * stand-in that the settings point at) and returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthMailSenderTest {

    private static Intent mailIntent(String body) {
        Intent intent = new Intent();
        intent.putExtra("{E3E3EC16-8D4E-4D22-A08E-496836AFF8FD}", "app@example.com");
        intent.putExtra("{1DFC01F4-303E-4936-8E33-FCABC11B2CC0}", "Cube-a");
        intent.putExtra("{028AE24C-9F0D-4F59-B3AC-C415F8EE0D35}", "register@example.com");
        intent.putExtra("{40C16CFC-4662-4BC1-B97A-32399C974F40}", "Registration 12345");
        if (body != null) intent.putExtra("{3111F5C5-99C6-4307-96D4-85ED4380B1D2}", body);
        intent.putExtra("{FDAF9472-1E46-45B3-AC85-7BFF0516FA0B}", "smtpuser");
        intent.putExtra("{12C3FB7D-7CB9-499A-87C3-B46F82E80F21}", "smtppass");
        return intent;
    }

    @After
    public void clearSettings() {
        System.clearProperty("cube.smtp.host");
        System.clearProperty("cube.smtp.port");
    }

    @Test
    public void sendsTheMailWithTheGivenLoginAndReturnsOk() throws Exception {
        try (LoopbackSmtpServer smtp = new LoopbackSmtpServer()) {
            System.setProperty("cube.smtp.host", "localhost");
            System.setProperty("cube.smtp.port", String.valueOf(smtp.port()));

            Activity activity = Robolectric.buildActivity(AuthMailSender.class,
                    mailIntent("PC=ABCD-1234\nSERIAL=S1")).setup().get();

            String data = smtp.awaitData(20000);
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            assertEquals("smtpuser smtppass", smtp.login);
            assertTrue(data, data.contains("Subject: Registration 12345"));
            assertTrue(data, data.contains("PC=ABCD-1234"));
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("", shadowOf(activity).getResultIntent()
                    .getStringExtra("{09CD542A-C42B-4F5B-B4C8-8C511837E16E}"));
        }
    }

    @Test
    public void aMailWithoutBodyIsNotSentAndTheScreenClosesAtOnce() {
        Activity activity = Robolectric.buildActivity(AuthMailSender.class, mailIntent(null)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
