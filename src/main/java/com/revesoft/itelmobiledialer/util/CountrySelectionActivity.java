/*
 * Shows every country of CountryInfo as "Name (+code)" in a plain list and returns the tapped
 * row's dial code to the caller.
 */
package com.revesoft.itelmobiledialer.util;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The list of countries; a pick returns its dial code as extra "CountryCode". */
public class CountrySelectionActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are built in CountryInfo's order, so a list position is also the index into
        // dialCodes.
        String[] rows = new String[CountryInfo.countryNames.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = CountryInfo.countryNames[i] + " (+" + CountryInfo.dialCodes[i] + ")";
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The extra holds the code without "+", for example "44". Leaving with back sets no result
        // here.
        setResult(RESULT_OK, new Intent().putExtra("CountryCode", CountryInfo.dialCodes[position]));
        finish();
    }
}
