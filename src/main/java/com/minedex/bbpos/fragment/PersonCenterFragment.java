package com.minedex.bbpos.fragment;

/**
 * The main screen's tab "我的账户".
 */
public class PersonCenterFragment extends EntriesFragment {

    @Override
    protected String[] entryNames() {
        return new String[] {};
    }

    @Override
    protected Class<?>[] entryScreens() {
        return new Class<?>[] {};
    }
}
