/*
 * One LandformRecord asking for two epochs is driven by hand through processGpsData: first with
 * the receiver disconnected, then after a demo receiver is connected again. Without a valid
 * solution no epoch is counted and the record ends with status 2 and no point. The same record
 * object, fed two valid epochs, then reaches status 1 with a point. startWithProjectAndFix comes
 * from the stake-out tests and supplies the project and first fix.
 */
package com.bratania.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratania.device.GpsDeviceType;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.teltanex.StakeoutJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.io.DisconnectReason;
import gnss.receiver.DeviceManager;
import gnss.solution.SolutionManager;

/**
 * The topographic point record (LandformRecord) averages only valid epochs inside the precision
 * limits of its settings: with the receiver lost, epochs are skipped and the record keeps waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordToleranceRulesTest {

    @Test
    public void epochsWithoutASolutionAreNotAveraged() {
        StakeoutJobsTest.startWithProjectAndFix();
        LandformRecord record = new LandformRecord();
        record.settings.smoothNumber = 2;
        // Disconnecting and waiting for an invalid solution before start means both following
        // calls see no solution.
        DeviceManager.getInstance().disconnect(DisconnectReason.Programmatic);
        assertTrue(ProgramStart.waitFor(() -> !SolutionManager.getInstance().isSolutionValid(), 5_000));
        record.start();
        record.processGpsData();
        record.processGpsData();
        assertEquals(0, record.getCollectedCount());
        assertEquals("record ended without an epoch", 2, record.getStatus());
        assertNull(record.getRecordPoint());

        // The same receiver model is reconnected and a valid fix awaited, so the next two calls
        // supply the two epochs smoothNumber asks for.
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        assertTrue(ProgramStart.waitFor(() -> SolutionManager.getInstance().isSolutionValid(), 20_000));
        record.processGpsData();
        record.processGpsData();
        assertEquals(1, record.getStatus());
        assertNotNull(record.getRecordPoint());
    }
}
