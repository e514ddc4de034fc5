/*
 * Lets the user pick audio files from the device's list and returns their paths to the caller as
 * the activity result. The selection is held in AudioSelectAdapter. The select-all button either
 * selects every item or clears them all, and its label always offers the action it would do next.
 */
package com.quaviro.privacy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.adapter.AudioSelectAdapter;
import com.quaviro.privacy.model.TipText;
import com.quaviro.privacy.util.MediaHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio picker: lists the device's audio files and returns the chosen paths in "list_result".
 */
public class AddAudioActivity extends BaseActivity {
    private AudioSelectAdapter adapter;
    private Button selectAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);
        selectAllButton = (Button) findViewById(R.id.select_all);
        adapter = new AudioSelectAdapter(this);
        adapter.addItems(MediaHelper.listAudioFiles(this));
        ((ListView) findViewById(R.id.audio_list)).setAdapter(adapter);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any partial selection becomes a full one; only a list that is already fully
                // selected is cleared.
                if (adapter.isAllSelected()) {
                    adapter.clearSelection();
                } else {
                    adapter.selectAll();
                }
                // The selection flags changed inside the adapter, so the list has to redraw.
                adapter.notifyDataSetChanged();
                // The label is set from the adapter's state after the change, not from the branch
                // that was taken.
                updateButtonText(adapter.isAllSelected());
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TipText> selected = adapter.getSelectedItems();
                // With nothing chosen, a toast is shown and the screen stays open without setting
                // a result.
                if (selected.isEmpty()) {
                    Toast.makeText(AddAudioActivity.this, R.string.file_list_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each item holds the audio file's path.
                ArrayList<String> paths = new ArrayList<>();
                for (TipText item : selected) {
                    paths.add(item.path);
                }
                // Only this path sets RESULT_OK. Leaving through onClickBack sets no result, so
                // the caller receives the Activity default, RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("list_result", paths));
                finish();
            }
        });
    }

    /**
     * Called by the adapter after each toggle: the select-all button offers the other state.
     */
    public void updateButtonText(boolean allSelected) {
        selectAllButton.setText(allSelected ? R.string.cancel_all : R.string.select_all);
    }

    public void onClickBack(View view) {
        finish();
    }
}
