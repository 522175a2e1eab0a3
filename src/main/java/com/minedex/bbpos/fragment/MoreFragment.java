package com.minedex.bbpos.fragment;

/**
 * The main screen's tab "更多".
 */
public class MoreFragment extends EntriesFragment {

    @Override
    protected String[] entryNames() {
        return new String[] {};
    }

    @Override
    protected Class<?>[] entryScreens() {
        return new Class<?>[] {};
    }
}
