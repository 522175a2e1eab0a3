package com.minedex.bbpos.fragment;

/**
 * The main screen's tab "首页".
 */
public class IndexFragment2 extends EntriesFragment {

    @Override
    protected String[] entryNames() {
        return new String[] {};
    }

    @Override
    protected Class<?>[] entryScreens() {
        return new Class<?>[] {};
    }
}
