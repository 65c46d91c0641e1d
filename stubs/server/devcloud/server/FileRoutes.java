package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The file service (DocManService): upload (multipart, token in the iamToken header), download
 * and delete of stored files, and hAddAttachmentForWorkItem, which puts uploaded files on a work
 * item. Stored files are rows of "files" with their content in base64.
 */
class FileRoutes {

    private static final String DOCMAN = "/DocManService/v1/docman/mobile";

    static void register(ReplacementServer server) {
        Store store = server.store;
        server.openRoute("POST", DOCMAN + "/prj_upload_file", call -> upload(store, call));
        server.openRoute("GET", DOCMAN + "/prj_download_file", call -> download(store, call));
        server.openRoute("POST", DOCMAN + "/prj_delete_file/?", call -> delete(store, call));
        server.route("POST", API + "/v1/projects/{project_uuid}/issues/{issue_id}/attachments", call -> attach(store, call));
    }

    private static void signedIn(Store store, Call call) {
        if (call.user == null && store.session(call.exchange.getRequestHeaders().getFirst("iamToken")) == null) {
            throw new ApiError(401, "token missing or expired");
        }
    }

    /** Each file part is stored; the answer lists file_name, store_file_name and file_size. */
    private static JsonArray upload(Store store, Call call) {
        signedIn(store, call);
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type.indexOf("boundary=");
        if (call.bytes == null || at < 0) {
            throw new ApiError(400, "a multipart body is needed");
        }
        // ISO-8859-1 keeps one char a byte, so file bytes survive the split.
        String body = new String(call.bytes, StandardCharsets.ISO_8859_1);
        JsonArray stored = new JsonArray();
        // The names to keep come in the part fileNames: "[name1, name2]", each URL-encoded; the app
        // writes a text part as a JSON string, quotes and all.
        String[] names = new String[0];
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"fileNames\"")) {
                String list = new String(part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8).trim();
                // A text part the app's converter writes as JSON comes in quotes.
                list = list.startsWith("\"") ? JsonParser.parseString(list).getAsString() : list;
                names = list.substring(1, list.length() - 1).split(", ");
            }
        }
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String fileName = stored.size() < names.length && !names[stored.size()].isEmpty()
                    ? URLDecoder.decode(names[stored.size()], StandardCharsets.UTF_8)
                    : new String(part.substring(name + 10, part.indexOf('"', name + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            JsonObject row = new JsonObject();
            row.addProperty("file_name", fileName);
            row.addProperty("store_file_name", UUID.randomUUID().toString().replace("-", "") + "_" + row.get("file_name").getAsString());
            row.addProperty("file_size", content.length);
            stored.add(row.deepCopy());
            row.addProperty("content", Base64.getEncoder().encodeToString(content));
            store.table("files").add(row);
        }
        if (stored.size() == 0) {
            throw new ApiError(400, "no file in the upload");
        }
        return stored;
    }

    /**
     * The stored file named by storefileNames, as it is (isThum asks for the same bytes), with its
     * MD5 (hex) in the MD5String header and "Accept-Ranges: bytes"; a Range "bytes=from-" or
     * "bytes=from-to" gets that part (206).
     */
    private static JsonObject download(Store store, Call call) {
        signedIn(store, call);
        JsonObject row = store.find("files", "store_file_name", String.valueOf(call.param("storefileNames")));
        if (row == null) {
            throw new ApiError(404, "file not found");
        }
        byte[] content = Base64.getDecoder().decode(row.get("content").getAsString());
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        call.exchange.getResponseHeaders().set("MD5String", md5(content));
        call.file = content;
        String range = call.exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0].trim());
            int to = bounds[1].trim().isEmpty() ? content.length - 1 : Math.min(content.length - 1, Integer.parseInt(bounds[1].trim()));
            if (from > to) {
                throw new ApiError(416, "range not satisfiable");
            }
            call.file = Arrays.copyOfRange(content, from, to + 1);
            call.status = 206;
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        return new JsonObject();
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Body storefileNames: the stored files named there are removed. */
    private static JsonObject delete(Store store, Call call) {
        signedIn(store, call);
        JsonElement names = call.body.get("storefileNames");
        if (names != null && names.isJsonArray()) {
            for (JsonElement name : names.getAsJsonArray()) {
                JsonObject row = store.find("files", "store_file_name", name.getAsString());
                store.table("files").remove(row);
            }
        }
        return new JsonObject();
    }

    /** Body files: the upload's answer (as text); each file becomes an attachment of the item. */
    private static JsonObject attach(Store store, Call call) {
        JsonObject issue = store.find("issues", "id", call.param("issue_id"));
        if (issue == null || !call.body.has("files")) {
            throw new ApiError(404, "work item or files not found");
        }
        JsonElement files = call.body.get("files");
        JsonArray list = files.isJsonArray() ? files.getAsJsonArray() : JsonParser.parseString(files.getAsString()).getAsJsonArray();
        if (!issue.has("attachments")) {
            issue.add("attachments", new JsonArray());
        }
        JsonArray added = new JsonArray();
        for (JsonElement file : list) {
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", store.table("files").size() * 1000 + issue.getAsJsonArray("attachments").size() + 1);
            attachment.add("filename", file.getAsJsonObject().get("file_name"));
            attachment.add("disk_filename", file.getAsJsonObject().get("store_file_name"));
            attachment.addProperty("directory", "/" + call.param("project_uuid"));
            attachment.add("filesize", file.getAsJsonObject().get("file_size"));
            issue.getAsJsonArray("attachments").add(attachment);
            added.add(attachment);
        }
        JsonObject result = new JsonObject();
        result.add("attachments", added);
        return result;
    }
}
