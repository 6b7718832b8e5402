/*
 * Turns raw draw rows into number lists and aggregates statistics over them. numbers picks the
 * slice of a stored row that belongs to one provider and game, and analyze walks the rows in list
 * order through it. Digit games (4d, 5d, 6d, 6+1d, gold) feed per-digit totals, per-position digit
 * counts, repeat patterns and each number's first row. Other games feed per-number counts,
 * ten-wide range buckets and newer-half versus older-half trends. A final pass sets trend
 * directions and builds the overdue list from the first-row map.
 */
package mobi.ixlarel.my4d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Shared draw number parsing and statistics. */
final class DrawFrequency {
    /**
     * One overdue entry: a digit-game number and the index of the first row it appeared in. When
     * rows are ordered newest first, that index is the count of more recent draws without it.
     */
    static final class Gap {
        final String number;
        final int draws;

        Gap(String number, int draws) {
            this.number = number;
            this.draws = draws;
        }
    }

    /**
     * Per-number stats for non-digit games. gap is the first row index where the number appeared,
     * and direction is the negative, zero or positive result of Long.compare in analyze.
     */
    static final class Trend {
        final int gap;
        int frequency;
        int newerCount;
        int olderCount;
        int direction;

        Trend(int gap) {
            this.gap = gap;
        }
    }

    /**
     * Totals filled by analyze. occurrences counts every digit for digit games but each distinct
     * number per row otherwise, and usableDraws counts rows that gave at least one accepted
     * number. Digit games fill only counts, positions, patterns and overdue; other games fill only
     * counts, ranges and trends.
     */
    static final class Result {
        int occurrences;
        int usableDraws;
        final Map<Integer, Integer> counts = new TreeMap<>();
        final List<int[]> positions = new ArrayList<>();
        final List<Gap> overdue = new ArrayList<>();
        final Map<Integer, Integer> ranges = new TreeMap<>();
        final Map<Integer, Trend> trends = new TreeMap<>();
        final Map<String, Integer> patterns = new TreeMap<>();
    }

    static boolean digitDraw(String game) {
        return game.equals("4d") || game.equals("5d") || game.equals("6d")
                || game.equals("6+1d") || game.equals("gold");
    }

    /**
     * Names the stored collection to read: toto keeps 5d and 6d together under 5d6d, and any
     * provider's 6+1d comes from its 6d collection.
     */
    static String sourceGame(String provider, String game) {
        if (provider.equals("toto") && (game.equals("5d") || game.equals("6d"))) {
            return "5d6d";
        }
        return game.equals("6+1d") ? "6d" : game;
    }

    /**
     * Extracts the numbers for one game from a stored row value, and anything other than a List
     * gives an empty list. Slices are clamped by slice, so a short row yields fewer or no numbers
     * instead of throwing, and the returned slices are views of the row list.
     */
    @SuppressWarnings("unchecked")
    static List<?> numbers(String provider, String game, Object value) {
        if (!(value instanceof List)) {
            return Collections.emptyList();
        }
        List<Object> raw = (List<Object>) value;
        // Gold is stored as three one- or two-digit parts that are zero-padded and joined into one
        // six-digit number, e.g. [1, "23", 4] gives "012304". A missing, null or non-matching part
        // rejects the whole row.
        if (provider.equals("magnum") && game.equals("gold")) {
            if (raw.size() < 3) {
                return Collections.emptyList();
            }
            StringBuilder number = new StringBuilder(6);
            for (int i = 0; i < 3; i++) {
                if (raw.get(i) == null) {
                    return Collections.emptyList();
                }
                String part = raw.get(i).toString().trim();
                if (!part.matches("[0-9]{1,2}")) {
                    return Collections.emptyList();
                }
                if (part.length() == 1) {
                    number.append('0');
                }
                number.append(part);
            }
            return Collections.singletonList(number.toString());
        }
        // Fixed index ranges per provider and game: for example, toto 5d takes entries 0 to 2 and
        // toto 6d only entry 6.
        if (provider.equals("toto") && game.equals("5d")) {
            return slice(raw, 0, 3);
        }
        if (provider.equals("toto") && game.equals("6d")) {
            return slice(raw, 6, 7);
        }
        if (provider.equals("9lotto") && game.equals("6d")) {
            return slice(raw, 0, 1);
        }
        if (provider.equals("9lotto") && game.equals("6+1d")) {
            return slice(raw, 1, 3);
        }
        if (provider.equals("grand") && game.equals("6d")) {
            return slice(raw, 0, 1);
        }
        // grand 6+1d keeps entries 0, 2 and 9, skipping any index past the row's end.
        if (provider.equals("grand") && game.equals("6+1d")) {
            List<Object> main = new ArrayList<>();
            for (int index : new int[]{0, 2, 9}) {
                if (index < raw.size()) {
                    main.add(raw.get(index));
                }
            }
            return main;
        }
        // Any other provider and game combination uses the whole row unchanged.
        return raw;
    }

    /**
     * Clamps both bounds to the list size, so slicing a two-entry list from 6 to 7 gives an empty
     * view rather than an exception; from must not exceed to.
     */
    private static List<?> slice(List<?> values, int from, int to) {
        return values.subList(Math.min(from, values.size()), Math.min(to, values.size()));
    }

    /**
     * Describes how digits repeat, independent of which digits they are: the digit tallies are
     * sorted and the largest groups get letters from A onward, stopping at the first zero tally.
     * "1123" has tallies 2,1,1 and gives "AABC", and "7777" gives "AAAA". Every character must be
     * 0-9 or the tally index goes out of range.
     */
    static String pattern(String number) {
        int[] counts = new int[10];
        for (char digit : number.toCharArray()) {
            counts[digit - '0']++;
        }
        Arrays.sort(counts);
        StringBuilder result = new StringBuilder();
        char letter = 'A';
        for (int count = 9; count >= 0 && counts[count] != 0; count--, letter++) {
            for (int i = 0; i < counts[count]; i++) {
                result.append(letter);
            }
        }
        return result.toString();
    }

    /**
     * Only these games let analyze restrict each row to its first three numbers.
     */
    static boolean supportsTopThree(String provider, String game) {
        return game.equals("4d")
                || (provider.equals("damacai") && game.equals("6d"));
    }

    static Result analyze(String provider, String game, List<?> rows) {
        return analyze(provider, game, rows, false);
    }

    /**
     * Row order matters, because row indexes become gaps and overdue counts and also decide the
     * newer/older split.
     */
    static Result analyze(String provider, String game, List<?> rows,
                          boolean firstThreeOnly) {
        Result result = new Result();
        boolean digits = digitDraw(game);
        // positions starts with one tally array per digit of the game's length, so gold and 6+1d
        // use six.
        if (digits) {
            int count = game.equals("4d") ? 4 : game.equals("5d") ? 5 : 6;
            for (int i = 0; i < count; i++) {
                result.positions.add(new int[10]);
            }
        }
        // Digits 0-9 are pre-seeded so the later get never returns null and digits with zero
        // occurrences still appear.
        if (digits) {
            for (int i = 0; i <= 9; i++) {
                result.counts.put(i, 0);
            }
        }
        // First row each digit-game number appears in; putIfAbsent keeps the earliest index.
        Map<String, Integer> lastSeen = new TreeMap<>();
        // The newer half gets the extra row on odd sizes: 9 rows give newerWindow 5 and
        // olderWindow 4.
        int newerWindow = (rows.size() + 1) / 2;
        for (int row = 0; row < rows.size(); row++) {
            // Per-row set, so a non-digit number repeated within one draw is counted once.
            Set<Integer> seen = new HashSet<>();
            List<?> rowNumbers = numbers(provider, game, rows.get(row));
            if (firstThreeOnly && supportsTopThree(provider, game)) {
                rowNumbers = slice(rowNumbers, 0, 3);
            }
            boolean used = false;
            for (Object value : rowNumbers) {
                if (value == null) {
                    continue;
                }
                String number = value.toString().trim();
                if (!number.matches("[0-9]+")) {
                    continue;
                }
                // Digit games count every occurrence, including repeats within a row, and every
                // digit of each number.
                if (digits) {
                    String pattern = pattern(number);
                    result.patterns.put(pattern, result.patterns.getOrDefault(pattern, 0) + 1);
                    lastSeen.putIfAbsent(number, row);
                    for (int i = 0; i < number.length(); i++) {
                        int digit = number.charAt(i) - '0';
                        result.counts.put(digit, result.counts.get(digit) + 1);
                        result.occurrences++;
                        // Grows positions when a number is longer than the game's length, so the
                        // index below never fails.
                        while (result.positions.size() <= i) {
                            result.positions.add(new int[10]);
                        }
                        result.positions.get(i)[digit]++;
                    }
                } else {
                    try {
                        // Values too large for int throw here and are skipped by the catch.
                        int parsed = Integer.parseInt(number);
                        if (!seen.add(parsed)) {
                            continue;
                        }
                        Trend trend = result.trends.get(parsed);
                        // A trend is created on the number's first row, which fixes its gap.
                        if (trend == null) {
                            trend = new Trend(row);
                            result.trends.put(parsed, trend);
                        }
                        trend.frequency++;
                        if (row < newerWindow) {
                            trend.newerCount++;
                        } else {
                            trend.olderCount++;
                        }
                        result.counts.put(parsed, result.counts.getOrDefault(parsed, 0) + 1);
                        // Buckets are ten wide and start at 1: 7 maps to 1, 37 maps to
                        // (36/10)*10+1 = 31, and 0 gets its own bucket.
                        int range = parsed == 0 ? 0 : ((parsed - 1) / 10) * 10 + 1;
                        result.ranges.put(range, result.ranges.getOrDefault(range, 0) + 1);
                        result.occurrences++;
                    } catch (NumberFormatException ignored) {
                        continue;
                    }
                }
                used = true;
            }
            if (used) {
                result.usableDraws++;
            }
        }
        // Direction compares each half's count per row without division by cross-multiplying in
        // long. With 9 rows, newer 2 and older 2 compare 2*4=8 with 2*5=10, giving a negative
        // (falling) value. A single row leaves olderWindow 0 and direction 0.
        int olderWindow = rows.size() - newerWindow;
        for (Trend trend : result.trends.values()) {
            trend.direction = olderWindow == 0 ? 0 : Long.compare(
                    (long) trend.newerCount * olderWindow,
                    (long) trend.olderCount * newerWindow);
        }
        for (Map.Entry<String, Integer> entry : lastSeen.entrySet()) {
            result.overdue.add(new Gap(entry.getKey(), entry.getValue()));
        }
        // Longest gap comes first, ties are broken by number text, and the list is then cut to the
        // 50 longest.
        result.overdue.sort(Comparator.comparingInt((Gap gap) -> gap.draws)
                .reversed().thenComparing(gap -> gap.number));
        if (result.overdue.size() > 50) {
            result.overdue.subList(50, result.overdue.size()).clear();
        }
        return result;
    }
}
