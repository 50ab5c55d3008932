/*
 * Sends an in-memory byte array as an OkHttp request body, with the array's exact length and the
 * given media type, and hands the actual writing to the owning UploadStreamer.
 */
package com.pspdfkit.framework;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

class ByteArrayRequestBody
    extends RequestBody {

    final UploadStreamer owner;

    final MediaType mediaType;

    final byte[] content;

    ByteArrayRequestBody(UploadStreamer owner, MediaType mediaType, byte[] content) {
        this.owner = owner;
        this.mediaType = mediaType;
        this.content = content;
    }

    @Override
    public long contentLength() {
        return this.content.length;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call opens a fresh stream over the whole array, so the same body can be written
        // more than once.
        owner.writeSourceToSink(
            Okio.source(new ByteArrayInputStream(this.content, 0, this.content.length)),
            sink);
    }
}
