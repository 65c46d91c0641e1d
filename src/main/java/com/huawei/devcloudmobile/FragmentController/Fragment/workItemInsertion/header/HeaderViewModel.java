/*
 * Observable holder for the header's subject and description. Each setter notifies data binding so
 * bound views refresh, and the description getter returns the text with its HTML tags removed.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.header;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * Model for header field for work item insertion
 *
 */

public class HeaderViewModel extends BaseObservable {

    private String subject;
    private String description;

    HeaderViewModel(String subject, String description) {
        this.subject = subject;
        this.description = description;
    }

    @Bindable
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;

        notifyPropertyChanged(62);
    }

    /**
     * Description with image and other HTML tags removed.
     */
    @Bindable
    public String getDescription() {
        // Example: "<p>Hi<img src='a.png'/></p>" loses the img tag first, giving "<p>Hi</p>", and
        // then the remaining tags, giving "Hi". A null description throws NullPointerException
        // here.
        String imgTagRegex = "<img [^>]*src=['\"]([^'\"]+)[^>]*>";
        String htmlTagRegex = "<\\/?[^>]*>";
        return description.replaceAll(imgTagRegex, "").replaceAll(htmlTagRegex, "");
    }

    public void setDescription(String description) {
        this.description = description;

        notifyPropertyChanged(19);
    }
}
