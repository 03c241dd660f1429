package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Point averaging / RMS study, from Tools › COGO › Point averaging (item 128) with the simulated
 * receiver connected: each Add records a fix; the count, mean and spread are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AveragedPointJobTest {

    @Test
    public void twoRecordedFixesAreCountedAndAveraged() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Rms");
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        ToolsAveragedPoint screen = CogoAzimuthJobTest.openCogoItem(main, com.bratania.cube.MenuItemType.MENU_TYPE_TOOLS_POINTAVERAGING);
        TextView count = screen.findViewById(R.id.info_ptcount);
        for (int i = 1; i <= 2; i++) {
            screen.findViewById(R.id.btn_add).performClick();
            final String n = String.valueOf(i);
            // the record screen collects the receiver's epochs; OK hands the fix back
            RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(screen, RecordPointActivityGPS.class));
            PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
            ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000);
            if (!record.isFinishing())
                record.findViewById(R.id.button_ok).performClick();
            assertTrue("fix " + i + " not recorded", ProgramStart.waitFor(() -> n.equals(count.getText().toString()), 20_000));
        }
        // the demo receiver's fixes average to a position, shown as a number
        assertEquals(2, Integer.parseInt(count.getText().toString()));
        Double.parseDouble(((TextView) screen.findViewById(R.id.info_xavg)).getText().toString().replace(",", "."));
    }
}
