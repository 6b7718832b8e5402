/*
 * Maps ad placement names to native ad unit ids and decides whether ads may show. Placements are
 * provider names, those names prefixed with "prediction_", and six "analysis_" kinds. unitFor
 * builds a full unit from a per-placement suffix, or returns TEST_UNIT in debug; eligible combines
 * consent, enablement and premium state.
 */
package mobi.ixlarel.my4d;

final class NativeAdConfig {
    static final String TEST_UNIT = "ca-app-pub-3940256099942544/2247696110";
    private NativeAdConfig() {}

    /**
     * The switch runs before the debug check, so an unknown placement throws even in debug builds.
     * Debug always returns TEST_UNIT whatever the placement.
     */
    static String unitFor(String placement, boolean debug) {
        String id;
        switch (placement) {
            case "magnum": id = "1992629086"; break;
            case "sg": id = "3253739869"; break;
            case "toto": id = "2494443536"; break;
            case "cashsweep": id = "2055459833"; break;
            case "sabah88": id = "7555198522"; break;
            case "damacai": id = "3807525208"; break;
            case "9lotto": id = "1940658194"; break;
            case "stc": id = "9232999862"; break;
            case "grand": id = "7991061224"; break;
            case "prediction_magnum": id = "2020317731"; break;
            case "prediction_sg": id = "8886952296"; break;
            case "prediction_toto": id = "4119867465"; break;
            case "prediction_cashsweep": id = "3955467501"; break;
            case "prediction_sabah88": id = "6881762172"; break;
            case "prediction_damacai": id = "8059112478"; break;
            case "prediction_9lotto": id = "9110313578"; break;
            case "prediction_stc": id = "5860410263"; break;
            case "prediction_grand": id = "6260788958"; break;
            case "analysis_frequency": id = "1495905254"; break;
            case "analysis_overdue": id = "7765975143"; break;
            case "analysis_range": id = "6452893475"; break;
            case "analysis_position": id = "1304333563"; break;
            case "analysis_pattern": id = "9095368684"; break;
            case "analysis_gap_trend": id = "6932239775"; break;
            default: throw new IllegalArgumentException("Unknown provider: " + placement);
        }
        return debug
                ? TEST_UNIT
                : "ca-app-pub-0000000000000000/" + id;
    }

    /**
     * Ads are allowed only with consent, when enabled, and for non-premium users; any one failing
     * gives false.
     */
    static boolean eligible(boolean consent,
                            boolean enabled, boolean premium) {
        return consent && enabled && !premium;
    }
}
