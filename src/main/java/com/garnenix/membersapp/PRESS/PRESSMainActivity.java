/*
 * Landing screen with a three-entry list built by PRESSMainAdapter. The option number that the
 * adapter passes back decides whether results, learning tips or the modules list opens next.
 */
package com.garnenix.membersapp.PRESS;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMActivity;

public class PRESSMainActivity extends MMMActivity
{

    /**
     * The adapter receives this callback and calls it with the tapped row's option number.
     */
    public interface PRESSMainActivityOnClick
    {
        void onEntryClick(int option );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_press_main );
        addFirebaseAnalitycsEvent("press_landing_page");

        // Uses the same layout and list id as PRESSLearningTipsActivity.
        RecyclerView recyclerView = findViewById(R.id.rv_questionnaries);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Puts a divider between the rows
        DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(new PRESSMainAdapter(this, new PRESSMainActivityOnClick() {
            @Override
            public void onEntryClick ( int option )
            {
                // Option 1 opens results and option 2 opens learning tips.
                switch ( option )
                {
                    case 1:
                        startActivity( new Intent( PRESSMainActivity.this, PRESSResultsActivity.class) );
                        break;
                    case 2:
                        startActivity( new Intent( PRESSMainActivity.this, PRESSLearningTipsActivity.class) );
                        break;
                    // Any other value, including 0 or an unknown number, opens the modules list.
                    default:
                        startActivity( new Intent( PRESSMainActivity.this, PRESSModulesActivity.class) );
                        break;
                }
            }
        }));
    }
}
