package dev.tc4.updater;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UpdateModeTest {
    @Test
    void parseAcceptsAnyCaseAndChineseLabels() {
        assertEquals(UpdateMode.YES, UpdateMode.parse("Yes"));
        assertEquals(UpdateMode.YES, UpdateMode.parse("YES"));
        assertEquals(UpdateMode.NO, UpdateMode.parse("否"));
        assertEquals(UpdateMode.ASK, UpdateMode.parse("询问"));
        assertThrows(IllegalArgumentException.class, () -> UpdateMode.parse("maybe"));
        assertThrows(IllegalArgumentException.class, () -> UpdateMode.parse(true));
    }

    @Test
    void combinePutsNoBeforeAskBeforeYes() {
        assertEquals(UpdateMode.NO, UpdateMode.combine(UpdateMode.ASK, UpdateMode.NO));
        assertEquals(UpdateMode.ASK, UpdateMode.combine(UpdateMode.YES, UpdateMode.ASK));
        assertEquals(UpdateMode.YES, UpdateMode.combine(UpdateMode.YES, UpdateMode.YES));
    }
}
