/*
 * Describes a fragment to create by its class's full and simple names, plus an optional argument
 * Bundle. BaseFragment.pushFragment hands one to FragmentManagement.startFragment.
 */
package com.huawei.devcloudmobile.FragmentController;

import android.os.Bundle;

import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;

/**
 * 描述fragment的创建逻辑
 */
public class FragmentRegister implements Cloneable {
    private String className;
    private Bundle arguments;
    private String simpleName;

    private FragmentRegister(FragmentRegister other) {
        this.className = other.className;
        this.simpleName = other.simpleName;
        if (other.arguments != null) {
            this.arguments = new Bundle(other.arguments);
        }
    }

    /**
     * super.clone() runs only for its Cloneable check, and its result is discarded. The copy comes
     * from the private constructor, which gives the clone its own Bundle, so later changes to one
     * object's arguments do not reach the other.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        super.clone();
        return new FragmentRegister(this);
    }

    public FragmentRegister(Class<? extends FragmentInterface> clazz) {
        this.className = clazz.getName();
        this.simpleName = clazz.getSimpleName();
    }

    public String getClassName() {
        return className;
    }

    public String getSimpleName() {
        return this.simpleName;
    }

}
