/*
 * Checks the pure prediction rules with plain JUnit and no Android runtime. It covers the ball
 * count per game and the history size per mode, then how groups() cuts a draw's raw values into
 * digit or ball groups, then what predict() picks from those groups. Digit games are predicted
 * position by position from successive groups. Ball games are predicted by ranking how often each
 * ball was drawn, and each mode ranks them differently.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DrawPredictionTest {
    @Test
    public void countsAndLimitsFollowTheGameAndMode() {
        // The count is how many values one group holds, so it sets both how a draw is cut into
        // groups and how long a prediction is.
        assertEquals(8, DrawPrediction.numberCount("life"));
        assertEquals(6, DrawPrediction.numberCount("star"));
        assertEquals(4, DrawPrediction.numberCount("4d"));
        assertEquals(5, DrawPrediction.numberCount("5d"));
        assertEquals(7, DrawPrediction.numberCount("6+1d"));
        assertEquals(6, DrawPrediction.numberCount("gold"));
        // The limit grows from RECURSIVE to INTEGRATE, but the last test shows the ball frequency
        // still stops at fifty rows even under INTEGRATE.
        assertEquals(50, DrawPrediction.historyLimit(DrawPrediction.Mode.RECURSIVE));
        assertEquals(80, DrawPrediction.historyLimit(DrawPrediction.Mode.DYNAMIC));
        assertEquals(100, DrawPrediction.historyLimit(DrawPrediction.Mode.INTEGRATE));
    }

    @Test
    public void groupsSplitDigitsAndNormaliseBalls() {
        // Leading zeros and spaces are stripped, and a Long is accepted as well as a String.
        // Values after the sixth, here 99, are dropped rather than starting a new group.
        assertEquals(Collections.singletonList(Arrays.asList("7", "12", "3", "4", "5", "6")),
                DrawPrediction.groups("toto", "power",
                        Arrays.asList("07", 12L, " 3", "4", "5", "6", "99")));
        // Fewer values than the count, or any value that is not a number, gives no group at all
        // rather than a short or partial one.
        assertTrue(DrawPrediction.groups("toto", "power",
                Arrays.asList("1", "2", "3", "4", "5")).isEmpty());
        assertTrue(DrawPrediction.groups("toto", "power",
                Arrays.asList("1", "2", "x", "4", "5", "6")).isEmpty());
        // Each 4D number becomes its digits, padded on the left to four, so 42 gives 0, 0, 4, 2. A
        // number that is too long or not numeric is skipped without stopping the rest.
        assertEquals(Arrays.asList(Arrays.asList("0", "0", "4", "2"), Arrays.asList("9", "8", "7", "6")),
                DrawPrediction.groups("magnum", "4d", Arrays.asList("42", "12345", "----", "9876")));
        // For 6+1d the last value is a bonus, added after the six digits of each six-digit number;
        // only 123456 forms a group here.
        assertEquals(Collections.singletonList(Arrays.asList("1", "2", "3", "4", "5", "6", "7")),
                DrawPrediction.groups("9lotto", "6+1d", Arrays.asList("000000", "123456", "7")));
        // Every usable six-digit number gets the same trailing bonus 9, while x and the empty
        // strings between them are skipped.
        assertEquals(Arrays.asList(Arrays.asList("1", "1", "1", "1", "1", "1", "9"),
                        Arrays.asList("2", "2", "2", "2", "2", "2", "9")),
                DrawPrediction.groups("grand", "6+1d", Arrays.asList("111111", "x", "222222",
                        "", "", "", "", "", "", "9")));
    }

    @Test
    public void digitPredictionTakesTheDiagonalOfTheLastGroups() {
        // The four groups in order are 1234, 5678, 9012 and 3456; taking digit i from group i
        // gives 1, 6, 1, 6.
        List<Object> rows = Arrays.asList(Arrays.asList("1234", "5678"), Arrays.asList("9012", "3456"));
        assertEquals(Arrays.asList("1", "6", "1", "6"),
                DrawPrediction.predict("magnum", "4d", rows, DrawPrediction.Mode.RECURSIVE));
        // One group cannot fill four positions, so the prediction is empty rather than partial.
        assertTrue(DrawPrediction.predict("magnum", "4d",
                Collections.singletonList(Arrays.asList("1234")), DrawPrediction.Mode.RECURSIVE).isEmpty());
    }

    @Test
    public void ballPredictionRanksByFrequencyForEachMode() {
        // Frequencies: 1, 2 and 3 four times, 4 three times, 5 twice, 6 to 12 once.
        List<Object> rows = Arrays.asList(
                Arrays.asList("1", "2", "3", "4", "5", "6"),
                Arrays.asList("1", "2", "3", "4", "5", "7"),
                Arrays.asList("1", "2", "3", "4", "8", "9"),
                Arrays.asList("1", "2", "3", "10", "11", "12"));
        // RECURSIVE keeps the most frequent balls; 6 to 12 tie at one, and the lowest of them, 6,
        // takes the last place.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"),
                DrawPrediction.predict("toto", "power", rows, DrawPrediction.Mode.RECURSIVE));
        // DYNAMIC keeps the least frequent balls: the seven once-drawn balls tie, and the six
        // lowest, 6 to 11, are returned.
        assertEquals(Arrays.asList("6", "7", "8", "9", "10", "11"),
                DrawPrediction.predict("toto", "power", rows, DrawPrediction.Mode.DYNAMIC));
        // INTEGRATE's answer starts after the three top-ranked balls 1, 2 and 3 and takes the next
        // six.
        assertEquals(Arrays.asList("4", "5", "6", "7", "8", "9"),
                DrawPrediction.predict("toto", "power", rows, DrawPrediction.Mode.INTEGRATE));
    }

    @Test
    public void frequencyUsesTheFirstFiftyRowsOnly() {
        List<Object> rows = new ArrayList<>();
        for (int draw = 0; draw < 50; draw++) rows.add(Arrays.asList("1", "2", "3", "4", "5", "6"));
        for (int draw = 0; draw < 50; draw++) rows.add(Arrays.asList("7", "8", "9", "10", "11", "12"));
        // If all hundred rows counted, 7 to 12 would tie with 1 to 6 at fifty each. The answer
        // holds only 1 to 6, so rows past the fiftieth are ignored even though INTEGRATE's limit
        // is 100.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"),
                DrawPrediction.predict("toto", "power", rows, DrawPrediction.Mode.INTEGRATE));
        // Every ball counts twice here, yet the order is 1, 2, 3, so ties break by number rather
        // than by first appearance. With only three distinct balls the prediction is three long
        // instead of six.
        assertEquals(Arrays.asList("1", "2", "3"), DrawPrediction.predict("toto", "power",
                Collections.singletonList(Arrays.asList("3", "1", "2", "1", "2", "3")),
                DrawPrediction.Mode.RECURSIVE));
    }
}
