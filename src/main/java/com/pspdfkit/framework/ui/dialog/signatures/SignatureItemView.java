/*
 * Shows one saved signature as a checkable list row, with the signature drawing in one half and a
 * chip naming its signer in the other. The checked state lives in a field and is shown only
 * through the row background. That background switches between a themed flat color and the
 * platform's selectable-item ripple, which the constructor resolves once and caches.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.ThemeUtils;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.signers.Signer;

public class SignatureItemView extends LinearLayout implements Checkable {

    private SignatureView signatureView;
    private SignerChip signerChip;
    private int backgroundResId;
    private int checkedBackgroundColor;

    private boolean checked = false;


    public SignatureItemView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signature_list_item, this, true);

        setGravity(Gravity.CENTER_VERTICAL);
        // With a weight sum of 2, and the signature view and chip container each given zero width
        // and weight 1, each child takes exactly half of the row width.
        setWeightSum(2);
        setOrientation(HORIZONTAL);

        signatureView = (SignatureView) findViewById(R.id.pspdf__signature_view);
        signatureView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        signerChip = (SignerChip) findViewById(R.id.pspdf__signer_chip);

        View signerChipContainer = findViewById(R.id.pspdf__signer_chip_container);
        signerChipContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TypedValue rippleBackground = new TypedValue();
        Context theme = getContext();
        // Only the ripple's resource id is kept, so setChecked can reapply it with
        // setBackgroundResource after a flat color has replaced it.
        theme.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rippleBackground, true);

        backgroundResId = rippleBackground.resourceId;
        checkedBackgroundColor = ThemeUtils.getThemeColor(getContext(), R.attr.pspdf__signatureListSelectedItemBackground, R.color.pspdf__color_translucent);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (isChecked()) {
            setBackgroundColor(checkedBackgroundColor);
        } else {
            setBackgroundResource(backgroundResId);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setSignature(Signature signature) {
        signatureView.setSignature(signature);

        // The chip shows only when the signature is non-null, has a signer identifier, and that
        // identifier is in the signer map. Otherwise the chip is hidden with GONE, while its
        // container keeps its half of the row.
        String signerIdentifier = signature != null ? signature.getSignerIdentifier() : null;
        Signer signer = signerIdentifier != null ? SignatureManager.getSigners().get(signerIdentifier) : null;
        if (signer != null) {
            signerChip.setSigner(signer);
            signerChip.setVisibility(VISIBLE);
        } else {
            signerChip.setVisibility(GONE);
        }
    }
}
