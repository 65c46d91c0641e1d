/*
 * Declares StatusDef, a source-only annotation that marks the int fields and methods holding
 * pipeline status values.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PipelineStatusType {
    @Retention(RetentionPolicy.SOURCE)
    @interface StatusDef {
    }
}
