/*
 * Drives the external-radio preset screen under Robolectric. Choosing the mode spinner's second
 * entry fills the channel fields, and OK queues the receiver's radio commands. The test reads the
 * receiver command manager's pending queue by reflection and checks that the preset frequency
 * reached it.
 */
package com.bratania.tools;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.bratania.survey.ProgramStart;
import com.bratania.cube.v5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import app.command.Command;
import app.command.CommandRequest;
import gnss.receiver.CommandSendManager;

/**
 * External radio preset channels, the screen RadioSetActivity opens: the maker's
 * preset fills the eight channels and OK queues the receiver's radio commands carrying them.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioDefaultJobTest {

    @Test
    public void presetChannelsAreQueuedForTheReceiver() throws Exception {
        // the intent the receiver's radio screen (RadioSetActivity, Default) sends
        ToolsRadioDefaultActivity screen = ProgramStart.start(new android.content.Intent(ProgramStart.toMainMenu(), ToolsRadioDefaultActivity.class));
        ((Spinner) screen.findViewById(R.id.spinner_RTK_Mode)).setSelection(1);
        // Runs the posted main-looper work so the spinner's selection listener has filled the
        // channel fields before they are read.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.readText(R.id.editText_Channel8), screen.readText(R.id.editText_Channel8).startsWith("448"));

        screen.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        // commandQueue is private and read through reflection, so the test depends on that exact
        // field name.
        Field queue = CommandSendManager.class.getDeclaredField("commandQueue");
        queue.setAccessible(true);
        StringBuilder sent = new StringBuilder();
        // Only CommandRequest entries carry commandText, so other Command kinds are skipped; the
        // cast of the raw queue is unchecked.
        for (Command c : (List<Command>) queue.get(CommandSendManager.getInstance()))
            if (c instanceof CommandRequest) sent.append(((CommandRequest) c).commandText).append('\n');
        assertTrue(sent.toString(), sent.toString().contains("448"));
        // Besides queuing the commands, OK also closes the screen.
        assertTrue(screen.isFinishing());
    }
}
