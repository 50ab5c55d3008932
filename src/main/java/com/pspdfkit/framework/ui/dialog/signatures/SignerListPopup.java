/*
 * Shows a card with a vertical list of signers. setSigners copies the map entries into a list, and
 * sortSigners puts the selected signer first and the rest in display-name order, then refreshes
 * the adapter. While a signer is selected, the first row is a SignerListItemView with a delete
 * button. Tapping a row passes its identifier to the click listener's selection target, tapping
 * delete passes null, and either action dismisses that listener's popup window. onMeasure widens
 * the card to a multiple of a fixed width step when the parent allows it.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.ViewUtils;
import com.pspdfkit.signatures.signers.Signer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SignerListPopup extends CardView {

    /**
     * Receives signer clicks.
     */
    public interface OnSignerClickedListener {
    }

    private static class SignerViewHolder extends RecyclerView.ViewHolder {

        final TextView signerNameView;

        SignerViewHolder(View itemView) {
            super(itemView);
            signerNameView = (TextView) itemView.findViewById(R.id.pspdf__signature_list_signer_item_textview);
        }
    }

    private class SignerAdapter extends RecyclerView.Adapter<SignerViewHolder> {
        @Override
        public SignerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            // View type 0 is the selected row. It is built in code and given full width and
            // wrapped height, since it is not inflated against the parent.
            if (i == 0) {
                view = new SignerListItemView(viewGroup.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pspdf__signer_list_item, viewGroup, false);
                TextView textView = (TextView) view;
                int color = ContextCompat.getColor(getContext(), R.color.pspdf__color_gray);
                Drawable[] compoundDrawables = TextViewCompat.getCompoundDrawablesRelative(textView);
                // The relative compound drawables come in start, top, end, bottom order. Each
                // present one is tinted gray, and all four are set back in the same order with
                // intrinsic bounds.
                for (int index = 0; index < 4; index++) {
                    if (compoundDrawables[index] != null) {
                        compoundDrawables[index] = ViewUtils.tintDrawable(compoundDrawables[index], color);
                    }
                }
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView,
                    compoundDrawables[0],
                    compoundDrawables[1],
                    compoundDrawables[2],
                    compoundDrawables[3]);
            }

            return new SignerViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 gets the delete-capable view, and only while an identifier is
            // selected; this relies on sortSigners placing the selected signer first. Calling
            // notifyDataSetChanged after each sort makes the adapter ask for view types again.
            return selectedSignerIdentifier != null && position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(SignerViewHolder signerViewHolder, int i) {
            Map.Entry<String, Signer> signInfo = signers.get(i);
            Signer signer = signInfo.getValue();
            String signerIdentifier = signInfo.getKey();

            signerViewHolder.signerNameView.setText(signer.getDisplayName());
            signerViewHolder.itemView.setOnClickListener(view -> onItemClicked(signerIdentifier, signer, view));
            SignerListItemView.OnDeleteButtonClickedListener listener = () -> onDeleteClicked();
            View itemView = signerViewHolder.itemView;
            // Plain rows have no delete button, so only the selected row gets the delete listener.
            if (itemView instanceof SignerListItemView) {
                ((SignerListItemView) itemView).setOnDeleteButtonClickedListener(listener);
            }
        }

        @Override public int getItemCount() {
            return signers != null ? signers.size() : 0;
        }

        private void onItemClicked(String signerIdentifier, Signer signer, View view) {
            if (onSignerClickedListener != null) {
                // The listener given to setOnSignerClickedListener is cast to
                // SignerSelectionHandler so its selection target and popup window can be reached
                // directly.
                SignerSelectionHandler handler = (SignerSelectionHandler) onSignerClickedListener;
                handler.selectionTarget.setSignerIdentifier(signerIdentifier);
                handler.popupWindow.dismiss();
            }
        }

        private void onDeleteClicked() {
            if (onSignerClickedListener != null) {
                SignerSelectionHandler handler = (SignerSelectionHandler) onSignerClickedListener;
                // Deleting clears the selection by passing a null identifier, then closes the
                // popup like a normal pick.
                handler.selectionTarget.setSignerIdentifier(null);
                handler.popupWindow.dismiss();
            }
        }
    }

    private SignerAdapter adapter;
    private List<Map.Entry<String, Signer>> signers;

    private OnSignerClickedListener onSignerClickedListener;
    private String selectedSignerIdentifier;

    public SignerListPopup(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_view_popup, this, true);

        RecyclerView recyclerList = (RecyclerView) findViewById(R.id.pspdf__signerRecyclerList);

        adapter = new SignerAdapter();
        recyclerList.setAdapter(adapter);
        recyclerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();

        // The upper bound depends on the width mode: EXACTLY caps it at the measured width,
        // UNSPECIFIED removes the cap, and AT_MOST keeps the parent's size from the spec.
        switch (widthSpecMode) {
            case MeasureSpec.EXACTLY:
                maxWidth = measuredWidth;
                break;

            case MeasureSpec.UNSPECIFIED:
                maxWidth = Integer.MAX_VALUE;
                break;
        }

        int minimumWidth = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_width_multiple);
        // Round the width up to a multiple of the width step, if it still fits.
        int width = ((int) Math.ceil((float) measuredWidth / minimumWidth)) * minimumWidth;
        // Example: with a step of 96 px and a measured width of 250 px, the rounded width is 3 ×
        // 96 = 288 px. It is used if the bound is at least 288; otherwise the card keeps 250.
        // Under EXACTLY, rounding only survives when the measured width is already a multiple of
        // the step.
        width = width <= maxWidth ? width : measuredWidth;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setOnSignerClickedListener(OnSignerClickedListener onSignerClickedListener) {
        this.onSignerClickedListener = onSignerClickedListener;
    }

    public void setSelectedSignerIdentifier(String signerIdentifier) {
        // The list is re-sorted only when the selection actually changes, so null to null and
        // equal identifiers are ignored. Because sortSigners sorts the signers list, setSigners
        // must run before any change of selection.
        if (selectedSignerIdentifier != null || signerIdentifier != null) {
            if (selectedSignerIdentifier == null || !selectedSignerIdentifier.equals(signerIdentifier)) {
                selectedSignerIdentifier = signerIdentifier;
                sortSigners();
            }
        }
    }

    public void setSigners(Map<String, Signer> signers) {
        // The entries are copied into a new list, so adding or removing signers in the caller's
        // map does not change what the popup shows until setSigners runs again.
        this.signers = new ArrayList<>(signers.entrySet());
        sortSigners();
    }

    private void sortSigners() {
        final String selected = selectedSignerIdentifier;

        // The selected signer comes first, the rest are ordered by display name.
        Collections.sort(this.signers, new Comparator<Map.Entry<String, Signer>>() {
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(Map.Entry<String, Signer> left, Map.Entry<String, Signer> right) {
                // Collator compares display names by the default locale's rules, so names follow
                // language order rather than raw character codes.
                return left.getKey().equals(selected) ? -1
                    : right.getKey().equals(selected) ? 1
                    : collator.compare(left.getValue().getDisplayName(), right.getValue().getDisplayName());
            }
        });

        adapter.notifyDataSetChanged();
    }
}
