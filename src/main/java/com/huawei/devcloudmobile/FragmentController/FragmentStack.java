/*
 * Ordered list of fragments kept in insertion order. It supports lookups by instance (through
 * equals) or by class (through simple name), and exposes a read-only view to callers.
 */
package com.huawei.devcloudmobile.FragmentController;

import android.text.TextUtils;

import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FragmentStack {

    private ArrayList<FragmentInterface> fragments = new ArrayList<>();

    public void addFragment(FragmentInterface fragment) {
        fragments.add(fragment);
    }

    public void removeFragment(FragmentInterface fragment) {
        // A fragment that is absent gives index -1, and remove(-1) then throws an
        // IndexOutOfBoundsException.
        int index = fragments.indexOf(fragment);
        fragments.remove(index);
    }

    public int size() {
        return fragments.size();
    }

    public int indexOfFragment(FragmentInterface fragment) {
        return fragments.indexOf(fragment);
    }

    public int indexOfClass(Class<? extends FragmentInterface> fragmentClass) {
        int fragmentIndex = -1;
        try {
            // Creates a throwaway instance only to read its simple name, so the class needs an
            // accessible no-argument constructor. If construction fails, the error is logged and
            // -1 is returned.
            String fragmentName = fragmentClass.newInstance().getClass().getSimpleName();
            for (int i = 0; i < fragments.size(); i++) {
                // The last match wins, so for [A, B, A] the result is 2. Only simple names are
                // compared, so classes with the same name in different packages count as equal.
                fragmentIndex = TextUtils.equals(fragmentName, fragments.get(i).getClass().getSimpleName()) ? i : fragmentIndex;
            }
        } catch (InstantiationException e) {
            DevCloudLog.error("Records", e.getMessage());
        } catch (IllegalAccessException error) {
            DevCloudLog.error("Records", error.getMessage());
        }
        return fragmentIndex;
    }

    public boolean containsFragment(FragmentInterface fragment) {
        return fragments.contains(fragment);
    }

    public List<FragmentInterface> getFragments() {
        // The wrapper reads through to the live list, so later adds and removes show up in it, and
        // any attempt to modify it throws UnsupportedOperationException.
        return Collections.unmodifiableList(fragments);
    }
}
