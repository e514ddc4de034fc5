/*
 * Form for the password-recovery question and answer. It prefills the question already stored and
 * requires both fields to be non-empty on save. It then writes both values to PasswordStore,
 * persists them with save, and closes the host activity. The answer field always starts blank, so
 * every save needs the answer typed again.
 */
package com.quaviro.privacy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaviro.privacy.R;
import com.quaviro.privacy.util.PasswordStore;

/**
 * Sets the security question and its answer, used later to recover the password.
 */
public class PasswordSetFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_set, container, false);
        final EditText problemInput = view.findViewById(R.id.problem_input);
        final EditText answerInput = view.findViewById(R.id.answer_input);
        // Only the question is prefilled; the stored answer is never put on screen here.
        problemInput.setText(PasswordStore.getInstance().getPasswordProblem());
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String problem = problemInput.getText().toString();
                String answer = answerInput.getText().toString();
                // If either field is empty, the stored question and answer stay unchanged.
                if (TextUtils.isEmpty(problem) || TextUtils.isEmpty(answer)) {
                    Toast.makeText(getActivity(), R.string.protect_input_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                PasswordStore store = PasswordStore.getInstance();
                // Both setters run before the single save, so the question and answer are
                // persisted together.
                store.setPasswordProblem(problem);
                store.setPasswordAnswer(answer);
                store.save();
                Toast.makeText(getActivity(), R.string.protect_saved, Toast.LENGTH_SHORT).show();
                // Finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        return view;
    }
}
