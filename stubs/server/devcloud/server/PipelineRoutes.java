package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The pipeline tags: hGetPipeLineList, hGetPipelineFilter, hGetPipeLineStatus, hGetPipeLineCDDL,
 * hGetPipeLineRecords, hGetPipeLineParams, hExecutePipeLine, hStopPipeLine, hWatchPipeline,
 * hSubmitPipeline, hAbortPipeline, hGetPipelineLog, hGetIsJobHistoryExist. A pipeline of the
 * "pipelines" table holds its stages (each with tasks), its parameters, the ids of its watchers
 * and its runs; a run is
 * {build_id, result, status, startTime, executor_id, version_name, position}. position is the
 * task (counted over all stages) the run is at; the tasks before it have succeeded. A run stays
 * "Running" at a task until it is stopped or aborted, but at a manual review (jobId "Input",
 * jobName "人工审核") or a breakpoint (a task whose extendedProps give breakPointTimeout, in ms)
 * it stops as "Waiting"; a submit then takes it on to the next review or breakpoint (the tasks
 * between succeed), else to the next task, else it ends SUCCESS.
 */
class PipelineRoutes {

    static void register(ReplacementServer server) {
        Store store = server.store;
        String root = API + "/v1/pipelines";
        server.route("GET", root, call -> oldList(store, call));
        server.route("POST", root + "/filter", call -> filter(store, call));
        server.route("GET", root + "/{pipeline_id}/status", call -> status(store, call));
        server.route("GET", root + "/{pipeline_id}/pipelineCDDL", call -> cddl(store, call));
        server.route("GET", root + "/{pipeline_id}/records", call -> records(store, call));
        server.route("POST", root + "/{pipeline_id}/params", call -> params(store, call));
        server.route("POST", root + "/{pipeline_id}/execute", call -> execute(store, call));
        server.route("POST", root + "/{pipeline_id}/stop", call -> stop(store, call));
        server.route("POST", root + "/{pipeline_id}/action", call -> watch(store, call));
        server.route("POST", root + "/{pipeline_id}/submit", call -> submit(store, call));
        server.route("POST", root + "/{pipeline_id}/abort", call -> stop(store, call));
        server.route("GET", root + "/{pipeline_id}/log", call -> log(store, call));
        server.route("GET", root + "/jobHisExist", call -> jobHistoryExists(store, call));
    }

    /**
     * ?task_name&build_id: {"log": text} of that task in that run (the latest run when build_id
     * is empty). The shape is this server's own; the task-log page reads it.
     */
    private static JsonObject log(Store store, Call call) {
        JsonObject pipeline = pipeline(store, call);
        String buildId = call.param("build_id");
        JsonObject run = buildId == null || buildId.isEmpty() ? latest(pipeline) : run(pipeline, buildId);
        JsonObject states = cddlOf(store, call.user, pipeline, run).getAsJsonObject("states");
        String taskName = call.param("task_name");
        if (taskName == null || !states.has(taskName)) {
            throw new ApiError(404, "no task " + taskName);
        }
        JsonObject task = states.getAsJsonObject(taskName);
        StringBuilder text = new StringBuilder();
        text.append(pipeline.get("name").getAsString()).append(" #")
                .append(run == null ? "-" : run.get("build_id").getAsString()).append('\n');
        text.append(task.get("displayName").getAsString()).append(" (").append(task.get("jobName").getAsString()).append(")\n");
        text.append("result: ").append(task.get("result").getAsString())
                .append(", status: ").append(task.get("status").getAsString()).append('\n');
        JsonObject result = new JsonObject();
        result.addProperty("log", text.toString());
        return result;
    }

    /** ?job_id&actual_buildNum: {"exist": whether a run with that build number was made}. */
    private static JsonObject jobHistoryExists(Store store, Call call) {
        boolean exist = false;
        String buildNum = call.param("actual_buildNum");
        for (JsonObject pipeline : listed(store, call.user)) {
            for (JsonElement stage : pipeline.getAsJsonArray("stages")) {
                for (JsonElement task : stage.getAsJsonObject().getAsJsonArray("tasks")) {
                    if (task.getAsJsonObject().get("jobId").getAsString().equals(call.param("job_id"))) {
                        for (JsonElement run : pipeline.getAsJsonArray("runs")) {
                            exist |= run.getAsJsonObject().get("build_id").getAsString().equals(buildNum);
                        }
                    }
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("exist", exist);
        return result;
    }

    /** GET ?page_no (from 0)&page_size: {"pipelineResult": [...]} of the user's pipelines. */
    private static JsonObject oldList(Store store, Call call) {
        List<JsonObject> rows = listed(store, call.user);
        int size = call.intParam("page_size", rows.size());
        int from = Math.min(rows.size(), call.intParam("page_no", 0) * size);
        JsonObject result = new JsonObject();
        result.add("pipelineResult", items(store, call.user, rows.subList(from, Math.min(rows.size(), from + size))));
        return result;
    }

    /**
     * Body (values arrive as strings): recordNum, pageIndex (from 0); result "SUCCESS_Running"
     * keeps running pipelines; pipelineName (URL-encoded twice) keeps names containing it;
     * executorId/creatorId keep pipelines the user ran or created, sorted by startTime
     * (asc "false" = newest first). Answer {pipelineResult, totalRecord, totalPage}.
     */
    private static JsonObject filter(Store store, Call call) {
        List<JsonObject> rows = listed(store, call.user);
        String name = text(call.body, "pipelineName");
        if (name != null) {
            String key = URLDecoder.decode(URLDecoder.decode(name, StandardCharsets.UTF_8), StandardCharsets.UTF_8).toLowerCase();
            rows.removeIf(p -> !p.get("name").getAsString().toLowerCase().contains(key));
        }
        if ("SUCCESS_Running".equals(text(call.body, "result"))) {
            rows.removeIf(p -> latest(p) == null || !"Running".equals(latest(p).get("status").getAsString()));
        }
        String person = text(call.body, "executorId") != null ? text(call.body, "executorId") : text(call.body, "creatorId");
        if (person != null) {
            rows.removeIf(p -> !person.equals(p.get("creator_id").getAsString())
                    && (latest(p) == null || !person.equals(latest(p).get("executor_id").getAsString())));
        }
        if ("startTime".equals(text(call.body, "sort"))) {
            Comparator<JsonObject> byStart = Comparator.comparingLong(PipelineRoutes::startTime);
            rows.sort("false".equals(text(call.body, "asc")) ? byStart.reversed() : byStart);
        }
        int size = Math.max(1, number(text(call.body, "recordNum"), 20));
        int from = Math.min(rows.size(), number(text(call.body, "pageIndex"), 0) * size);
        JsonObject result = new JsonObject();
        result.add("pipelineResult", items(store, call.user, rows.subList(from, Math.min(rows.size(), from + size))));
        result.addProperty("totalRecord", rows.size());
        result.addProperty("totalPage", (rows.size() + size - 1) / size);
        return result;
    }

    /** {"cddl": {flow, states, workflow}} of the latest run, or of the run ?build_id names. */
    private static JsonObject status(Store store, Call call) {
        JsonObject pipeline = pipeline(store, call);
        JsonObject run = latest(pipeline);
        if (call.param("build_id") != null) {
            run = run(pipeline, call.param("build_id"));
        }
        JsonObject result = new JsonObject();
        result.add("cddl", cddlOf(store, call.user, pipeline, run));
        return result;
    }

    /** {flow, states, workflow} of the pipeline as defined, nothing run. */
    private static JsonObject cddl(Store store, Call call) {
        return cddlOf(store, call.user, pipeline(store, call), null);
    }

    /** {"list": [...]} of the runs, newest first. */
    private static JsonObject records(Store store, Call call) {
        JsonObject pipeline = pipeline(store, call);
        JsonArray list = new JsonArray();
        JsonArray runs = pipeline.getAsJsonArray("runs");
        for (int i = runs.size() - 1; i >= 0; i--) {
            JsonObject run = runs.get(i).getAsJsonObject();
            JsonObject record = new JsonObject();
            record.addProperty("pipelineId", pipeline.get("id").getAsString());
            record.addProperty("name", pipeline.get("name").getAsString());
            record.addProperty("creator", userName(store, pipeline.get("creator_id").getAsString()));
            record.addProperty("executor", userName(store, run.get("executor_id").getAsString()));
            record.addProperty("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(Long.parseLong(run.get("startTime").getAsString()))));
            record.addProperty("projectName", projectName(store, pipeline));
            record.add("result", run.get("result"));
            record.add("status", run.get("status"));
            record.add("build_id", run.get("build_id"));
            record.add("version_name", run.get("version_name"));
            list.add(record);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    /** {"parameter": [...]}: the pipeline's execute parameters. */
    private static JsonObject params(Store store, Call call) {
        JsonObject result = new JsonObject();
        result.add("parameter", pipeline(store, call).getAsJsonArray("parameter").deepCopy());
        return result;
    }

    /** Starts a run (body: pipelineParams, taskIds); the given parameter values are kept. */
    private static JsonObject execute(Store store, Call call) {
        JsonObject pipeline = pipeline(store, call);
        if (call.body.has("pipelineParams") && call.body.get("pipelineParams").isJsonArray()) {
            pipeline.add("parameter", call.body.getAsJsonArray("pipelineParams").deepCopy());
        }
        JsonArray runs = pipeline.getAsJsonArray("runs");
        JsonObject run = new JsonObject();
        run.addProperty("build_id", String.valueOf(runs.size() + 1));
        run.addProperty("result", "");
        run.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
        run.addProperty("executor_id", call.user.get("id").getAsString());
        run.addProperty("version_name", "1.0." + runs.size());
        List<JsonObject> tasks = tasks(pipeline);
        int stop = nextStop(tasks, 0);
        moveTo(run, tasks, stop < 0 ? 0 : stop);
        runs.add(run);
        return new JsonObject();
    }

    /** Stops (or aborts) the running or waiting run: it ends ABORTED where it is. */
    private static JsonObject stop(Store store, Call call) {
        JsonObject run = going(pipeline(store, call));
        run.addProperty("result", "ABORTED");
        run.addProperty("status", "Finished");
        return new JsonObject();
    }

    /**
     * A waiting run goes on past its review or breakpoint; a run waiting for a manual check
     * (manual_check set) goes on; other running runs have nothing to submit.
     */
    private static JsonObject submit(Store store, Call call) {
        JsonObject pipeline = pipeline(store, call);
        JsonObject run = going(pipeline);
        run.remove("manual_check");
        if ("Waiting".equals(run.get("status").getAsString())) {
            List<JsonObject> tasks = tasks(pipeline);
            int next = position(run) + 1;
            int stop = nextStop(tasks, next);
            if (stop < 0 && next >= tasks.size()) {
                run.addProperty("position", tasks.size() - 1);
                run.addProperty("result", "SUCCESS");
                run.addProperty("status", "Finished");
            } else {
                moveTo(run, tasks, stop < 0 ? next : stop);
            }
        }
        return new JsonObject();
    }

    /** The latest run if it is running or waiting. */
    private static JsonObject going(JsonObject pipeline) {
        JsonObject run = latest(pipeline);
        if (run == null || !("Running".equals(run.get("status").getAsString())
                || "Waiting".equals(run.get("status").getAsString()))) {
            throw new ApiError(400, "the pipeline is not running");
        }
        return run;
    }

    /** The pipeline's tasks over all stages, in order. */
    private static List<JsonObject> tasks(JsonObject pipeline) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement stage : pipeline.getAsJsonArray("stages")) {
            for (JsonElement task : stage.getAsJsonObject().getAsJsonArray("tasks")) {
                tasks.add(task.getAsJsonObject());
            }
        }
        return tasks;
    }

    /** Whether the run stops at the task to wait: a manual review or a breakpoint. */
    private static boolean waitsAt(JsonObject task) {
        boolean review = "Input".equals(task.get("jobId").getAsString()) && "人工审核".equals(task.get("jobName").getAsString());
        return review || (task.has("extendedProps") && task.getAsJsonObject("extendedProps").has("breakPointTimeout"));
    }

    /** The first task from index from on at which a run waits, or -1. */
    private static int nextStop(List<JsonObject> tasks, int from) {
        for (int i = from; i < tasks.size(); i++) {
            if (waitsAt(tasks.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The run is at that task now: waiting there (since now) or running it. */
    private static void moveTo(JsonObject run, List<JsonObject> tasks, int position) {
        boolean waits = position < tasks.size() && waitsAt(tasks.get(position));
        run.addProperty("position", position);
        run.addProperty("status", waits ? "Waiting" : "Running");
        run.addProperty("waitingSince", waits ? System.currentTimeMillis() : 0);
    }

    private static int position(JsonObject run) {
        return run.has("position") ? run.get("position").getAsInt() : 0;
    }

    /** Body {"type": "watch" | "un-watch"}. */
    private static JsonObject watch(Store store, Call call) {
        JsonArray watchers = pipeline(store, call).getAsJsonArray("watchers");
        JsonElement me = call.user.get("id");
        String type = text(call.body, "type");
        if ("watch".equals(type)) {
            if (!watchers.contains(me)) {
                watchers.add(me);
            }
        } else if ("un-watch".equals(type)) {
            watchers.remove(me);
        } else {
            throw new ApiError(400, "type must be watch or un-watch");
        }
        return new JsonObject();
    }

    /** The user's pipelines (those of the user's projects), watched ones first. */
    private static List<JsonObject> listed(Store store, JsonObject user) {
        List<String> projects = new ArrayList<>();
        for (JsonObject project : HomeRoutes.myProjectRows(store, user)) {
            projects.add(project.get("project_uuid").getAsString());
        }
        List<JsonObject> watched = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject pipeline : store.table("pipelines")) {
            if (projects.contains(pipeline.get("project_uuid").getAsString())) {
                (pipeline.getAsJsonArray("watchers").contains(user.get("id")) ? watched : others).add(pipeline);
            }
        }
        watched.addAll(others);
        return watched;
    }

    /** The rows of pipelineResult. */
    private static JsonArray items(Store store, JsonObject user, List<JsonObject> pipelines) {
        JsonArray items = new JsonArray();
        for (JsonObject pipeline : pipelines) {
            JsonObject run = latest(pipeline);
            JsonObject item = new JsonObject();
            item.add("id", pipeline.get("id"));
            item.add("name", pipeline.get("name"));
            item.addProperty("watched", String.valueOf(pipeline.getAsJsonArray("watchers").contains(user.get("id"))));
            item.addProperty("creator", userName(store, pipeline.get("creator_id").getAsString()));
            item.addProperty("executor", run == null ? "" : userName(store, run.get("executor_id").getAsString()));
            item.addProperty("projectName", projectName(store, pipeline));
            item.addProperty("result", run == null ? "" : run.get("result").getAsString());
            item.addProperty("status", run == null ? "" : run.get("status").getAsString());
            item.addProperty("startTime", run == null ? "" : run.get("startTime").getAsString());
            item.add("last_modifed_at", pipeline.get("createTime"));
            item.add("createTime", pipeline.get("createTime"));
            items.add(item);
        }
        return items;
    }

    /**
     * flow: initial -> each stage in turn -> final; a stage's entry also names its first task,
     * and each task but the last names the next one. states: one per node, with the run's
     * result/status (nothing run: ""). The task the run is at, and its stage, carry the run's
     * state; those before it succeeded, the others have not run yet. A task's state carries the
     * parameters and extendedProps of its definition; a breakpoint the run waits at adds
     * breakPointEndTime and currentSystemTime to them.
     */
    private static JsonObject cddlOf(Store store, JsonObject user, JsonObject pipeline, JsonObject run) {
        String result = run == null ? "" : run.get("result").getAsString();
        String status = run == null ? "" : run.get("status").getAsString();
        boolean done = "SUCCESS".equals(result);
        int position = run == null ? -1 : position(run);
        int index = 0;
        JsonObject flow = new JsonObject();
        JsonObject states = new JsonObject();
        JsonArray stages = pipeline.getAsJsonArray("stages");
        String previous = "initial";
        states.add("initial", node("initial", null, result, status));
        for (int i = 0; i < stages.size(); i++) {
            JsonObject stage = stages.get(i).getAsJsonObject();
            String name = stage.get("name").getAsString();
            JsonArray tasks = stage.getAsJsonArray("tasks");
            boolean passed = !done && index + tasks.size() <= position;
            boolean reached = done || (position >= index && !passed);
            String stageResult = passed ? "SUCCESS" : reached ? result : "";
            String stageStatus = passed ? "Finished" : reached ? status : "";
            JsonObject entry = new JsonObject();
            for (int j = 0; j < tasks.size(); j++) {
                JsonObject task = tasks.get(j).getAsJsonObject();
                String taskName = task.get("name").getAsString();
                if (j == 0) {
                    entry.add(taskName, new JsonObject());
                } else {
                    JsonObject link = new JsonObject();
                    link.add(taskName, new JsonObject());
                    flow.add(tasks.get(j - 1).getAsJsonObject().get("name").getAsString(), link);
                }
                boolean before = !done && index < position;
                boolean at = done || index == position;
                JsonObject taskState = node(taskName, task.get("displayName").getAsString(),
                        before ? "SUCCESS" : at ? result : "", before ? "Finished" : at ? status : "");
                if (task.has("parameters")) {
                    taskState.add("parameters", task.get("parameters").deepCopy());
                }
                if (task.has("extendedProps")) {
                    JsonObject props = task.getAsJsonObject("extendedProps").deepCopy();
                    if (index == position && "Waiting".equals(status) && props.has("breakPointTimeout")) {
                        props.addProperty("breakPointEndTime", run.get("waitingSince").getAsLong() + props.get("breakPointTimeout").getAsLong());
                        props.addProperty("currentSystemTime", System.currentTimeMillis());
                    }
                    taskState.add("extendedProps", props);
                }
                index++;
                taskState.add("jobId", task.get("jobId"));
                taskState.add("jobName", task.get("jobName"));
                taskState.add("dslMethod", task.get("dslMethod"));
                taskState.addProperty("actualBuildNumber", run == null ? "" : run.get("build_id").getAsString());
                states.add(taskName, taskState);
            }
            JsonObject link = flow.has(previous) ? flow.getAsJsonObject(previous) : new JsonObject();
            link.add(name, new JsonObject());
            flow.add(previous, link);
            flow.add(name, entry);
            states.add(name, node(name, stage.get("displayName").getAsString(), stageResult, stageStatus));
            previous = name;
        }
        JsonObject last = flow.getAsJsonObject(previous);
        last.add("final", new JsonObject());
        states.add("final", node("final", null, done || "ABORTED".equals(result) ? result : "",
                done || "ABORTED".equals(result) ? status : ""));

        JsonObject workflow = new JsonObject();
        workflow.addProperty("buildId", run == null ? "" : run.get("build_id").getAsString());
        workflow.addProperty("result", result);
        workflow.addProperty("status", status);
        workflow.add("name", pipeline.get("name"));
        String creator = userName(store, pipeline.get("creator_id").getAsString());
        workflow.addProperty("creator", creator);
        workflow.addProperty("creatorName", creator);
        if (run == null) {
            workflow.add("executor", JsonNull.INSTANCE);
            workflow.add("startTime", JsonNull.INSTANCE);
        } else {
            workflow.addProperty("executor", userName(store, run.get("executor_id").getAsString()));
            workflow.add("startTime", run.get("startTime"));
        }
        workflow.addProperty("projectName", projectName(store, pipeline));
        workflow.addProperty("watched", String.valueOf(pipeline.getAsJsonArray("watchers").contains(user.get("id"))));
        workflow.add("role", pipeline.get("role"));
        workflow.add("parameter", pipeline.getAsJsonArray("parameter").deepCopy());
        workflow.add("createTime", pipeline.get("createTime"));
        workflow.add("lastModifyTime", pipeline.get("createTime"));

        JsonObject cddl = new JsonObject();
        cddl.add("flow", flow);
        cddl.add("states", states);
        cddl.add("workflow", workflow);
        return cddl;
    }

    private static JsonObject node(String name, String displayName, String result, String status) {
        JsonObject node = new JsonObject();
        node.addProperty("name", name);
        node.addProperty("displayName", displayName);
        node.addProperty("result", result);
        node.addProperty("status", status);
        return node;
    }

    /** The pipeline of the path id, if it belongs to one of the user's projects. */
    private static JsonObject pipeline(Store store, Call call) {
        for (JsonObject pipeline : listed(store, call.user)) {
            if (pipeline.get("id").getAsString().equals(call.param("pipeline_id"))) {
                return pipeline;
            }
        }
        throw new ApiError(404, "no pipeline " + call.param("pipeline_id"));
    }

    private static JsonObject latest(JsonObject pipeline) {
        JsonArray runs = pipeline.getAsJsonArray("runs");
        return runs.size() == 0 ? null : runs.get(runs.size() - 1).getAsJsonObject();
    }

    private static JsonObject run(JsonObject pipeline, String buildId) {
        for (JsonElement run : pipeline.getAsJsonArray("runs")) {
            if (run.getAsJsonObject().get("build_id").getAsString().equals(buildId)) {
                return run.getAsJsonObject();
            }
        }
        throw new ApiError(404, "no run " + buildId);
    }

    private static long startTime(JsonObject pipeline) {
        JsonObject run = latest(pipeline);
        return run == null ? 0 : Long.parseLong(run.get("startTime").getAsString());
    }

    private static String userName(Store store, String id) {
        JsonObject user = store.find("users", "id", id);
        return user == null ? id : user.get("display_name").getAsString();
    }

    private static String projectName(Store store, JsonObject pipeline) {
        JsonObject project = store.find("projects", "project_uuid", pipeline.get("project_uuid").getAsString());
        return project == null ? "" : project.get("name").getAsString();
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonPrimitive() ? body.get(name).getAsString() : null;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
