/*
 * Shows a list of phone numbers passed in the intent and returns the one the user taps, together
 * with the intent's "Action" string, as the activity result.
 */
package com.revesoft.itelmobiledialer.dialogues;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Action PickFromMultipleContactsForMultipleLineNumbers: lists "PhoneList" of the "ListOfNumbers"
 * bundle; a pick returns "Return Action" (the action) and "NumberPicked".
 */
public class ConfirmDialogue extends ListActivity {
    private ArrayList<String> numbers;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("ListOfNumbers");
        numbers = bundle == null ? null : (ArrayList<String>) bundle.getSerializable("PhoneList");
        // A missing bundle or list shows an empty list instead of failing.
        if (numbers == null) numbers = new ArrayList<String>();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped position indexes the same list the adapter shows, so it matches the row.
        setResult(RESULT_OK, new Intent().putExtra("Return Action", getIntent().getStringExtra("Action"))
                .putExtra("NumberPicked", numbers.get(position)));
        finish();
    }
}
