/*
 * Builds the POST request for a call. Params and added files are collected on the builder, and
 * createBody picks the body format once HttpRequestBuilder passes in a Request.Builder that
 * already has the tag and headers. With no files, the params go out as a url-encoded form. Once a
 * file is added, every param and every file become parts of one multipart/form-data body, with
 * params first and files in the order they were added.
 */
package app.net.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST request. The params go into a url-encoded form body, or into a multipart/form-data body
 * once a file has been added.
 */
public abstract class BodyRequestBuilder extends HttpRequestBuilder {

    private final List<FilePart> files = new ArrayList<>();

    /**
     * Sends file as the form field {@code field}, with fileName as its file name.
     */
    public BodyRequestBuilder addFile(String field, String fileName, File file) {
        // Each call adds its own part and nothing is merged, so the same field can carry several
        // files.
        files.add(new FilePart(field, fileName, file));
        return this;
    }

    @Override
    protected Request createRequest(Request.Builder builder, HttpUrl httpUrl) {
        return builder.url(httpUrl).post(createBody()).build();
    }

    private RequestBody createBody() {
        // A single file switches the whole body to multipart, so adding a file also changes how
        // the plain params are encoded.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (FilePart part : files) {
            // The part's declared type comes from the file name, not its contents: a name ending
            // in .png gets image/png, and a name with no extension falls back to
            // application/octet-stream.
            multipart.addFormDataPart(part.field, part.fileName,
                    RequestBody.create(guessMediaType(part.fileName), part.file));
        }
        return multipart.build();
    }

    /**
     * The type the file name suggests, or application/octet-stream.
     */
    private static MediaType guessMediaType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    private static class FilePart {
        final String field;
        final String fileName;
        final File file;

        FilePart(String field, String fileName, File file) {
            this.field = field;
            this.fileName = fileName;
            this.file = file;
        }
    }
}
