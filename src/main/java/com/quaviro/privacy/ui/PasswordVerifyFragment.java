/*
 * Recovery counterpart of PasswordSetFragment: it shows the stored question and compares the typed
 * answer against the stored one. Only on a match does it reveal the real password. A pattern
 * password is shown as digits from EmailActivity.remapDigits, after an extra ordering hint, while
 * a PIN is shown as stored.
 */
package com.quaviro.privacy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.PasswordStore;

/**
 * Asks the security question; the right answer shows the password.
 */
public class PasswordVerifyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_verify, container, false);
        final EditText answerInput = view.findViewById(R.id.answer_input);
        final TextView passwordText = view.findViewById(R.id.password_text);
        ((TextView) view.findViewById(R.id.problem_text)).setText(PasswordStore.getInstance().getPasswordProblem());
        view.findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordStore store = PasswordStore.getInstance();
                // The comparison is exact: case, spaces and trailing whitespace all count. A wrong
                // answer leaves the password text untouched.
                if (!answerInput.getText().toString().equals(store.getPasswordAnswer())) {
                    Toast.makeText(getActivity(), R.string.protect_answer_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A pattern is shown as dot numbers, the same way the recovery mail gives it.
                if (store.isPasswordPattern()) {
                    passwordText.setText(getString(R.string.real_password_hint) + getString(R.string.pattern_order_hint)
                            + EmailActivity.remapDigits(store.getRealPassword()));
                } else {
                    passwordText.setText(getString(R.string.real_password_hint) + store.getRealPassword());
                }
                // The password view is made visible only here, after a correct answer.
                passwordText.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }
}
