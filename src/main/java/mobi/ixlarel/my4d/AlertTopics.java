/*
 * Builds notification topic names from a period, language, provider and game, and finds
 * subscriptions that are no longer wanted.
 */
package mobi.ixlarel.my4d;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

final class AlertTopics {
  private AlertTopics() {
  }

  static String language(Locale locale) {
    if (!"zh".equals(locale.getLanguage())) return "en";
    // Script decides first; otherwise TW, HK and MO map to zh-tw, so zh_HK gives zh-tw and plain
    // zh gives zh-cn.
    if ("Hant".equalsIgnoreCase(locale.getScript())) return "zh-tw";
    if ("Hans".equalsIgnoreCase(locale.getScript())) return "zh-cn";
    String country = locale.getCountry();
    return country.equals("TW") || country.equals("HK") || country.equals("MO")
        ? "zh-tw"
        : "zh-cn";
  }

  static String topic(String period, String language, String provider, String game) {
    return "my4d-" + period + "-" + language + "-" + provider + "-" + game;
  }

  /**
   * Returns the current entries missing from desired, in current's order, without changing either
   * set.
   */
  static Set<String> obsolete(Set<String> current, Set<String> desired) {
    Set<String> result = new LinkedHashSet<>(current);
    result.removeAll(desired);
    return result;
  }
}
