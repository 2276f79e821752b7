/*
 * onCreateView builds the screen: it wires the sign-in button, shows the account state and adds
 * one button for each ready product in BillingHandler's product map. A product button writes its
 * SKU to LVATabUtilities.productBeingPurchased and then starts the Google Play flow. Sign-in posts
 * a JSON body to the app's base URL with appId as a query parameter. On success it saves the
 * response fields to local storage, refreshes the main activity and sends the lock and browse
 * broadcasts. On failure it shows only a message.
 */
package com.brideno.core.purchase_screen;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.billing.BillingHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in and purchase options screen: a signed-out customer signs in with email and password
 * (api2_sign_in.php), and every product ready for sale is offered through Google Play.
 */
public class OptionPurchaseFragment extends Fragment {

    /**
     * Set in onCreateView and read by showAccount, including from the sign-in callback.
     */
    private View signInForm;
    private TextView message;

    public static OptionPurchaseFragment newInstance() {
        return new OptionPurchaseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option_purchase, container, false);
        signInForm = view.findViewById(R.id.purchase_sign_in_form);
        message = view.findViewById(R.id.purchase_message);
        final EditText email = view.findViewById(R.id.purchase_email);
        final EditText password = view.findViewById(R.id.purchase_password);
        view.findViewById(R.id.purchase_sign_in).setOnClickListener(v ->
                signIn(email.getText().toString().trim(), password.getText().toString()));
        // Must run after signInForm and message are found, because showAccount uses both.
        showAccount();

        LinearLayout products = view.findViewById(R.id.purchase_products);
        // Buttons appear in the iteration order of the map's values.
        for (final Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            // Products that are not ready for sale get no button.
            if (!product.isReadyForSale()) {
                continue;
            }
            // Built in code with the inflater's context and appended to purchase_products.
            Button button = new Button(inflater.getContext());
            button.setText(getString(R.string.purchase_product_label, product.getDisplayName(), product.getPriceUSD()));
            button.setOnClickListener(v -> {
                // The SKU is written before launchPurchaseFlow starts.
                LVATabUtilities.productBeingPurchased = product.getSku();
                BillingHandler.getInstance().launchPurchaseFlow(product.getSku());
            });
            products.addView(button);
        }
        return view;
    }

    private void showAccount() {
        boolean signedIn = Utilities.userIsSignedIn();
        signInForm.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        message.setText(signedIn ? getString(R.string.purchase_signed_in_as, Utilities.getCustomerEmail()) : "");
    }

    private void signIn(final String email, final String password) {
        // requireContext throws when the fragment is detached. The application context stays
        // usable in the response callback even after the fragment goes away.
        final Context context = requireContext().getApplicationContext();
        JSONObject body = new JSONObject();
        try {
            // DeviceId is the device's Settings.Secure.ANDROID_ID.
            body.put("Email", email).put("Password", password)
                    .put("DeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            // These string keys and values give no JSONException in practice, so it is rethrown
            // unchecked rather than handled.
            throw new IllegalStateException(e);
        }
        // Example: appId "42" gives appBaseURL + "api2_sign_in.php?appId=42", with the value
        // URL-encoded by appendQueryParameter.
        String url = Uri.parse(IntegrationVidApp.appBaseURL + "api2_sign_in.php").buildUpon()
                .appendQueryParameter("appId", LVATabUtilities.getAppId()).build().toString();
        LVATabUtilities.volleyRequestQueue.add(new JsonObjectRequest(Request.Method.POST, url, body, response -> {
            // optString falls back to the typed email when the response has no Email. Each other
            // field defaults to "".
            Utilities.saveCustomerEmail(response.optString("Email", email));
            Utilities.saveExternalCustomerID(response.optString("ExternalCustomerId"));
            SharedPreferences.saveAccessToken(response.optString("AccessToken"));
            SharedPreferences.saveUserName(context, response.optString("UserName"));
            SharedPreferences.saveUserAvatar(context, response.optString("Avatar"));
            SharedPreferences.storePassword(context, password);

            // These app-wide refreshes run even when the fragment is gone, and they rely on
            // LVATabUtilities.mainActivity being set.
            LVATabUtilities.mainActivity.setupSignInAndSignOutButton();
            LVATabUtilities.mainActivity.showSubscriptionBtn();
            LVATabUtilities.mainActivity.getIntegrationVidApp().getExternalPurchases();
            Utilities.sendActionLockVideos();
            Utilities.sendActionRefreshBrowse();
            // The reply can arrive after the fragment is detached, and showAccount calls
            // getString, which needs an attached fragment.
            if (isAdded()) {
                showAccount();
            }
        }, error -> {
            // The same guard applies here. The error's details are not shown, only a fixed
            // message.
            if (isAdded()) {
                message.setText(R.string.purchase_sign_in_failed);
            }
        }));
    }
}
