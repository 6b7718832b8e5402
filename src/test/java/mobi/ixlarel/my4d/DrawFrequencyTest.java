/*
 * Plain JUnit checks of DrawFrequency's static helpers, with no Android runtime. They cover which
 * entries of a stored draw belong to each provider and game, how games map to digit or ball
 * analysis and to a source collection, and the pattern labels. The rest goes through analyze:
 * digit counts, position tallies, overdue order and its cap of 50, ball ranges and trends, and
 * when the top-three option has an effect. The worked numbers in the assertions trace each rule.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DrawFrequencyTest {
    @Test
    public void numbersPickTheEntriesOfEachProviderAndGame() {
        assertEquals(Collections.singletonList("031207"),
                DrawFrequency.numbers("magnum", "gold", Arrays.asList(3L, "12", 7L, "99")));
        assertTrue(DrawFrequency.numbers("magnum", "gold", Arrays.asList(3L, "123", 7L)).isEmpty());
        assertTrue(DrawFrequency.numbers("magnum", "gold", Arrays.asList(3L, null, 7L)).isEmpty());
        assertTrue(DrawFrequency.numbers("magnum", "gold", Arrays.asList(3L, 4L)).isEmpty());
        List<Object> draw = Arrays.asList("a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9");
        assertEquals(Arrays.asList("a0", "a1", "a2"), DrawFrequency.numbers("toto", "5d", draw));
        assertEquals(Collections.singletonList("a6"), DrawFrequency.numbers("toto", "6d", draw));
        assertEquals(Collections.singletonList("a0"), DrawFrequency.numbers("9lotto", "6d", draw));
        assertEquals(Arrays.asList("a1", "a2"), DrawFrequency.numbers("9lotto", "6+1d", draw));
        // Index picks differ by provider and game; entries beyond the draw's length drop out, but
        // a game whose only entry is missing yields nothing.
        assertEquals(Arrays.asList("a0", "a2", "a9"), DrawFrequency.numbers("grand", "6+1d", draw));
        assertEquals(Arrays.asList("a0", "a2"),
                DrawFrequency.numbers("grand", "6+1d", draw.subList(0, 5)));
        assertTrue(DrawFrequency.numbers("toto", "6d", draw.subList(0, 4)).isEmpty());
        assertEquals(draw, DrawFrequency.numbers("magnum", "4d", draw));
        // Only a list is read; a bare string gives no numbers.
        assertTrue(DrawFrequency.numbers("magnum", "4d", "1234").isEmpty());
    }

    @Test
    public void gamesMapToTheirKindAndCollection() {
        assertTrue(DrawFrequency.digitDraw("gold"));
        assertTrue(DrawFrequency.digitDraw("6+1d"));
        assertFalse(DrawFrequency.digitDraw("life"));
        // Some games read their draws from a shared or differently named collection.
        assertEquals("5d6d", DrawFrequency.sourceGame("toto", "6d"));
        assertEquals("6d", DrawFrequency.sourceGame("grand", "6+1d"));
        assertEquals("5d", DrawFrequency.sourceGame("magnum", "5d"));
        assertTrue(DrawFrequency.supportsTopThree("damacai", "6d"));
        assertFalse(DrawFrequency.supportsTopThree("toto", "6d"));
    }

    @Test
    public void patternsOrderRepeatsMostFirst() {
        assertEquals("AABC", DrawFrequency.pattern("1123"));
        // Letters follow repeat count, largest first, so digit order does not matter: 1123 and
        // 3211 are both AABC, and 9099 is AAAB.
        assertEquals("AABC", DrawFrequency.pattern("3211"));
        assertEquals("AABB", DrawFrequency.pattern("1212"));
        assertEquals("AAAB", DrawFrequency.pattern("9099"));
        assertEquals("AAAA", DrawFrequency.pattern("7777"));
        assertEquals("ABCD", DrawFrequency.pattern("1234"));
    }

    @Test
    public void digitAnalysisCountsDigitsPositionsPatternsAndOverdue() {
        List<Object> rows = Arrays.asList(
                Arrays.asList("1123", "----", null),
                Collections.emptyList(),
                Arrays.asList("1123", "4567"),
                Arrays.asList("0001"));
        DrawFrequency.Result result = DrawFrequency.analyze("magnum", "4d", rows);
        // Unreadable entries ("----", null) are dropped; 1123, 1123, 4567 and 0001 give 16 digits.
        // The empty row is not a usable draw, giving 3.
        assertEquals(16, result.occurrences);
        assertEquals(3, result.usableDraws);
        // Digit 1 appears twice in each 1123 and once in 0001, giving 5; all ten digits keep a
        // count even when it is zero.
        assertEquals(Integer.valueOf(5), result.counts.get(1));
        assertEquals(Integer.valueOf(0), result.counts.get(8));
        assertEquals(10, result.counts.size());
        assertEquals(4, result.positions.size());
        assertEquals(2, result.positions.get(0)[1]);
        // The last position holds 3 in both 1123s and 1 in 0001, giving 3.
        assertEquals(3, result.positions.get(3)[3] + result.positions.get(3)[1]);
        assertEquals(Integer.valueOf(2), result.patterns.get("AABC"));
        assertEquals(Integer.valueOf(1), result.patterns.get("AAAB"));
        // Largest first-seen row first, ties by number text.
        assertEquals("0001", result.overdue.get(0).number);
        // The overdue distance is the index of the newest row holding the number; the empty row
        // still counts, so 0001 is 3 draws ago.
        assertEquals(3, result.overdue.get(0).draws);
        assertEquals("4567", result.overdue.get(1).number);
        assertEquals("1123", result.overdue.get(2).number);
        assertEquals(0, result.overdue.get(2).draws);
    }

    @Test
    public void overdueKeepsAtMostFifty() {
        List<Object> rows = new ArrayList<>();
        for (int row = 0; row < 60; row++) {
            rows.add(Collections.singletonList(String.format("%04d", row)));
        }
        DrawFrequency.Result result = DrawFrequency.analyze("magnum", "4d", rows);
        // Sixty distinct numbers, one per row: the 50 longest unseen are kept, from 0059 (59 draws
        // ago) down to 0010, and 0000 to 0009 drop out.
        assertEquals(50, result.overdue.size());
        assertEquals("0059", result.overdue.get(0).number);
        assertEquals("0010", result.overdue.get(49).number);
    }

    @Test
    public void longerDigitNumbersAddPositions() {
        DrawFrequency.Result result = DrawFrequency.analyze("9lotto", "6+1d",
                Collections.singletonList(Arrays.asList("x", "1234567", "8")));
        // A seven-digit number adds positions up to seven; its last digit, 7, is counted in
        // position index 6.
        assertEquals(7, result.positions.size());
        assertEquals(1, result.positions.get(6)[7]);
    }

    @Test
    public void ballAnalysisCountsOncePerDrawAndBuildsRangesAndTrends() {
        List<Object> rows = Arrays.asList(
                Arrays.asList("7", "7", "45", "x"),
                Arrays.asList("07", "0"),
                Arrays.asList("12"),
                Arrays.asList("12", "45"));
        DrawFrequency.Result result = DrawFrequency.analyze("toto", "power", rows);
        // A ball counts once per draw and "07" is ball 7, so 7 shows in 2 draws; "x" is dropped
        // but "0" counts, giving 7 occurrences.
        assertEquals(Integer.valueOf(2), result.counts.get(7));
        assertEquals(7, result.occurrences);
        assertEquals(4, result.usableDraws);
        assertEquals(Integer.valueOf(2), result.ranges.get(1));
        assertEquals(Integer.valueOf(2), result.ranges.get(11));
        assertEquals(Integer.valueOf(2), result.ranges.get(41));
        // Ranges are keyed by their lowest ball: 1 holds 7 twice, 11 holds 12 twice, 41 holds 45
        // twice, and 0 holds the lone 0.
        assertEquals(Integer.valueOf(1), result.ranges.get(0));
        assertEquals(1, result.trends.get(7).direction);
        assertEquals(0, result.trends.get(7).gap);
        // With rows newest first, 7 in the two newest rows rises with gap 0, 12 in the two oldest
        // falls with gap 2, and 45 at both ends is steady.
        assertEquals(-1, result.trends.get(12).direction);
        assertEquals(2, result.trends.get(12).gap);
        assertEquals(0, result.trends.get(45).direction);
        assertEquals(2, result.trends.get(45).frequency);
        // Ball games produce no overdue list.
        assertTrue(result.overdue.isEmpty());
        assertEquals(0, DrawFrequency.analyze("toto", "power",
                Collections.singletonList(Arrays.asList("3"))).trends.get(3).direction);
    }

    @Test
    public void topThreeOnlyWhereSupported() {
        List<Object> rows = Collections.singletonList(Arrays.asList("1111", "2222", "3333", "4444"));
        // Top three keeps the first three numbers, giving 12 digits instead of 16; a game without
        // top-three support ignores the flag.
        assertEquals(12, DrawFrequency.analyze("magnum", "4d", rows, true).occurrences);
        assertEquals(16, DrawFrequency.analyze("magnum", "4d", rows, false).occurrences);
        List<Object> balls = Collections.singletonList(Arrays.asList("1", "2", "3", "4"));
        assertEquals(4, DrawFrequency.analyze("toto", "star", balls, true).occurrences);
    }
}
