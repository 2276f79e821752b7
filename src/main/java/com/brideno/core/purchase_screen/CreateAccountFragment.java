/*
 * Inflates the email form. On save it checks the trimmed input against Android's email pattern and
 * shows an error line when the check fails. When it passes, it stores the email through Utilities
 * and pops the parent fragment manager's back stack.
 */
package com.brideno.core.purchase_screen;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brideno.core.R;
import com.brideno.core.Utilities;

/**
 * Asks for the customer's email after a Google Play purchase made without one, so the purchase can
 * be kept under it.
 */
public class CreateAccountFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        final EditText email = view.findViewById(R.id.create_account_email);
        view.findViewById(R.id.create_account_save).setOnClickListener(v -> {
            // Trimming keeps pasted leading or trailing spaces from failing the match.
            String text = email.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                ((TextView) view.findViewById(R.id.create_account_message)).setText(R.string.create_account_invalid_email);
                // The form stays open so the customer can correct the address.
                return;
            }
            Utilities.saveCustomerEmail(text);
            // Runs only after the email is saved, so the screen closes only once a valid address
            // is stored.
            getParentFragmentManager().popBackStack();
        });
        return view;
    }
}
