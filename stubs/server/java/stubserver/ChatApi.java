// Part of the replacement of the app's server (stubs/): the files shared in chat. Photos and documents are
// kept under saada/app/chat/..., from where the app shows and downloads them; the messages themselves
// live in the Realtime Database stand-in, not here.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Locale;

public class ChatApi implements StubServer.Module {

    /** Kinds of file each call takes, by extension. */
    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};
    private static final String[] DOC_TYPES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "zip"};

    private int nextFile = 1;

    @Override
    public void register(StubServer server) {
        server.route("api/uploadChatImage", r -> store(server, r, "chat/images/", IMAGE_TYPES, "Please upload an image"));
        server.route("api/uploadChatDoc", r -> store(server, r, "chat/docs/", DOC_TYPES, "Please upload a document"));
    }

    /** Keeps the "file" part under saada/app/FOLDER and answers an UploadResponse. */
    private StubServer.Reply store(StubServer server, Request r, String folder, String[] types, String wrongType) {
        JsonObject me = r.employee();
        Request.Part file = null;
        for (Request.Part p : r.parts()) {
            if ("file".equals(p.name) && p.fileName != null) file = p;
        }
        if (file == null || file.bytes.length == 0) return StubServer.fail(-1, "No file received");
        String name = file.fileName.replaceAll("[\\\\/]", "_");
        if (!hasType(name, types)) return StubServer.fail(-1, wrongType);
        String path = folder + AuthApi.str(me, "empId") + "/" + (nextFile++) + "_" + name;
        server.putFile("saada/app/" + path, file.bytes);
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        data.addProperty("actualFileName", name);
        data.addProperty("contentType", file.contentType != null ? file.contentType : StubServer.contentType(name));
        data.addProperty("size", file.bytes.length);
        return StubServer.ok("File uploaded", data);
    }

    private static boolean hasType(String name, String[] types) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String t : types) {
            if (lower.endsWith("." + t)) return true;
        }
        return false;
    }
}
