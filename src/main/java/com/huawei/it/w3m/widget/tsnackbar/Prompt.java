package com.huawei.it.w3m.widget.tsnackbar;

/**
 * Kind of a prompt (toast or snackbar): plain information, success, warning or error.
 */
public enum Prompt {
    NORMAL,
    SUCCESS,
    WARNING,
    ERROR
}
