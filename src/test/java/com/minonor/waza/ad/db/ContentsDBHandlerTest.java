/*
 * Fills a fresh content table through store() and checks the random mix of news and ad rows and
 * the single-row lookups. Each test opens the handler before any insert and closes it last. In
 * these tests KND001 rows are news and KND002 rows are ads.
 */
package com.minonor.waza.ad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.minonor.waza.ad.AppTestBase;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

public class ContentsDBHandlerTest extends AppTestBase {

    private ContentsDBHandler db;

    private long store(long seq, String kind, String method, String pkg, String useYn) {
        ContentValues cv = new ContentValues();
        cv.put("cont_sq", seq);
        cv.put("cont_kind_cd", kind);
        cv.put("ad_mthd_cd", method);
        cv.put("app_package", pkg);
        cv.put("device_use_yn", useYn);
        return db.insert(cv);
    }

    @Test
    public void randomMixFillsFreeAdSlotsWithNews() {
        db = new ContentsDBHandler(app).open();
        store(1, "KND002", "MTH001", "", "Y");
        store(2, "KND002", "MTH001", "", "N");
        for (int i = 10; i < 16; i++) store(i, "KND001", "MTH003", "", "Y");

        // Only seq 1 is a usable ad, because seq 2 has device_use_yn N. With 3 and 2 the test
        // therefore expects 1 ad plus 4 distinct news rows, 5 rows in all.
        List<HashMap<String, Object>> mix = db.getRandomContents(3, 2);
        assertEquals(5, mix.size());
        assertEquals(1, mix.stream().filter(m -> "KND002".equals(m.get("cont_kind_cd"))).count());
        // cont_sq comes back as a Long, so the expected value must be 1L; an int 1 would not be
        // equal to it.
        assertEquals(1L, mix.stream().filter(m -> "KND002".equals(m.get("cont_kind_cd"))).findFirst().get().get("cont_sq"));
        assertEquals(5, mix.stream().map(m -> m.get("cont_sq")).distinct().count());
        boolean adLast = false;
        // If the ad's place were uniform over 5 slots, the chance that 60 draws all miss the last
        // slot would be 0.8^60, about 1.5 in a million.
        for (int i = 0; i < 60 && !adLast; i++) {
            adLast = "KND002".equals(db.getRandomContents(3, 2).get(4).get("cont_kind_cd"));
        }
        assertTrue(adLast);

        store(3, "KND002", "MTH002", "", "Y");
        store(4, "KND002", "MTH003", "", "Y");
        // Three ads (1, 3 and 4) are now usable but only 2 appear, so the second argument caps the
        // number of ads.
        mix = db.getRandomContents(3, 2);
        assertEquals(2, mix.stream().filter(m -> "KND002".equals(m.get("cont_kind_cd"))).count());
        assertEquals(5, mix.size());
        db.close();
    }

    @Test
    public void lookupsBySequenceAndPackage() {
        db = new ContentsDBHandler(app).open();
        assertEquals(0, (int) db.getLastSeqByKind("KND001"));
        store(998, "KND001", "MTH003", "", "Y");
        store(1000, "KND001", "MTH003", "", "Y");
        store(1002, "KND001", "MTH003", "", "Y");
        store(2000, "KND002", "MTH004", "com.example.game", "Y");
        store(2001, "KND002", "MTH005", "com.example.game", "Y");
        // cont_sq 1002 is refused even though its kind differs, so the sequence is unique across
        // all kinds.
        assertEquals(-1, store(1002, "KND002", "MTH004", "com.example.other", "Y"));

        assertEquals(1002, (int) db.getLastSeqByKind("KND001"));
        assertEquals(2001, (int) db.getLastSeqByKind("KND002"));
        assertEquals(2000L, db.getContentByPackageAndMethod("com.example.game", "MTH004").get("cont_sq"));
        assertEquals(2001L, db.getContentByPackageAndMethod("com.example.game", "MTH005").get("cont_sq"));
        assertNull(db.getContentByPackageAndMethod("com.example.other", "MTH004"));
        // 2001 is the largest cont_sq, not the row count of 5.
        assertEquals(2001, db.getMaxRowInt());
        assertEquals(1002L, db.getNewsList(30).get(0).get("cont_sq"));
        assertEquals("MTH005", db.getContentBySeq("2001").get("ad_mthd_cd"));
        // Fails if a CloseGuard report names a Cursor, which would mean a lookup left a cursor
        // open.
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(e -> String.valueOf(e.getMessage()).contains("Cursor")));
        db.close();
    }
}
