/*
 * Checks that CompleteInspection keeps one record per user id, restores it on a later getCurrent
 * for the same id, and that next() walks INSPECTION_ORDER by returning the first item without a
 * result. Taking an item back and filling every item are both traced through the same record.
 */
package com.dalsara.box.core.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompleteInspectionTest {

    @Test
    public void eachUsersRecordIsKeptAndWalksTheOrder() {
        // The first call for user 81 creates the record whose id the later lookups must match.
        CompleteInspection first = CompleteInspection.getCurrent(81, true);
        long id = first.getId();
        first.setProcessId(AnalysisType.Tongue, "5");
        assertEquals(AnalysisType.BloodPressure, first.next());
        // an item started but left without a result comes first again
        first.setProcessId(AnalysisType.BloodPressure, null);
        assertEquals(AnalysisType.BloodPressure, first.next());

        // A second user gets its own record, which starts at the first item of the order.
        CompleteInspection other = CompleteInspection.getCurrent(82);
        assertNotEquals(id, other.getId());
        assertEquals(AnalysisType.Tongue, other.next());

        CompleteInspection again = CompleteInspection.getCurrent(81);
        assertEquals(id, again.getId());
        assertEquals("5", again.getProcessId(AnalysisType.Tongue));
        // only the item set last can be taken back, after a failed check
        again.setProcessId(AnalysisType.BloodPressure, new BloodPressure());
        // Tongue was not the item set last, so this remove leaves it in place and next() moves
        // past BloodPressure to Electrocardio.
        again.remove(AnalysisType.Tongue);
        assertEquals(AnalysisType.Electrocardio, again.next());
        // Removing BloodPressure, the item set last, clears it again, so next() returns it and
        // getAnalysisType reports Tongue, the item still set.
        again.remove(AnalysisType.BloodPressure);
        assertEquals(AnalysisType.BloodPressure, again.next());
        assertEquals(AnalysisType.Tongue.value(), (int) again.getAnalysisType());

        // Once every type in the order holds a result, next() has nothing left and returns null.
        for (int type : CompleteInspection.INSPECTION_ORDER) {
            again.setProcessId(AnalysisType.valueOf(type), "done");
        }
        assertNull(again.next());
    }
}
