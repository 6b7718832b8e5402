/*
 * Opens the premium page from the drawer and checks its plan texts and buttons. Here a checkout
 * never completes, so the page must report the cancel and leave premium inactive. Restore and
 * manage are then checked. A second test marks a subscription as owned and checks that the page
 * switches to its active state.
 */
package mobi.ixlarel.my4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J10: the premium page with the billing stand-in, which answers unpaid. */
public class PremiumTest extends AppHarness {
    /**
     * Builds the page from the intent MainActivity started, so it opens exactly as the drawer
     * opens it.
     */
    private static PremiumActivity openPremium() {
        MainActivity main = start();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.nav_premium, 0);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return premium;
    }

    @Test
    public void plansShowPricePeriodAndRenewalAndAnUnpaidCheckoutGrantsNothing() {
        PremiumActivity activity = openPremium();
        View page = activity.findViewById(R.id.page_root);
        List<String> texts = texts(page);
        assertTrue(texts.containsAll(List.of("Premium", "My 4D Premium", "No ads", "Draw alerts", "PLAN",
                "RM 4.90", "per month", "renews automatically", "Subscribe with Google Play",
                "Restore purchases", "Manage subscription")));

        // The checkout ends cancelled here, so the page shows the message and PremiumBilling stays
        // inactive.
        withText(page, "Subscribe with Google Play").performClick();
        idle();
        assertTrue(texts(page).contains("The purchase was cancelled."));
        assertFalse(PremiumBilling.get(activity).isActive());

        // Restoring clears the cancel message while the plan and its price stay on screen.
        withText(page, "Restore purchases").performClick();
        idle();
        assertFalse(texts(page).contains("The purchase was cancelled."));
        assertTrue(texts(page).contains("RM 4.90"));

        // Manage opens the store's subscription page for this app's product and package.
        withText(page, "Manage subscription").performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=adfree&package=mobi.ixlarel.my4d",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOwnedSubscriptionShowsPremiumActive() throws Exception {
        PremiumActivity activity = openPremium();
        // premium() marks the subscription as owned after the page is already showing, so the
        // change must reach the open page.
        premium(activity);
        List<String> texts = texts(activity.findViewById(R.id.page_root));
        assertTrue(texts.containsAll(List.of("You're premium", "Premium is active.")));
        // Once premium is active, the subscribe button is gone.
        assertFalse(texts.contains("Subscribe with Google Play"));
    }
}
