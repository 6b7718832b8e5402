/*
 * Builds the about screen on top of the shared info page: it swaps the page's body for an inflated
 * about layout, fills in the app version, and wires the feedback, store and share buttons to
 * external intents. A privacy-options button is added in code, and its visibility follows the
 * consent state, which the activity observes only between onStart and onStop.
 */
package mobi.ixlarel.my4d;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

public class AboutActivity extends InfoActivity implements AdConsent.Observer {

  private MaterialButton privacyOptions;

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    setup(R.string.about_us);
    LinearLayout root = findViewById(R.id.page_root);
    // The old body is the parent of content, and its position is remembered so the about page
    // takes the same slot in page_root.
    View old = (View) content.getParent();
    int index = root.indexOfChild(old);
    root.removeView(old);
    View page = getLayoutInflater().inflate(R.layout.fragment_about_us, root, false);
    // Height 0 with weight 1 lets the page take whatever space the root's other children leave.
    root.addView(page, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    // content now points at the scroll view's first child, so the privacy button below and any
    // later additions land inside the about page.
    content = (LinearLayout) ((NestedScrollView) page).getChildAt(0);
    // Stays empty if the package lookup fails, so the version line still shows, just without a
    // number.
    String version = "";
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    ((TextView) page.findViewById(R.id.about_version)).setText(
        getString(R.string.about_version, version));
    page.findViewById(R.id.about_feedback_button).setOnClickListener(view -> openFeedback());
    page.findViewById(R.id.about_play_store_button).setOnClickListener(view -> openPlayStore());
    page.findViewById(R.id.about_share_app_button).setOnClickListener(view -> shareApp());
    // Its visibility is set in adsChanged, which runs as soon as onStart registers the observer.
    privacyOptions = new MaterialButton(this);
    privacyOptions.setText(R.string.privacy_options);
    privacyOptions.setOnClickListener(view -> AdConsent.get(this).showPrivacyOptions(this));
    content.addView(privacyOptions);
  }

  private String playStoreUrl() {
    return "https://play.google.com/store/apps/details?id=" + getPackageName();
  }

  private void openFeedback() {
    Intent email = new Intent(Intent.ACTION_SENDTO)
        .setData(Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@lottery-app.example"})
        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_feedback_subject));
    openExternal(Intent.createChooser(email, getString(R.string.about_email_chooser_title)));
  }

  private void openPlayStore() {
    // Tries the store app's market scheme first; when no app handles it, falls back to the web
    // page built by playStoreUrl.
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    } catch (ActivityNotFoundException e) {
      openExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl())));
    }
  }

  private void shareApp() {
    Intent share = new Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        .putExtra(Intent.EXTRA_TEXT, getString(R.string.about_share_app_message, playStoreUrl()));
    openExternal(Intent.createChooser(share, getString(R.string.about_share_app_chooser_title)));
  }

  private void openExternal(Intent intent) {
    // Shows a short toast instead of crashing when no app can take the intent.
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.about_no_handler, Toast.LENGTH_SHORT).show();
    }
  }

  @Override protected void onStart() {
    super.onStart();
    AdConsent.get(this).observe(this);
  }

  @Override protected void onStop() {
    AdConsent.get(this).remove(this);
    super.onStop();
  }

  @Override public void adsChanged() {
    privacyOptions.setVisibility(AdConsent.get(this).privacyOptionsRequired() ? View.VISIBLE : View.GONE);
  }
}
