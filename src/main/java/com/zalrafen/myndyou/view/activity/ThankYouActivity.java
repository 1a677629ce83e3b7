/*
 * Shows the agreement screen: a sentence with two tappable phrases that open the terms and privacy
 * pages, and a button that asks for location, storage and boot-completed permissions. When
 * PermissionsManager.verify accepts the grant results, the screen creates the app directory,
 * stores the agreement in mPrefs, opens MainActivity and closes itself. Otherwise a dialog offers
 * to ask again or to close the screen.
 */
package com.zalrafen.myndyou.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.legacy.app.ActivityCompat;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.manager.PermissionsManager;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.util.FileUtils;
import com.zalrafen.myndyou.util.ViewUtils;

public class ThankYouActivity extends BaseActivity {
    /**
     * Sent with the permission request, but the result handler decides only from grantResults.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_enter_app).setOnClickListener(v -> verifyPermissions());

        String agreeText = getString(R.string.by_clicking_agree);
        SpannableString spannableString = new SpannableString(agreeText);
        ClickableSpan userAgreementLink = ViewUtils.getLinkText(this, R.color.colorPrimary, this::goToUserAgreement);
        ClickableSpan privacyPolicyLink = ViewUtils.getLinkText(this, R.color.colorPrimary, this::goToPrivacyPolicy);

        // The by_clicking_agree string must contain these exact, case-sensitive phrases, because
        // indexOf returns -1 when a phrase is missing and setSpan then throws.
        int userAgreementStartIndex = agreeText.indexOf("User Agreement");
        int privacyPolicyStartIndex = agreeText.indexOf("Privacy Policy");

        // The span runs from the start index through the phrase length: for example, start 20
        // gives the range 20 to 34 for the 14 characters of "User Agreement".
        spannableString.setSpan(userAgreementLink, userAgreementStartIndex, userAgreementStartIndex + "User Agreement".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicyLink, privacyPolicyStartIndex, privacyPolicyStartIndex + "Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textAgreeHTML = (TextView) findViewById(R.id.text_agree);

        textAgreeHTML.setText(spannableString);
        // ClickableSpan receives taps only with LinkMovementMethod set, and the transparent
        // highlight hides the tint that a tapped span would otherwise show.
        textAgreeHTML.setMovementMethod(LinkMovementMethod.getInstance());
        textAgreeHTML.setHighlightColor(Color.TRANSPARENT);
    }

    private void goToUserAgreement() {
        openUrl("https://www.company.example/terms");
    }

    private void goToPrivacyPolicy() {
        openUrl("https://www.company.example/privacy");
    }

    private void openUrl(String url) {
        // ACTION_VIEW with an https URI lets the system choose an app that handles web links.
        Intent newActivityIntent = new Intent(android.content.Intent.ACTION_VIEW);
        newActivityIntent.setData(Uri.parse(url));
        startActivity(newActivityIntent);
    }

    /**
     * Requests all five permissions in one call, and the answer arrives later in
     * onRequestPermissionsResult. The dialog's Allow button calls this again, so each retry asks
     * for the full list.
     */
    private void verifyPermissions() {
        String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED};

        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The directory is created before the agreement flag is stored, and the flag is stored
        // before the main screen opens.
        if (PermissionsManager.verify(grantResults)) {
            createMyndYouDirectory();
            mPrefs.setUserAgreedTerms(true);
            goToMain();
        } else if (!isFinishing()) new AlertDialog.Builder(this)
            .setMessage(R.string.permissions_message)
            .setTitle(R.string.permissions_title)
            .setNegativeButton(R.string.exit, (dialogInterface, i) -> {
                // Exit closes the screen without storing the agreement, so the flag stays unset.
                dialogInterface.dismiss();
                finish();
            })
            .setPositiveButton(R.string.allow, (dialogInterface, i) -> verifyPermissions())
            .create()
            .show();

        // Runs after either branch, including after goToMain has already called finish.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void createMyndYouDirectory() {
        FileUtils.createDirectoryIfNeed("/MyndYou", true);
    }

    private void goToMain() {
        // Starts MainActivity before resetting the preferences to defaults, then finishes this
        // activity so that Back does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        mPrefs.setDefaults();
        finish();
    }

    @Override protected Presenter getPresenter() {
        // This screen has no presenter, so it gives null to BaseActivity.
        return null;
    }
}
