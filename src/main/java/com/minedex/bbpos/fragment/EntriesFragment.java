package com.minedex.bbpos.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.BaseFragment;
import com.minedex.bbpos.R;

/**
 * A tab of the main screen: a plain list of entries, each opening its screen.
 */
public abstract class EntriesFragment extends BaseFragment {

    /** The entries' names, in the order of entryScreens(). */
    protected abstract String[] entryNames();

    protected abstract Class<?>[] entryScreens();

    /** The intent that opens entry n. */
    protected Intent entryIntent(int position) {
        return new Intent(getActivity(), entryScreens()[position]);
    }

    @Override
    public int InitLayout() {
        return R.layout.fragment_entries;
    }

    @Override
    public void InitView(View view) {
        ListView list = (ListView) view.findViewById(R.id.lv_entries);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, entryNames()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startActivity(entryIntent(position));
            }
        });
    }

    @Override
    public void InitListener() {
    }

    @Override
    public void InitProcess() {
    }
}
