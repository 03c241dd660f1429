/*
 * Tests the two helpers that read and rewrite a dredge position's name. parseRecordTimes fills the
 * caller's start and end Dates from a "<start>_<end>" name and reports whether the name held a
 * stamp. appendTimestamp replaces the end part and keeps the start.
 */
package com.bratania.project.cubesp.drg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratania.project.data.SurveyPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The dredge survey's position names: "<start>_<end>" in yyyyMMddHHmmss; the screen's mode and
 * Start's stamp rest on them.
 */
@RunWith(RobolectricTestRunner.class)
public class DredgeRulesTest {

    @Test
    public void runTimesAreReadFromThePositionName() {
        SurveyPoint position = new SurveyPoint();
        Date start = new Date();
        Date end = new Date();
        position.setPointName("20260102030405_20260102040506");
        assertTrue(DredgeUtils.parseRecordTimes(position, start, end));
        // The two stamps differ by 1 h 1 min 1 s, which is 3600 + 60 + 1 = 3661 s, so end minus
        // start is 3,661,000 ms.
        assertEquals(3_661_000L, end.getTime() - start.getTime());
        // No end yet: -1.
        position.setPointName("20260102030405");
        assertTrue(DredgeUtils.parseRecordTimes(position, start, end));
        assertEquals(-1L, end.getTime());
        position.setPointName("K1");
        // A name that does not begin with a 14-digit stamp, such as "K1", makes the call return
        // false.
        assertFalse(DredgeUtils.parseRecordTimes(position, start, end));
    }

    @Test
    public void startStampsOnlyAPositionNamedByItsStartTime() {
        SurveyPoint position = new SurveyPoint();
        position.setPointName("K1");
        // A name without a leading stamp is left unchanged, and the call reports false.
        assertFalse(DredgeUtils.appendTimestamp(position));
        assertEquals("K1", position.getPointName());
        // An earlier end is replaced, the start is kept.
        position.setPointName("20260102030405_20260102040506");
        // The first 14 digits and the underscore must stay as they were. The end must be another
        // 14-digit stamp that differs from the old one.
        assertTrue(DredgeUtils.appendTimestamp(position));
        assertTrue(position.getPointName(), position.getPointName().matches("20260102030405_\\d{14}")
                && !position.getPointName().endsWith("20260102040506"));
    }
}
