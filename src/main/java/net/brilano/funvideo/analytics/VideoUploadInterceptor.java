/*
 * Builds a multipart form upload of a video and its thumbnail and stores the encoded bytes as the
 * request body. First, prepareMetadata fills the upload metadata with format, file size, Base64
 * MD5 and pixel size, and generates the thumbnail from the video when the image file is missing.
 * The metadata is then serialized as a JSON part named "video", followed by the image and the
 * video as octet-stream parts. The whole multipart body is written into an in-memory buffer, so
 * the request gets a concrete byte array, a Content-Type with the boundary, and a Content-Length.
 */
package net.brilano.funvideo.analytics;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;

import net.brilano.funvideo.api.beans.v2.FideoSize;
import net.brilano.funvideo.api.beans.v2.UploadVideo;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.GsonProvider;
import net.brilano.funvideo.utils.Md5Utils;

import okio.Buffer;

public class VideoUploadInterceptor implements Callback {

    private UploadVideo uploadMetadata;
    private File videoFile;
    private File imageFile;

    public VideoUploadInterceptor(UploadVideo uploadMetadata, File imageFile, File videoFile) {
        this.uploadMetadata = uploadMetadata;
        this.imageFile = imageFile;
        this.videoFile = videoFile;
    }

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        try {

            // This must run first: the JSON part below serializes uploadMetadata, and the image
            // part needs the image file to exist.
            prepareMetadata();

            String separator = "--------e9dafd78dgddiada87s8af7dsa-------";
            // A fixed boundary is passed instead of a generated one, so the Content-Type header
            // added below carries this exact value.
            MultipartBuilder multiPart = new MultipartBuilder(separator);

            multiPart.type(MultipartBuilder.FORM);

            String name = null;

            Headers.Builder builder = null;
            RequestBody rb = null;

            //metadata
            name = "video";
            builder = new Headers.Builder();
            builder.add("Content-Disposition", "form-data; name=\"" + name + "\"");
            String json = GsonProvider.getGson().toJson(uploadMetadata);
            rb = RequestBody.create(MediaType.parse(
                    "application/json; charset=utf-8"), json.getBytes("UTF-8"));
            multiPart.addPart(builder.build(), rb);

            //imageFile
            name = "imageFile";
            builder = new Headers.Builder();
            builder.add("Content-Disposition",
                    "form-data; name=\"" + name + "\"; filename=\"" + imageFile.getName() + "\"");
            // A file-backed body reads the file only when the multipart body is written, not here.
            rb = RequestBody.create(
                    MediaType.parse("application/octet-stream"), imageFile);
            multiPart.addPart(builder.build(), rb);

            // videoFile
            name = "videoFile";
            builder = new Headers.Builder();
            builder.add("Content-Disposition",
                    "form-data; name=\"" + name + "\"; filename=\"" + videoFile.getName() + "\"");
            rb = RequestBody.create(
                    MediaType.parse("application/octet-stream"), videoFile);
            multiPart.addPart(builder.build(), rb);

            rb = multiPart.build();

            Buffer sink = new Buffer();
            // Writing into a Buffer reads every part into memory, including the whole video file.
            rb.writeTo(sink);

            byte[] data = sink.readByteArray();

            request.setBody(data);
            // contentType() of the built body is multipart/form-data with the boundary parameter,
            // which the receiver needs to split the parts.
            request.addHeader("Content-Type", rb.contentType().toString());
            request.addHeader("Content-Length", String.valueOf(data.length));

        } catch (Exception ex) {
            // Failures in metadata preparation, file reading or encoding surface as an unchecked
            // exception.
            throw new RuntimeException(ex);
        }
    }

    private void prepareMetadata() {

        String format = "video/mpeg";
        uploadMetadata.setFormat(format);

        int size = (int) videoFile.length();
        uploadMetadata.setFileSize(size);

        // The whole video is read into memory for the digest, and the MD5 is sent Base64 encoded
        // without line breaks: 16 digest bytes become 24 characters.
        byte[] digest = Md5Utils.md5Digest(CommonUtils.readBytes(videoFile));
        String md5 = Base64.encodeToString(digest, Base64.NO_WRAP);
        uploadMetadata.setMd5(md5);

        // The thumbnail is generated only when absent, so an existing image file is reused as it
        // is.
        if (!imageFile.exists()) {
            CommonUtils.generateThumbnail(videoFile.getAbsolutePath(), imageFile.getAbsolutePath());
        }

        readVideoSize();
    }

    private void readVideoSize() {

        // Only the image bounds are decoded, not its pixels, so the recorded size is the
        // thumbnail's width and height; if decoding fails, BitmapFactory leaves both as -1.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);

        uploadMetadata.setSize(new FideoSize(bounds.outWidth, bounds.outHeight));
    }
}
