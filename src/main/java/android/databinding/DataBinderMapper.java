/*
 * Maps a layout resource id to the binding object for a view that is already inflated, by calling
 * the static bind method of the one binding class paired with that id. The single-view
 * getDataBinder holds the whole mapping in one switch. The array overload maps nothing, and the
 * nested lookup class keeps a table of property names in a static array. No state is shared
 * between calls, so the mapper can be created and used in any order, and a null result means an id
 * has no binding here.
 */
package android.databinding;

import android.view.View;

import com.huawei.devcloudmobile.databinding.FeedbackAttachmentListCellBinding;
import com.huawei.devcloudmobile.databinding.FragmentEditDescriptionBinding;
import com.huawei.devcloudmobile.databinding.FragmentEditTileContentBinding;
import com.huawei.devcloudmobile.databinding.FragmentFeedbackBinding;
import com.huawei.devcloudmobile.databinding.FragmentPipelineBinding;
import com.huawei.devcloudmobile.databinding.FragmentPipelineNewBinding;
import com.huawei.devcloudmobile.databinding.FragmentPipelineRunningBinding;
import com.huawei.devcloudmobile.databinding.HeaderPipelineListBinding;
import com.huawei.devcloudmobile.databinding.HeaderWorkInsertionAttachmentBinding;
import com.huawei.devcloudmobile.databinding.HeaderWorkInsertionTitleBinding;
import com.huawei.devcloudmobile.databinding.ItemEditTitleContentBinding;
import com.huawei.devcloudmobile.databinding.ItemPipelineBinding;
import com.huawei.devcloudmobile.databinding.ItemPipelineNewBinding;
import com.huawei.devcloudmobile.databinding.ItemPipelineRunningBinding;
import com.huawei.devcloudmobile.databinding.ItemPipelineRunningStateBinding;
import com.huawei.devcloudmobile.databinding.ItemWorkInsertionDetailBinding;
import com.huawei.devcloudmobile.databinding.ItemWorkInsertionDetailTagBinding;
import com.huawei.devcloudmobile.databinding.ItemWorkitemInsertionAttachmentBinding;
import com.huawei.devcloudmobile.databinding.PipelineDetailBinding;
import com.huawei.devcloudmobile.databinding.PipelineExecuteParamsBinding;
import com.huawei.devcloudmobile.databinding.PipelineExecuteParamsItemTypeCustomBinding;
import com.huawei.devcloudmobile.databinding.PipelineExecuteParamsItemTypeNormalBinding;
import com.huawei.devcloudmobile.databinding.PipelineParamsDialogBinding;
import com.huawei.devcloudmobile.databinding.PipelineParamsDialogItemBinding;
import com.huawei.devcloudmobile.databinding.PipelineRecordsDialogBinding;
import com.huawei.devcloudmobile.databinding.PipelineRecordsDialogItemBinding;
import com.huawei.devcloudmobile.databinding.PipelineStageItemBinding;
import com.huawei.devcloudmobile.databinding.PipelineTaskItemBinding;
import com.huawei.devcloudmobile.databinding.PropertySelectionDialogBinding;
import com.huawei.devcloudmobile.databinding.PropertySelectionDialogItemBinding;
import com.huawei.devcloudmobile.databinding.RecyclerviewFooterBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailAttachmentBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailAttachmentHeaderBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailAttachmentListCellBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailCommentBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailCommentListCellBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailDetailBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailDetailListCellBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailDetailListCellTagBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailHeaderBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailMainBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailTagItemBinding;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionAttachmentBinding;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionDetailBinding;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionHeaderBinding;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionMainBinding;

/**
 * Package-private and stateless: every answer depends only on the arguments, so one instance can
 * serve any number of lookups.
 */
class DataBinderMapper {
  /**
   * Package-private constant fixed at 19; nothing in this class reads it, so any use lies with
   * other code in the package.
   */
  final static int TARGET_MIN_SDK = 19;

  /**
   * Does no setup, because the class keeps no instance fields.
   */
  public DataBinderMapper() {
  }

  /**
   * Returns the binding for a single root view whose layout is identified by layoutId, and passes
   * bindingComponent unchanged to the chosen bind call. The caller must supply the id the view was
   * inflated from, because the switch trusts the id and never inspects the view. For example, a
   * view from R.layout.pipeline_stage_item passed with that id yields
   * PipelineStageItemBinding.bind(view, bindingComponent).
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Each case returns at once, so there is no fall-through. The ids are compile-time constants
    // of R.layout, which is what lets them appear as case labels. Supporting another layout with a
    // binding means adding a case here along with the matching import.
    switch(layoutId) {
      // In every case the binding class name is the layout name in camel case followed by Binding,
      // e.g. feedback_attachment_list_cell maps to FeedbackAttachmentListCellBinding, which makes
      // a missing or mismatched pairing easy to spot.
      case com.huawei.devcloudmobile.R.layout.feedback_attachment_list_cell:{
        return FeedbackAttachmentListCellBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.fragment_edit_description:{
        return FragmentEditDescriptionBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.fragment_edit_tile_content:{
        return FragmentEditTileContentBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.fragment_feedback:{
        return FragmentFeedbackBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.fragment_pipeline:{
        return FragmentPipelineBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.fragment_pipeline_new:{
        return FragmentPipelineNewBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.fragment_pipeline_running:{
        return FragmentPipelineRunningBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.header_pipeline_list:{
        return HeaderPipelineListBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.header_work_insertion_attachment:{
        return HeaderWorkInsertionAttachmentBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.header_work_insertion_title:{
        return HeaderWorkInsertionTitleBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.item_edit_title_content:{
        return ItemEditTitleContentBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.item_pipeline:{
        return ItemPipelineBinding.bind(view, bindingComponent);
      }
      // item_pipeline_new and item_pipeline are separate layouts with separate binding classes;
      // passing one id with the other's view would pick the wrong class.
      case com.huawei.devcloudmobile.R.layout.item_pipeline_new:{
        return ItemPipelineNewBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.item_pipeline_running:{
        return ItemPipelineRunningBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.item_pipeline_running_state:{
        return ItemPipelineRunningStateBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.item_work_insertion_detail:{
        return ItemWorkInsertionDetailBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.item_work_insertion_detail_tag:{
        return ItemWorkInsertionDetailTagBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.item_workitem_insertion_attachment:{
        return ItemWorkitemInsertionAttachmentBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_detail:{
        return PipelineDetailBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_execute_params:{
        return PipelineExecuteParamsBinding.bind(view, bindingComponent);
      }
      // The custom and normal parameter item layouts get distinct binding classes, so a list
      // showing both kinds must pass the id that matches each row's own layout.
      case com.huawei.devcloudmobile.R.layout.pipeline_execute_params_item_type_custom:{
        return PipelineExecuteParamsItemTypeCustomBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_execute_params_item_type_normal:{
        return PipelineExecuteParamsItemTypeNormalBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_params_dialog:{
        return PipelineParamsDialogBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_params_dialog_item:{
        return PipelineParamsDialogItemBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_records_dialog:{
        return PipelineRecordsDialogBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_records_dialog_item:{
        return PipelineRecordsDialogItemBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_stage_item:{
        return PipelineStageItemBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.pipeline_task_item:{
        return PipelineTaskItemBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.property_selection_dialog:{
        return PropertySelectionDialogBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.property_selection_dialog_item:{
        return PropertySelectionDialogItemBinding.bind(view, bindingComponent);
      }
      // recyclerview_footer is the only footer layout mapped here; a footer inflated from any
      // other layout falls through to the null result below.
      case com.huawei.devcloudmobile.R.layout.recyclerview_footer:{
        return RecyclerviewFooterBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_attachment:{
        return WorkItemDetailAttachmentBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_attachment_header:{
        return WorkItemDetailAttachmentHeaderBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_attachment_list_cell:{
        return WorkItemDetailAttachmentListCellBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_comment:{
        return WorkItemDetailCommentBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_comment_list_cell:{
        return WorkItemDetailCommentListCellBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_detail:{
        return WorkItemDetailDetailBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_detail_list_cell:{
        return WorkItemDetailDetailListCellBinding.bind(view, bindingComponent);
      }
      // The tag cell has its own case, separate from the plain detail list cell above it, even
      // though both names share the same prefix.
      case com.huawei.devcloudmobile.R.layout.work_item_detail_detail_list_cell_tag:{
        return WorkItemDetailDetailListCellTagBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_header:{
        return WorkItemDetailHeaderBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_main:{
        return WorkItemDetailMainBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_detail_tag_item:{
        return WorkItemDetailTagItemBinding.bind(view, bindingComponent);
      }
      // Three distinct attachment layouts exist for insertion screens: this one,
      // header_work_insertion_attachment and item_workitem_insertion_attachment. Each maps to its
      // own binding class.
      case com.huawei.devcloudmobile.R.layout.work_item_insertion_attachment:{
        return WorkItemInsertionAttachmentBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_insertion_detail:{
        return WorkItemInsertionDetailBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_insertion_header:{
        return WorkItemInsertionHeaderBinding.bind(view, bindingComponent);
      }
      case com.huawei.devcloudmobile.R.layout.work_item_insertion_main:{
        return WorkItemInsertionMainBinding.bind(view, bindingComponent);
      }
    }
    // Reached for any id without a case, including zero or a layout that has no binding class.
    // Callers have to treat null as "no binding" rather than relying on an exception.
    return null;
  }

  /**
   * Overload for a layout whose content spans several root views. It returns null for every id and
   * every array, so this overload yields no binding for any layout.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Private to the mapper and holding only static data, so its array is shared across all
   * instances.
   */
  private static class InnerBrLookup {
    /**
     * Property names held by position, with "_all" at index 0. Numbered variants such as "execute"
     * and "execute2" or "status" and "status2" are distinct entries. Inserting or removing a name
     * shifts the index of every later one.
     */
    static String[] sKeys = {
      "_all",
      "EditTitleContentModel",
      "OnClick",
      "abbreviation",
      "attachmentItemViewModule",
      "author",
      "authorName",
      "bgColor",
      "bottomLine",
      "bottomLineColorGreen",
      "buildId",
      "checked",
      "color",
      "commentItemViewModule",
      "content",
      "createdTime",
      "creator",
      "date",
      "deleteShown",
      "description",
      "detailItemViewModule",
      "dialogItemViewModel",
      "displayName",
      "execute",
      "execute2",
      "executor",
      "fileName",
      "first",
      "hasData",
      "headerViewModel",
      "hideBottomLine",
      "identifier",
      "isExecuting",
      "last",
      "line",
      "marginStart",
      "name",
      "paramItemViewModel",
      "paramItemViewModule",
      "paramName",
      "paramValue",
      "pipelineInfoItemViewModel",
      "pipelineItemViewModel",
      "pipelineStageName",
      "pipelineTaskName",
      "presenter",
      "progress",
      "project",
      "recordItemViewModel",
      "serviceVersion",
      "showAddChild",
      "showBottomLine",
      "showLog",
      "showNum",
      "showStatus",
      "src",
      "stageItemViewModule",
      "status",
      "status2",
      "statusName",
      "stickyButtonShown",
      "stickySrc",
      "subject",
      "tagItemViewModule",
      "taskItemViewModule",
      "taskNum",
      "textColor",
      "topLine",
      "typeSrc",
      "unExecuted",
      "value",
      "watched"};
  }
}
