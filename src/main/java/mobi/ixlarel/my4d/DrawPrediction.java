/*
 * Builds next-draw suggestions from stored result rows. groups turns each row into lists of
 * strings, one list per full number set: single digits for digit games and unpadded numbers for
 * ball games. predict reads up to the mode's history limit of rows. For digit games it then takes
 * one digit from each of the last groups; for other games it ranks numbers by frequency over the
 * first 50 rows and picks a window of them.
 */
package mobi.ixlarel.my4d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Next-draw suggestions from previous results. */
final class DrawPrediction {
    enum Mode {
        RECURSIVE,
        DYNAMIC,
        INTEGRATE
    }

    /**
     * Rows read per mode: 80 for DYNAMIC, 100 for INTEGRATE and 50 for RECURSIVE.
     */
    static int historyLimit(Mode mode) {
        return mode == Mode.DYNAMIC ? 80 : mode == Mode.INTEGRATE ? 100 : 50;
    }

    /**
     * Balls or digits per suggestion: 8 for life and 6 for other ball games; 4 for 4d, 5 for 5d, 7
     * for 6+1d (six digits plus one) and 6 for other digit games.
     */
    static int numberCount(String game) {
        return !DrawFrequency.digitDraw(game)
                ? (game.equals("life") ? 8 : 6)
                : game.equals("4d") ? 4 : game.equals("5d") ? 5
                : game.equals("6+1d") ? 7 : 6;
    }
    static List<List<String>> groups(String provider, String game, Object value) {
        List<List<String>> groups = new ArrayList<>();
        int count = numberCount(game);
        List<?> source = DrawFrequency.numbers(provider, game, value);
        // A ball row must yield exactly count entries of one to three digits. Any bad entry drops
        // the whole row, and "07" is stored as "7".
        if (!DrawFrequency.digitDraw(game)) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < Math.min(count, source.size()); i++) {
                Object item = source.get(i);
                if (item == null
                        || !item.toString().trim().matches("[0-9]{1,3}")) {
                    return groups;
                }
                row.add(Integer.toString(Integer.parseInt(item.toString().trim())));
            }
            if (row.size() == count) {
                groups.add(row);
            }
            return groups;
        }
        // The last entry is the supplementary digit, and each earlier six-digit entry is joined
        // with it, giving one seven-digit group per main number.
        if (game.equals("6+1d")) {
            if (source.size() >= 2) {
                Object supplementary = source.get(source.size() - 1);
                for (int i = 0; i < source.size() - 1; i++) {
                    String first = digits(source.get(i), 6);
                    String second = digits(supplementary, 1);
                    if (first != null && second != null) {
                        groups.add(split(first + second));
                    }
                }
            }
            return groups;
        }
        // Other digit games split each number into single digits after padding, so 42 in 4d
        // becomes 0,0,4,2; numbers longer than count are skipped.
        for (Object raw : source) {
            String number = digits(raw, count);
            if (number != null) {
                groups.add(split(number));
            }
        }
        return groups;
    }

    /**
     * Left-pads with zeros to length and returns null for non-digits or too many digits, e.g.
     * ("42", 4) gives "0042".
     */
    private static String digits(Object value, int length) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        if (!text.matches("[0-9]{1," + length + "}")) {
            return null;
        }
        while (text.length() < length) {
            text = "0" + text;
        }
        return text;
    }

    private static List<String> split(String value) {
        List<String> row = new ArrayList<>();
        for (char character : value.toCharArray()) {
            row.add(String.valueOf(character));
        }
        return row;
    }
    /**
     * Rows are read in the given order, and only the first 50 feed recentFrequency even when the
     * limit is 80 or 100.
     */
    static List<String> predict(String provider, String game, List<?> rows, Mode mode) {
        List<List<String>> history = new ArrayList<>();
        Map<String, Integer> recentFrequency = new HashMap<>();
        int historyLimit = historyLimit(mode);
        for (int row = 0; row < Math.min(rows.size(), historyLimit); row++) {
            List<List<String>> parsed = groups(provider, game, rows.get(row));
            history.addAll(parsed);
            if (row < 50) {
                for (List<String> group : parsed) {
                    for (String number : group) {
                        recentFrequency.put(number,
                                recentFrequency.getOrDefault(number, 0) + 1);
                    }
                }
            }
        }
        int count = numberCount(game);
        // Digit games take a diagonal over the last count groups, where group base+i gives digit
        // i. With 10 groups and count 4, base is 6 and the digits come from groups 6 to 9 at
        // positions 0 to 3. Fewer groups than count gives an empty suggestion.
        if (DrawFrequency.digitDraw(game)) {
            if (history.size() < count) {
                return Collections.emptyList();
            }
            List<String> result = new ArrayList<>();
            int base = history.size() - count;
            for (int i = 0; i < count; i++) {
                result.add(history.get(base + i).get(i));
            }
            return result;
        }
        List<String> candidates = new ArrayList<>(recentFrequency.keySet());
        // DYNAMIC ranks the least frequent first and the other modes rank the most frequent first;
        // ties go to the smaller number.
        candidates.sort((left, right) -> {
            int compared = mode == Mode.DYNAMIC
                    ? Integer.compare(recentFrequency.get(left), recentFrequency.get(right))
                    : Integer.compare(recentFrequency.get(right), recentFrequency.get(left));
            if (compared != 0) {
                return compared;
            }
            return Integer.compare(Integer.parseInt(left), Integer.parseInt(right));
        });
        // INTEGRATE takes the middle window: 20 candidates and count 6 give offset 7, picking
        // ranks 7 to 12. Other modes take the top count. With count or fewer candidates, all of
        // them are returned.
        if (candidates.size() > count) {
            int offset = mode == Mode.INTEGRATE ? (candidates.size() - count) / 2 : 0;
            candidates = new ArrayList<>(candidates.subList(offset, offset + count));
        }
        // The chosen numbers are reordered by value for display.
        candidates.sort(Comparator.comparingInt(Integer::parseInt));
        return candidates;
    }
}
