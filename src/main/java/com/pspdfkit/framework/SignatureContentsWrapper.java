/*
 * Adapts a SignatureContents to the native signature type. signData forwards the data to the
 * wrapped object and passes the result through PreconditionUtils.checkNotNull before returning it.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeSignatureContents;
import com.pspdfkit.framework.utilities.PreconditionUtils;
import com.pspdfkit.signatures.contents.SignatureContents;

public class SignatureContentsWrapper extends NativeSignatureContents {
    private final SignatureContents contents;

    public SignatureContentsWrapper(SignatureContents contents) {
        this.contents = contents;
    }

    @Override
    public byte[] signData(byte[] data) {
        byte[] signed = contents.signData(data);
        PreconditionUtils.checkNotNull(signed, "SignatureContents returned null array when signing.");
        return signed;
    }
}
