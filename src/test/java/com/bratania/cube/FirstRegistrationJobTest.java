/*
 * Drives the new-user registration form from the program's start under Robolectric, with a local
 * SMTP server and a local licence server on loopback ports whose addresses reach the code through
 * system properties. Each test fills the form, clicks a button, then plays each screen the form
 * starts for a result with answer, which runs it to its end and hands its result back. The mail
 * screen and the licence request therefore run one after the other, in the order the form starts
 * them. System properties are process-wide, so clearSettings removes all six keys after every
 * test, whether or not it set them.
 */
package com.bratania.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;

import com.bratania.autoemail.AuthMailSender;
import com.bratania.autoemail.LoopbackSmtpServer;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;
import com.bratania.software.register.LicenseCodec;
import com.bratania.software.register.StxSoftDeployAuthRequest;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import app.activity.License;
import paths.PathKey;
import paths.PathManager;
import standin.LicenceServerStandIn;

/**
 * First registration from the program's start: a new user's registration screen (after the permissions) is filled
 * and Register mails the form (loopback SMTP), then asks the licence server (its stand-in refuses): the refusal is
 * shown, the licence stays invalid, and OK goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRegistrationJobTest {

    /**
     * Runs after each test, pass or fail; without it a later test in the same JVM would still find
     * this test's SMTP host, port or server URL, which may name a port that no longer listens.
     */
    @After
    public void clearSettings() {
        for (String key : new String[] {"cube.smtp.host", "cube.smtp.port", "cube.smtp.user", "cube.smtp.password", "cube.smtp.to", "cube.server.url"})
            System.clearProperty(key);
    }

    /** Runs the screen the caller started for a result until it finishes, and hands its result back. */
    private static Activity answer(Activity caller) {
        // Takes the oldest request still queued on the caller, so two calls to answer walk the
        // screens in the order they were started: the mail screen first, then the licence request.
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        Activity screen = ProgramStart.start(sent.intent);
        // Polls for up to 20 seconds until the screen finishes by itself, since mailing and asking
        // the server take real network round trips; a screen that never finishes fails here with
        // its own name in the message.
        assertTrue(screen + " did not finish", ProgramStart.waitFor(screen::isFinishing, 20_000));
        // Delivers the screen's result code and intent to the caller as Android would on return;
        // the idle that follows lets the caller act on it, for example by starting the next
        // screen.
        shadowOf(caller).receiveResult(sent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ProgramStart.idle();
        return screen;
    }

    @Test
    public void registrationIsMailedThenRefusedAndTheProgramGoesOnUnregistered() throws Exception {
        Bratania_CubeA_v5_AuthActivity form = ProgramStart.toRegistration();
        // An 18-character code, "A05" plus 12 digits plus 3 hex check characters, which passes the
        // form's own typing check.
        String pc = ShellJobsTest.productCode("123456789012");
        ((EditText) form.findViewById(R.id.auth_pc)).setText(pc);
        ((EditText) form.findViewById(R.id.auth_serial)).setText("S1");
        ((EditText) form.findViewById(R.id.auth_name)).setText("Ada");
        ((EditText) form.findViewById(R.id.auth_email)).setText("ada@example.com");

        // Both servers close at the end of the block; by then both answer calls have run, so each
        // request has already been served.
        try (LoopbackSmtpServer smtp = new LoopbackSmtpServer(); LicenceServerStandIn server = LicenceServerStandIn.start()) {
            System.setProperty("cube.smtp.host", "localhost");
            System.setProperty("cube.smtp.port", String.valueOf(smtp.port()));
            System.setProperty("cube.smtp.user", "smtpuser");
            System.setProperty("cube.smtp.password", "smtppass");
            System.setProperty("cube.smtp.to", "register@example.com");
            // Every setting is in place before Register is clicked.
            System.setProperty("cube.server.url", server.url());
            form.findViewById(R.id.btn_auth_register).performClick();

            assertTrue(answer(form) instanceof AuthMailSender);
            String mail = smtp.awaitData(5_000);
            // The login the mail screen sent: user and password joined by a space.
            assertEquals("smtpuser smtppass", smtp.login);
            // The subject carries the product code, and the body carries the name and serial as
            // NAME= and SERIAL= lines.
            assertTrue(mail, mail.contains("Subject: Cube-a registration " + pc) && mail.contains("NAME=Ada") && mail.contains("SERIAL=S1"));

            assertTrue(answer(form) instanceof StxSoftDeployAuthRequest);
            String request = server.lastRequest();
            // The request carries the form's product code, serial and name as the pc, ds and n1
            // query parameters.
            assertTrue(request, request.contains("pc=A05123456789012") && request.contains("ds=S1") && request.contains("n1=Ada"));
        }
        // The refusal dialog shows the server's own message text as it is.
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This licence server refuses every request.", shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1: no valid licence stored.
        assertEquals(1, License.checkLicense(form, new LicenseCodec.StatusFlags(), null));
        // Goes on from the dismissed refusal, so the user still reaches the main screen without a
        // licence.
        ProgramStart.afterRegistration(form);
    }

    /** Neither the mail server nor the licence server answers: a failed mail does not stop the registration; the plain failure text shows. */
    @Test
    public void unreachableServersGiveThePlainFailure() throws Exception {
        Bratania_CubeA_v5_AuthActivity form = ProgramStart.toRegistration();
        ((EditText) form.findViewById(R.id.auth_pc)).setText(ShellJobsTest.productCode("123456789012"));
        // Binding port 0 gets a free port from the system; closing the socket at the end of the
        // try leaves that port with no listener, so the SMTP connect and the HTTP request are both
        // refused at once instead of waiting.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("cube.smtp.host", "localhost");
        System.setProperty("cube.smtp.port", String.valueOf(closed));
        System.setProperty("cube.server.url", "http://127.0.0.1:" + closed + "/");
        form.findViewById(R.id.btn_auth_register).performClick();
        // The mail screen still finishes after its send fails, and the form still goes on to start
        // the licence request.
        assertTrue(answer(form) instanceof AuthMailSender);
        assertTrue(answer(form) instanceof StxSoftDeployAuthRequest);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no server message to show, the dialog falls back to the form's own
        // auth_registrationfailed text.
        assertEquals(form.getString(R.string.auth_registrationfailed), shadowOf(refusal).getMessage().toString());
    }
    /** The phone turned while the mail is still being sent (the server takes the connection and says nothing): the sending screen's progress dialog goes with it. */
    @Test
    public void turningThePhoneWhileTheMailIsSentClosesItsProgressDialog() throws Exception {
        Bratania_CubeA_v5_AuthActivity form = ProgramStart.toRegistration();
        ((EditText) form.findViewById(R.id.auth_pc)).setText(ShellJobsTest.productCode("123456789012"));
        ActivityController<AuthMailSender> mail;
        // This server accepts the connection but never writes, so the mail screen stays in its
        // send with the progress dialog up; the 20 second timeout bounds the accept if no
        // connection ever comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(20_000);
            System.setProperty("cube.smtp.host", "localhost");
            System.setProperty("cube.smtp.port", String.valueOf(silent.getLocalPort()));
            System.setProperty("cube.smtp.to", "register@example.com");
            form.findViewById(R.id.btn_auth_register).performClick();
            // Built by hand from the form's queued intent rather than through answer, so the test
            // keeps the controller that the configuration change needs.
            mail = Robolectric.buildActivity(AuthMailSender.class,
                    shadowOf(form).getNextStartedActivityForResult().intent).setup();
            // The progress dialog the sending screen has just shown.
            Dialog sending = ShadowDialog.getLatestDialog();
            try (Socket connection = silent.accept()) {
                Configuration landscape = new Configuration(mail.get().getResources().getConfiguration());
                landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
                // Applies the new orientation through the controller; after the change, the dialog
                // shown before it must no longer be showing.
                mail.configurationChange(landscape);
                assertFalse(sending.isShowing());
            }
        }
        // The server gone, the turned screen's send fails and finishes it.
        assertTrue(ProgramStart.waitFor(mail.get()::isFinishing, 20_000));
    }
    /** Load from a keys file: the file Activation info exports fills the form, but only one of this product and version. */
    @Test
    public void aKeysFileFillsTheFormOnlyWhenItIsThisProducts() throws Exception {
        Bratania_CubeA_v5_AuthActivity form = ProgramStart.toRegistration();
        // Written where the file picker lists it, in the app data folder, and overwritten on each
        // pass of the loop.
        File keys = new File(PathManager.getInstance().getPath(PathKey.Folder_AppData), "keys.txt");
        // The other product's file comes first and must leave the name empty; the matching file
        // then fills it with Ada.
        for (String app : new String[] {"CUBE-SP", "CUBE-A"}) {
            Files.write(keys.toPath(), ("APP=" + app + "\nVERSION=5\nPC1=A05123\nNAME=Ada\n").getBytes());
            form.findViewById(R.id.btn_auth_loadfile).performClick();
            ShadowActivity.IntentForResult sent = shadowOf(form).getNextStartedActivityForResult();
            BrowseForFileActivity picker = ProgramStart.start(sent.intent);
            ListView rows = picker.findViewById(R.id.listview);
            int pos = 0;
            // Finds the keys.txt row by comparing each item's string form; the loop has no other
            // stop, so the file must be listed.
            while (!"keys.txt".equals(String.valueOf(rows.getAdapter().getItem(pos))))
                pos++;
            rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
            // btn_lt confirms the picked file and finishes the picker with its result, which is
            // then fed back to the form by hand.
            picker.findViewById(R.id.btn_lt).performClick();
            shadowOf(form).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ProgramStart.idle();
            String name = ((EditText) form.findViewById(R.id.auth_name)).getText().toString();
            // app is the failure message, so a miss names the file that broke.
            assertEquals(app, app.equals("CUBE-A") ? "Ada" : "", name);
        }
        // The PC1 line of the file ends up in the first code field.
        assertEquals("A05123", ((EditText) form.findViewById(R.id.auth_pc)).getText().toString());
    }
}
