/*
 * Checks three model rules: how Center reads absent string values and compares centers, how
 * CenterStatus maps names in both directions, and how Options turns its string values into
 * booleans and numbers.
 */
package com.galdatro.common.client.api.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdatro.common.client.api.models.Center.CenterStatus;
import com.galdatro.common.util.Json;

import org.junit.Test;

public class ModelsTest {
    @Test
    public void centerNormalisesAbsentStringsAndComparesThroughThem() {
        // An empty string and the word null read back as null through getStatusMessage,
        // getRequestedAt and getApproveAt, while getCenterStatusMessage keeps "null" and the
        // upper-case "NULL" stays as written.
        Center center = new Center("c1", "Maple", "enabled", false, "", "null", "null", null, "2024-01-09", "NULL");
        assertNull(center.getStatusMessage());
        assertEquals("null", center.getCenterStatusMessage());
        assertNull(center.getRequestedAt());
        assertNull(center.getApproveAt());
        assertEquals("2024-01-09", center.getApprovedAt());
        assertEquals("NULL", center.getDisableMessage());

        // Equality and hashCode use the normalised values, so null, "" and "null" in those fields
        // still match; changing the center status message from "null" to "" breaks equality.
        Center same = new Center("c1", "Maple", "enabled", false, null, "null", "", "null", "2024-01-09", "NULL");
        assertEquals(center, same);
        assertEquals(center.hashCode(), same.hashCode());
        assertNotEquals(center, new Center("c1", "Maple", "enabled", false, null, "", null, null, "2024-01-09", "NULL"));
    }

    @Test
    public void centerStatusReadsLowerCaseNamesAndBothSpellings() {
        assertEquals(CenterStatus.CenterStatusCanceled, CenterStatus.CenterStatusFromString("canceled"));
        // Both spellings map to the same status, and matching is case-sensitive, so "Enabled"
        // falls to CenterStatusOther.
        assertEquals(CenterStatus.CenterStatusCanceled, CenterStatus.CenterStatusFromString("cancelled"));
        assertEquals(CenterStatus.CenterStatusDisabled, CenterStatus.CenterStatusFromString("disabled"));
        assertEquals(CenterStatus.CenterStatusEnabled, CenterStatus.CenterStatusFromString("enabled"));
        assertEquals(CenterStatus.CenterStatusOther, CenterStatus.CenterStatusFromString("Enabled"));
        // Every status survives a round trip through its string; for canceled, the string written
        // is the single-l spelling.
        for (CenterStatus status : CenterStatus.values()) {
            assertEquals(status, CenterStatus.CenterStatusFromString(CenterStatus.CenterStatusToString(status)));
        }
        assertEquals("canceled", CenterStatus.CenterStatusToString(CenterStatus.CenterStatusCanceled));
    }

    @Test
    public void optionsAreTrueOnlyForYesAndParseDecimalNumbers() {
        // Only the exact value "yes" is true: "Yes", "true" and an entry without a value all read
        // as false.
        Options parsed = Json.fromString("{\"view-live\":{\"value\":\"yes\"},\"has-audio\":{\"value\":\"Yes\"},"
                + "\"live-weekend\":{\"value\":\"true\"},\"has-clips\":{},\"limit-view-duration\":{\"value\":\"45\"},"
                + "\"history-past-days\":{\"value\":\"seven\"}}", Options.class);
        assertTrue(parsed.viewLive());
        assertFalse(parsed.hasAudio());
        assertFalse(parsed.liveWeekend());
        assertFalse(parsed.hasClips());
        assertEquals(45, parsed.getViewDurationLimit());
        // Days are parsed when historyPastDays is called, so "seven" fails there with
        // NumberFormatException, not when the JSON is read.
        try {
            parsed.historyPastDays();
            fail("non-numeric days parsed");
        } catch (NumberFormatException expected) {
        }

        // create takes the options by position; the asserts below tie each argument to its getter,
        // and -1 for the view limit comes back unchanged.
        Options built = Options.create(false, true, "07:00", "18:00", true, false, false, true, false, 3, -1,
                true, false, false, false, false, true, false, null);
        assertFalse(built.viewLive());
        assertTrue(built.liveIgnoreSchedule());
        assertEquals("07:00", built.getHoursOpen());
        assertEquals("18:00", built.getHoursClose());
        assertTrue(built.liveAfterHours());
        assertFalse(built.liveWeekend());
        assertFalse(built.hasAudio());
        assertTrue(built.hasHistory());
        assertFalse(built.historyAfterHours());
        assertEquals(3, built.historyPastDays());
        assertEquals(-1, built.getViewDurationLimit());
        assertTrue(built.hasClips());
        assertTrue(built.hasAdminReports());
        assertNull(built.getMarketingLoginRedirect());
    }
}
