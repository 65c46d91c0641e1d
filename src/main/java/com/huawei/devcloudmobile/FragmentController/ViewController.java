/*
 * Lazily created, process-wide facade that forwards UI requests (loading indicator, alerts,
 * dialogs, layout reset and state queries) to the FragmentManagement given to
 * setFragmentManagement. Until that is set, or after null is set, every method does nothing and
 * each query returns false. Each method maps to exactly one management call, described where the
 * mapping is not one to one by name.
 */
package com.huawei.devcloudmobile.FragmentController;

import android.content.DialogInterface;

public class ViewController {

    private static ViewController instance = null;

    private FragmentManagement fragmentManagement;

    private ViewController() {
    }

    public static ViewController getInstance() {
        if (instance == null) {
            instance = new ViewController();
        }
        return instance;
    }

    /**
     * Replaces any earlier management, and the singleton keeps this reference for as long as it
     * lives.
     */
    public void setFragmentManagement(FragmentManagement fragmentManagement) {
        this.fragmentManagement = fragmentManagement;
    }

    /**
     * show the loading view
     */
    public void showLoading() {
        if (fragmentManagement != null) {
            fragmentManagement.showLoadingContainer();
        }
    }

    /**
     * hide the loading view
     */
    public void hideLoading() {
        if (fragmentManagement != null) {
            fragmentManagement.hideLoadingContainer();
        }
    }

    /**
     * show the message alert view
     *
     * @param message error message
     */
    public void showMessage(String message) {
        if (fragmentManagement != null) {
            fragmentManagement.showAlert(message);
        }
    }

    /**
     * Forwards to showRequestError on the management.
     */
    public void showTitleBar() {
        if (fragmentManagement != null) {
            fragmentManagement.showRequestError();
        }
    }

    public void hideTitleBar() {
        if (fragmentManagement != null) {
            // Forwards to showNetworkError on the management.
            fragmentManagement.showNetworkError();
        }
    }

    /**
     * @param title           alert title
     * @param message         alert content
     * @param positiveName    positive button name
     * @param clickListener   positive button clickListener
     * @param cancelListener  negative button clickListener
     */
    public void showConfirmDialog(CharSequence title, CharSequence message,
                                  CharSequence positiveName,
                                  DialogInterface.OnClickListener clickListener,
                                  DialogInterface.OnClickListener cancelListener) {
        if (fragmentManagement != null) {
            fragmentManagement.showTwoButtonDialog(title, message, positiveName, clickListener, cancelListener);
        }
    }

    /**
     * @param title           alert title
     * @param message         alert content
     * @param utilText        positive button name
     * @param clickListener   positive button clickListener
     * @param cancelListener  negative button clickListener
     */
    public void showAlertDialog(CharSequence title, CharSequence message,
                                CharSequence utilText,
                                DialogInterface.OnClickListener clickListener,
                                DialogInterface.OnClickListener cancelListener) {
        if (fragmentManagement != null) {
            // Forwards to the management's non-cancelable dialog with the same arguments.
            fragmentManagement.showNonCancelableDialog(title, message, utilText, clickListener, cancelListener);
        }
    }

    public void bindDismissAction() {
        if (fragmentManagement != null) {
            // Shows the token-expired dialog. Its click handler closes the dialog and then goes
            // through dismissDialog.
            fragmentManagement.showTokenExpired(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    dialog.dismiss();
                    // The management is checked again at click time, so logout is skipped if it
                    // has been cleared in the meantime.
                    ViewController.this.dismissDialog();
                }
            });

        }
    }

    public void dismissDialog() {
        if (fragmentManagement != null) {
            // Forwards to logout on the management.
            fragmentManagement.logout();
        }
    }

    /**
     * refresh page
     */
    public void refreshPage() {
        if (fragmentManagement != null) {
            // Forwards to resetLayout on the management.
            fragmentManagement.resetLayout();
        }
    }

    public boolean isInitialized() {
        boolean isListPage = false;
        if (fragmentManagement != null) {
            // Reports the management's list-page state.
            isListPage = fragmentManagement.isListPage();
        }

        return isListPage;
    }

    public boolean isVisible() {
        boolean isShown = false;
        if(fragmentManagement != null) {
            // Reports whether the management's loading view is shown.
            isShown = fragmentManagement.isLoadingShown();
        }

        return isShown;
    }

}
