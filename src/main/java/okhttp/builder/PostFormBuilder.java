/*
 * Builds a POST RequestCall and chooses the body by files. With no files, the params become a
 * url-encoded form. Otherwise a multipart/form-data body carries one text part per param, followed
 * by one part per file. The tag and headers come from the shared newRequestBuilder.
 */
package okhttp.builder;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST: a form of the params, or a multipart body of the params and files when there are files.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    /**
     * Every file part is declared as application/octet-stream, whatever its filename.
     */
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private List<FileInput> files;

    public PostFormBuilder files(List<FileInput> files) {
        this.files = files;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        // An empty list is treated like null. With no params either, an empty form is sent,
        // because post() needs a non-null body.
        if (files == null || files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            body = builder.build();
        } else {
            // FORM makes the body multipart/form-data.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (FileInput fileInput : files) {
                // The key becomes the part's form name and filename goes into its
                // Content-Disposition. The file's bytes are read when the request is written, not
                // here.
                builder.addFormDataPart(fileInput.key, fileInput.filename,
                        RequestBody.create(MEDIA_TYPE_STREAM, fileInput.file));
            }
            body = builder.build();
        }
        // Request.Builder.url throws at build time for a null url or one that is not http or
        // https.
        return new RequestCall(newRequestBuilder().url(url).post(body).build());
    }

    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
