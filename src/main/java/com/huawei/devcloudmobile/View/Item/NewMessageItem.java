/*
 * Renders one notification message in a list row from a JSON object held by the list item. The
 * constructor inflates the row layout once and caches its child views in a ViewHolder. bindView
 * reads the JSON, strips markup from the content, and maps operationCode to a type index. That
 * index chooses the icon, colour strip, title source and which optional views are shown. Clicks on
 * the whole row go to the inherited execute. MessageItemHttpCallBack handles a mark-as-read reply
 * by writing isRead back into the same JSON object that bindView stored in messageJson.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.Entity.MessageTitleParams;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its own inflated row, so bindView can run many times on the same views and
 * must reset anything a previous message type changed.
 */
public class NewMessageItem extends ItemHandler{

    /**
     * Filled once in the constructor; getView returns its rootView, so the same View object is
     * handed out on every call.
     */
    private final ViewHolder viewHolder;
    /**
     * The JSON object last bound, kept so MessageItemHttpCallBack can change its isRead flag in
     * place.
     */
    private JSONObject messageJson;
    /**
     * Used only to resolve colour resources in bindView.
     */
    private Context context;

    /**
     * The layout is inflated with no parent; the list attaches the root view it gets from getView.
     */
    public NewMessageItem(Context context, ListItem item) {
        super(item);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolder = new ViewHolder();

        //获取控件
        viewHolder.rootView =layoutInflater.inflate(R.layout.item_message, null);
        viewHolder.senderText = viewHolder.rootView.findViewById(R.id.tv_sender);
        viewHolder.messageTypeText = viewHolder.rootView.findViewById(R.id.tv_message_type);
        viewHolder.toAddrsText = viewHolder.rootView.findViewById(R.id.tv_toaddrs);
        viewHolder.pipelineExecuteText = viewHolder.rootView.findViewById(R.id.tv_pipeline_execute);
        viewHolder.contentText = viewHolder.rootView.findViewById(R.id.tv_content);
        viewHolder.projectTitleText = viewHolder.rootView.findViewById(R.id.tv_project_title);
        viewHolder.projectTimeText = viewHolder.rootView.findViewById(R.id.tv_project_time);
        viewHolder.issueTitleText = viewHolder.rootView.findViewById(R.id.tv_issue_title);
        viewHolder.messageImage = viewHolder.rootView.findViewById(R.id.iv_message_img);
        viewHolder.messagePointImage = viewHolder.rootView.findViewById(R.id.iv_message_point);
        viewHolder.messageLineImage = viewHolder.rootView.findViewById(R.id.iv_message_line);
        viewHolder.issueLineImage = viewHolder.rootView.findViewById(R.id.iv_issue_line);

        viewHolder.wholeLayout = viewHolder.rootView.findViewById(R.id.ll_whole);
        // clickListener is a field initialiser, which Java runs before this constructor body, so
        // it is already non-null when registered here.
        viewHolder.wholeLayout.setOnClickListener(clickListener);

    }

    /**
     * 根据对应的值,转换成不同的角色信息
     */
    private String getRoleName(String role) {
        // Codes not listed fall to default and return the empty string, so a caller that appends a
        // colon shows only the colon.
        String roleName = "";
        switch (role) {
            case "-1" :
                roleName = "项目创建者";
                break;
            case "3" :
                roleName = "项目经理";
                break;
            case "4" :
                roleName = "开发人员";
                break;
            case "5" :
                roleName = "测试经理";
                break;
            case "6" :
                roleName = "测试人员";
                break;
            case "7" :
                roleName = "浏览者";
                break;
            default:
                break;
        }
        return roleName;
    }

    /**
     * 根据对应的Code,转换成不同的描述信息
     */
    private String getOperationDesc(String code) {
        // Codes 2000 and 2001 share one text; bindView shows the outcome separately in
        // pipelineExecuteText. Unlisted codes return the empty string.
        String desc = "";
        switch (code) {
            case "1000":
                desc = "新增了工作项";
                break;
            case "1001":
                desc = "修改了工作项";
                break;
            case "1002":
                desc = "评论";
                break;
            case "1003":
                desc = "将您添加到项目";
                break;
            case "1004":
                desc = "将您移出项目";
                break;
            case "1005":
                desc = "将您在项目中的角色更改为";
                break;
            case "1006":
                desc = "邀请您加入项目";
                break;
            case "1007":
                desc = "主动加入项目";
                break;
            case "1008":
                desc = "待审核加入项目";
                break;
            case "1009":
                desc = "同意您加入项目";
                break;
            case "1010":
                desc = "拒绝您加入项目";
                break;
            case "1011":
                desc = "退出项目";
                break;
            case "1012":
                desc = "将项目移交给您";
                break;
            case "1013":
                desc = "删除工作项";
                break;
            case "1014":
                desc = "评论@";
                break;
            case "2000":
            case "2001":
                desc = "执行了流水线, 执行结果为";
                break;
            case "2002":
                desc = "更新了流水线配置";
                break;
            case "2003":
                desc = "删除了流水线";
                break;
            case "2004":
                desc ="请您审核:";
                break;
            default:
                break;
        }
        return desc;
    }

    @Override
    public View getView() {
        // Always the view inflated in the constructor; binding changes that view rather than
        // creating a new one.
        return viewHolder.rootView;
    }

    /**
     * Reads the keys messageTitleParams, messageContent, isRead, operationCode and createTime from
     * the item's data, which must be a JSONObject, or the cast throws ClassCastException, which
     * the handler below does not catch.
     */
    @Override
    public void bindView(ViewGroup viewGroup, ListItemAdapter.ItemLayoutParams layoutParams) {

        try {
            JSONObject messageDetailJson = (JSONObject) getItem().getData();
            // Stored before any getString call, so the callback can still reach the object even if
            // a later key is missing.
            messageJson = messageDetailJson;

            //获取标题拼装参数
            MessageTitleParams messageTitleParams = new Gson().fromJson(messageDetailJson.getString("messageTitleParams"), MessageTitleParams.class);

            //去除所有的标签
            String noImgContentStr = messageDetailJson.getString("messageContent").replaceAll("<img [^>]*src=['\"]([^'\"]+)[^>]*>", "");
            // Tags must be gone before Html.fromHtml, which is then used only to decode entities.
            // Example: "<p>Hi<img src='a.png'>&nbsp;there</p>" becomes "<p>Hi&nbsp;there</p>",
            // then "Hi&nbsp;there", then "Hi there".
            String noHTMLString = noImgContentStr.replaceAll("<\\/?[^>]*>", "");
            //去掉&nbsp的转义字符
            String contentStr = Html.fromHtml(noHTMLString).toString();
            viewHolder.contentText.setText(contentStr);

            // TextUtils.isEmpty treats null and the empty string alike, so either one falls back
            // to the upper-case sender field.
            if (!TextUtils.isEmpty(messageTitleParams.getSender())) {
                viewHolder.senderText.setText(messageTitleParams.getSender());
            } else {
                viewHolder.senderText.setText(messageTitleParams.getSenderUppercase());
            }

            // The unread dot shows only for the string "0". getString turns a boolean into "true"
            // or "false", so once the callback stores true, the next bind hides the dot.
            if (TextUtils.equals("0",messageDetailJson.getString("isRead"))) {
                viewHolder.messagePointImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.messagePointImage.setVisibility(View.GONE);
            }

            //根据不同类型,设置不同的变量
            int type;
            // Maps each operation code to an index 0 to 19 in the order listed, for example "1005"
            // to 5 and "2000" to 15. Any other code becomes -1, which matches no branch below, so
            // the row keeps the texts, icons and visibilities from its previous bind.
            switch (messageDetailJson.getString("operationCode")) {
                case "1000":
                    type = 0;
                    break;
                case "1001":
                    type = 1;
                    break;
                case "1002":
                    type = 2;
                    break;
                case "1003":
                    type = 3;
                    break;
                case "1004":
                    type = 4;
                    break;
                case "1005":
                    type = 5;
                    break;
                case "1006":
                    type = 6;
                    break;
                case "1007":
                    type = 7;
                    break;
                case "1008":
                    type = 8;
                    break;
                case "1009":
                    type = 9;
                    break;
                case "1010":
                    type = 10;
                    break;
                case "1011":
                    type = 11;
                    break;
                case "1012":
                    type = 12;
                    break;
                case "1013":
                    type = 13;
                    break;
                case "1014":
                    type = 14;
                    break;
                case "2000":
                    type = 15;
                    break;
                case "2001":
                    type = 16;
                    break;
                case "2002":
                    type = 17;
                    break;
                case "2003":
                    type = 18;
                    break;
                case "2004":
                    type = 19;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Each branch sets the icon, colour strip, title, time, action text and the visibility
            // of the issue and pipeline views, so a reused row shows nothing left over from
            // another message type.
            switch (type) {
                case 1: //修改工作项
                case 0: //新增工作项
                case 13: //删除工作项
                    // Work-item messages show only the project title; the issue line, issue title
                    // and pipeline badge are hidden.
                    viewHolder.projectTitleText.setText(messageTitleParams.getProject().getTitle());
                    viewHolder.messageImage.setImageResource(R.mipmap.message_workitem_project);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_add_project_line));
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.issueLineImage.setVisibility(View.GONE);
                    viewHolder.issueTitleText.setVisibility(View.GONE);
                    viewHolder.pipelineExecuteText.setVisibility(View.GONE);
                    // The action text ends in a colon and toAddrsText is cleared, since no role is
                    // shown for this type.
                    viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")) + ":");
                    viewHolder.toAddrsText.setText("");
                    break;
                case 2: //评论
                    // Comment messages add the issue title row, so the parsed params must contain
                    // an issue as well as a project.
                    viewHolder.projectTitleText.setText(messageTitleParams.getProject().getTitle());
                    viewHolder.messageImage.setImageResource(R.mipmap.message_comment);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_comment));
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.issueLineImage.setVisibility(View.VISIBLE);
                    viewHolder.issueTitleText.setVisibility(View.VISIBLE);
                    viewHolder.pipelineExecuteText.setVisibility(View.GONE);

                    viewHolder.issueTitleText.setText(messageTitleParams.getIssue().getTitle());
                    viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")) + ":");
                    viewHolder.toAddrsText.setText("");

                    // Which icon goes with an issue type depends on the project type: "normal"
                    // projects know types 1 to 3, others know 2, 3, 5, 6 and 7. An unmatched type
                    // sets no drawable, so the previous icon stays.
                    if (TextUtils.equals("normal", messageTitleParams.getProject().getType())) {
                        switch (messageTitleParams.getIssue().getType()) {
                            case 3:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_bug_tag,0,0,0);
                                break;
                            case 2:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_task_tag,0,0,0);
                                break;
                            case 1:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_request_tag,0,0,0);
                                break;
                        }
                    } else {
                        switch (messageTitleParams.getIssue().getType()) {
                            case 2:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_task2_tag,0,0,0);
                                break;
                            case 3:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_bug2_tag,0,0,0);
                                break;
                            case 6:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_feature_tag,0,0,0);
                                break;
                            case 7:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_stroy_tag,0,0,0);
                                break;
                            case 5:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_epic_tag,0,0,0);
                                break;
                        }
                    }
                    // Padding in pixels between the tag icon and the title text.
                    viewHolder.issueTitleText.setCompoundDrawablePadding(5);
                    break;

                case 3: //添加到项目
                case 4: //移出项目
                case 5: //更改项目内角色
                case 6: //邀请加入
                case 7: //主动加入
                case 8: //待审核加入
                case 9: //同意加入
                case 10: //拒绝加入
                case 11: //退出项目
                case 12://移交项目
                    // Membership messages; codes 1003 to 1012 share this layout and differ only in
                    // the action text and the optional role.
                    viewHolder.projectTitleText.setText(messageTitleParams.getProject().getTitle());
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.messageImage.setImageResource(R.mipmap.message_project);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_create_workitem_project));
                    viewHolder.issueLineImage.setVisibility(View.GONE);
                    viewHolder.issueTitleText.setVisibility(View.GONE);
                    viewHolder.pipelineExecuteText.setVisibility(View.GONE);
                    // With no role the action text ends in a colon. With a role, the colon moves
                    // after the role name in toAddrsText.
                    if (TextUtils.isEmpty(messageTitleParams.getRole())) {
                        viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")) + ":");
                        viewHolder.toAddrsText.setText("");
                    } else {
                        viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")));
                        // Example: role "4" maps to a four-character name, so roleStr has length 5
                        // and the span below covers index 4 to 5, the colon alone. An unknown role
                        // gives "", so roleStr is ":" and the span covers 0 to 1.
                        String roleStr = getRoleName(messageTitleParams.getRole()) + ":";
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(roleStr);
                        //设置末尾冒号的文字颜色
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), roleStr.length()-1, roleStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        // SPAN_EXCLUSIVE_INCLUSIVE means text appended after the colon later would
                        // also turn grey, while text inserted before it would not.
                        viewHolder.toAddrsText.setText(builder);

                    }
                    break;

                case 14://被@评论
                    // Same layout as a plain comment, except that the action text gets an extra
                    // suffix addressing the reader.
                    viewHolder.projectTitleText.setText(messageTitleParams.getProject().getTitle());
                    viewHolder.messageImage.setImageResource(R.mipmap.message_comment);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_comment));
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.issueLineImage.setVisibility(View.VISIBLE);
                    viewHolder.issueTitleText.setVisibility(View.VISIBLE);
                    viewHolder.pipelineExecuteText.setVisibility(View.GONE);

                    viewHolder.issueTitleText.setText(messageTitleParams.getIssue().getTitle());
                    viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")) + "您:");
                    viewHolder.toAddrsText.setText("");

                    // Same icon rules as the plain comment branch above.
                    if (TextUtils.equals("normal", messageTitleParams.getProject().getType())) {
                        switch (messageTitleParams.getIssue().getType()) {
                            case 3:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_bug_tag,0,0,0);
                                break;
                            case 2:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_task_tag,0,0,0);
                                break;
                            case 1:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_request_tag,0,0,0);
                                break;
                        }
                    } else {
                        switch (messageTitleParams.getIssue().getType()) {
                            case 2:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_task2_tag,0,0,0);
                                break;
                            case 3:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_bug2_tag,0,0,0);
                                break;
                            case 6:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_feature_tag,0,0,0);
                                break;
                            case 7:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_stroy_tag,0,0,0);
                                break;
                            case 5:
                                viewHolder.issueTitleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.message_epic_tag,0,0,0);
                                break;
                        }
                    }
                    viewHolder.issueTitleText.setCompoundDrawablePadding(5);
                    break;

                case 15://执行失败
                    // Pipeline codes take the title from the pipeline's project name rather than
                    // getProject, so these messages need a pipeline object in the params.
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.projectTitleText.setText(messageTitleParams.getPipeline().getProjectName());
                    viewHolder.messageImage.setImageResource(R.mipmap.message_pipeline_img);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_create_workitem_project));
                    viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")));
                    // Code 2000 shows the badge text "失败" on the failed background. Code 2001
                    // below shows "成功" on the success background; both share one description.
                    viewHolder.pipelineExecuteText.setText("失败");
                    viewHolder.pipelineExecuteText.setBackgroundResource(R.drawable.bg_message_pipeline_execute_failed);
                    viewHolder.issueLineImage.setVisibility(View.GONE);
                    viewHolder.issueTitleText.setVisibility(View.GONE);
                    viewHolder.pipelineExecuteText.setVisibility(View.VISIBLE);
                    viewHolder.toAddrsText.setText("");
                    break;
                case 16://执行成功
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.projectTitleText.setText(messageTitleParams.getPipeline().getProjectName());
                    viewHolder.messageImage.setImageResource(R.mipmap.message_pipeline_img);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_create_workitem_project));
                    viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")));
                    viewHolder.pipelineExecuteText.setText("成功");
                    viewHolder.pipelineExecuteText.setBackgroundResource(R.drawable.bg_message_pipeline_execute_success);
                    viewHolder.issueLineImage.setVisibility(View.GONE);
                    viewHolder.issueTitleText.setVisibility(View.GONE);
                    viewHolder.pipelineExecuteText.setVisibility(View.VISIBLE);
                    viewHolder.toAddrsText.setText("");
                    break;

                case 17://更新流水线配置
                case 18://删除流水线
                    // Configuration updates and deletions show no result badge and no issue row.
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.projectTitleText.setText(messageTitleParams.getPipeline().getProjectName());
                    viewHolder.messageImage.setImageResource(R.mipmap.message_pipeline_img);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_create_workitem_project));
                    viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")));
                    viewHolder.issueLineImage.setVisibility(View.GONE);
                    viewHolder.issueTitleText.setVisibility(View.GONE);
                    viewHolder.pipelineExecuteText.setVisibility(View.GONE);
                    viewHolder.toAddrsText.setText("");
                    break;
                case 19://流水线审核通知
                    // Approval requests also hide the badge; their description already ends in its
                    // own colon from getOperationDesc, so none is appended.
                    viewHolder.projectTimeText.setText(Utils.getTimeAgo(messageDetailJson.getString("createTime")));
                    viewHolder.projectTitleText.setText(messageTitleParams.getPipeline().getProjectName());
                    viewHolder.messageImage.setImageResource(R.mipmap.message_pipeline_img);
                    viewHolder.messageLineImage.setBackgroundColor(context.getResources().getColor(R.color.item_message_create_workitem_project));
                    viewHolder.messageTypeText.setText(getOperationDesc(messageDetailJson.getString("operationCode")));
                    viewHolder.issueLineImage.setVisibility(View.GONE);
                    viewHolder.issueTitleText.setVisibility(View.GONE);
                    viewHolder.pipelineExecuteText.setVisibility(View.GONE);
                    viewHolder.toAddrsText.setText("");
                    break;
            }


        } catch (JSONException e) {
            // A missing key ends the bind at that call: views set before it keep their new values,
            // and later views keep their earlier content.
            DevCloudLog.debug("SystemMessageItem", e.getMessage());
        }
    }

    /**
     * Holder for the views looked up once in the constructor; its fields are written only there.
     */
    public static class ViewHolder {
        View rootView;

        TextView senderText;
        TextView messageTypeText;
        TextView toAddrsText;
        TextView contentText;

        TextView projectTitleText;
        TextView projectTimeText;
        ImageView messageImage;

        /**
         * Unread indicator, toggled from isRead on each bind.
         */
        ImageView messagePointImage;

        ImageView messageLineImage;
        TextView issueTitleText;

        ImageView issueLineImage;

        LinearLayout wholeLayout;

        /**
         * Result badge, visible only for the pipeline execution codes 2000 and 2001.
         */
        TextView pipelineExecuteText;
    }

    /**
     * Only the row's root layout registers this listener. Clicks are dropped while the row is off
     * screen or the item is disabled; otherwise the item and the clicked id go to the inherited
     * execute.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_whole:
                    if (!getView().isShown() || !getItem().isEnabled()) {
                        break;
                    }
                    execute(getItem(), v.getId());
                    break;
            }
        }
    };

    /**
     * An inner class, so it is tied to an enclosing row. The item field must be set before
     * onResponse runs, because a success reply writes through item.messageJson.
     */
    public class MessageItemHttpCallBack extends MobileHttpService.BaseHttpCallback{

        NewMessageItem item;

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            // Base handling runs first; then the loading overlay is hidden only when the service
            // reports that it may be.
            super.onResponse(response);

            if (MobileHttpService.getInstance().canHideLoadingPage()) {
                ViewController.getInstance().hideLoading();
            }

            // The body must be a JSON object with a status field; any other body throws
            // JSONException, which is only logged.
            String result = response.getBody();
            try {
                JSONObject resultJson = new JSONObject(result);

                String status = resultJson.getString("status");

                // On success isRead is replaced by boolean true, which bindView later reads as
                // "true" and so hides the dot; the row itself is not rebound here.
                if (TextUtils.equals(status, "success")) {
                    item.messageJson.remove("isRead");
                    try {
                        item.messageJson.put("isRead",true);
                    } catch (JSONException e) {
                        DevCloudLog.debug("SystemMessageItem", e.getMessage());
                    }
                } else {
                    // Any other status must carry error.reason, which is shown to the user; if the
                    // error object is missing, the exception is logged instead.
                    JSONObject errorObject = resultJson.getJSONObject("error");
                    String reason = errorObject.getString("reason");
                    ViewController.getInstance().showMessage(reason);
                }
            } catch (JSONException e) {
                DevCloudLog.debug("SystemMessageItem", e.getMessage());
            }

        }

        @Override
        public void onFailure(BaseException e) {
            // Failure handling is left entirely to the base callback.
            super.onFailure(e);
        }
    }
}
