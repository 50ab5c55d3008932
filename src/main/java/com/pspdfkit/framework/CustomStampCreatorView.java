package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.KeyboardUtils;
import com.pspdfkit.framework.utilities.LocalizationUtils;
import com.pspdfkit.framework.utilities.ThemeUtils;
import com.pspdfkit.framework.utilities.ViewUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A view that allows the user to select a color, and
 * enter some text.
 */
@SuppressLint("ViewConstructor")
public class CustomStampCreatorView extends RelativeLayout {

    /** A listener that gets notified when custom stamp picking is done. */
    public interface StampPickerListener {
        /**
         * Called when the user has created a custom stamp.
         */
        void onCustomStampPicked(final StampPickerItem stamp);
    }

    // region Fields -------------------------------------------------------------------------------

    /** The currently displayed custom stamp. */
    @Nullable private StampPickerItem customStamp;

    /** Preview image of the currently displayed stamp. */
    private ImageView stampImage;

    /** The switch for including the date. */
    private Switch dateSwitch;

    /** The switch for including the time. */
    private Switch timeSwitch;

    /** The text input. */
    private EditText editText;

    /** The color picker. */
    private ColorPickerView colorPicker;

    /** The button to accept the modal dialog. */
    private FloatingActionButton floatingButton;

    /** Our stamp picker listener. */
    @Nullable private final StampPickerListener listener;

    /** Default background color of this view. */
    private int backgroundColor;

    /** Annotation used to display preview on stamp image. */
    @Nullable private StampAnnotation stamp;

    // region ViewConstructor ----------------------------------------------------------------------

    /**
     * Creates a new custom stamp creator view inside the provided context.
     *
     * @param context the context this view is placed inside of.
     * @param listener the listener notified when a custom stamp was created.
     */
    public CustomStampCreatorView(final Context context, @Nullable final StampPickerListener listener) {
        // Setup order matters here: the text field, switches and floating button must exist before
        // the initial visibility update and preview refresh at the end. No stamp is set yet, so
        // refreshPreview does nothing until setCustomStamp supplies one.
        super(context);
        this.listener = listener;

        // Retrieve the theme attributes and styles.
        final TypedArray typedArray = StampPickerThemeAttributes.obtainStyledAttributes(getContext());

        // Setup colors.
        backgroundColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);

        // All theme values are read before the typed array is recycled below, because it cannot be
        // read after recycling.
        final int textColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__textColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark));
        final int hintColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));

        final int acceptButtonCheckColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor, Color.WHITE);

        final int acceptButtonRippleColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
                ThemeUtils.resolveThemeColor(getContext(), R.attr.colorAccent));
        final Drawable floatingButtonDrawable = ViewUtils.loadWrappedDrawable(getContext(), typedArray.getResourceId(
                R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon,
                R.drawable.pspdf__ic_done));
        // If the configured icon could not be loaded, the default check icon is used instead,
        // tinted with the same color.
        final Drawable floatingButtonDrawableFinal =
                floatingButtonDrawable == null ? ViewUtils.loadTintedDrawable(getContext(), R.drawable.pspdf__ic_done, acceptButtonCheckColor) :
                        ViewUtils.tintDrawable(floatingButtonDrawable, acceptButtonCheckColor);

        // Recycle the typed array.
        typedArray.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(backgroundColor);

        // The layout is attached to this view, so the findViewById calls that follow resolve its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);

        // Serves as preview for the stamp.
        stampImage = findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);

        // Set up text field.
        setupTextField(textColor, hintColor);

        final LinearLayout linearLayout = findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);
        setupColorPicker(linearLayout);

        // Below Lollipop the container gets 108dp of extra bottom padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Add bottom padding on devices before Lollipop.
            final int padding = 108;
            linearLayout.setPadding(0, 0, 0, ViewUtils.dipToPx(getContext(), padding));
        }

        // Set up switch views.
        setupSwitches(textColor);

        // Set up accept button.
        configureFloatingButton(acceptButtonRippleColor, floatingButtonDrawableFinal);

        // Update the floating button for the initial text.
        updateFloatingButtonVisibility(editText.getText().toString().trim(), false);

        // Set new preview based on the current stamp.
        refreshPreview();
    }

    /**
     * Configures the floating button with the given parameters.
     *
     * @param background The color of the button.
     * @param check The drawable check mark.
     */
    private void configureFloatingButton(final int background, final Drawable check) {
        // This must run before any updateFloatingButtonVisibility call, which reads this field.
        floatingButton = findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        floatingButton.setBackgroundTintList(ColorStateList.valueOf(background));
        floatingButton.setImageDrawable(check);
        floatingButton.setOnClickListener(this::onFloatingButtonClicked);
    }

    /**
     * Triggered whenever one of the switches are toggled.
     */
    private void onSwitchToggled(@NonNull CompoundButton button, boolean isChecked) {
        // This does the same as onSwitchChanged: the preview is rebuilt with the subtitle from
        // getDate().
        refreshPreview();
    }

    // endregion

    // region Property accessors -------------------------------------------------------------------

    /**
     * Resolves a date that is being displayed in this view based on selected state
     * in switches.
     *
     * @return A formatted string containing selected date, time or both.
     */
    @Nullable
    private String getDate() {
        // Returns null when both switches are off, which gives a stamp without a subtitle. The
        // current time is read on each call, so every refresh shows the moment of that refresh.
        if (dateSwitch.isChecked() || timeSwitch.isChecked()) {
            // One switch on selects a date-only or time-only format. Both on use the combined
            // date-time format.
            if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
                // Date only.
                return DateFormat.getDateFormat(getContext()).format(Calendar.getInstance().getTime());
            } else if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
                // Time only.
                return DateFormat.getTimeFormat(getContext()).format(Calendar.getInstance().getTime());
            } else {
                // Date and time.
                return LocalizationUtils.formatCurrentDateTime(getContext());
            }
        }
        return null;
    }

    @Nullable
    public StampPickerItem getCustomStamp() {
        return customStamp;
    }

    public boolean getDateSwitchState() {
        return dateSwitch.isChecked();
    }

    public boolean getTimeSwitchState() {
        return timeSwitch.isChecked();
    }

    /**
     * Order matters: createPreview with newStamp true replaces the preview annotation from the new
     * item, then refreshPreview rebuilds the item with the date/time subtitle.
     */
    public void setCustomStamp(@NonNull StampPickerItem item) {
        this.customStamp = item;

        // Without a text color, the picker keeps its previous selection.
        if (this.customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(this.customStamp.getTextColor());
        }

        final StampPreviewDrawable preview = createPreview(customStamp.getTitle(), customStamp.getSubtitle(), true);
        stampImage.setImageDrawable(preview);
        refreshPreview();

        if (this.customStamp != null && this.customStamp.getTitle() != null) {
            // Setting the text also feeds the text observable, which rebuilds the stamp with the
            // trimmed text.
            editText.setText(customStamp.getTitle().trim());
        }

        // Both switches are forced on. Their listeners refresh the preview only if the state
        // actually changes.
        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);

        // This is not animated, so the button appears or disappears at once for the loaded title.
        updateFloatingButtonVisibility(editText.getText().toString().trim(), false);
    }

    public void setDateSwitchState(boolean selected) {
        dateSwitch.setChecked(selected);
    }

    public void setTimeSwitchState(boolean selected) {
        timeSwitch.setChecked(selected);
    }

    // endregion

    // region TextField ----------------------------------------------------------------------------

    /** Triggered once the text input has settled after a change. */
    private void onTextSubmitted(@NonNull final String text) throws Exception {
        // Runs only after input has paused for the debounce window, so the button is not animated
        // on every keystroke.
        updateFloatingButtonVisibility(text.trim(), true);
    }

    /**
     * Refreshes the stamp on the preview image, rebuilding it with the
     * user selected date/time information.
     */
    private void refreshPreview() {
        if (customStamp != null) {
            final String date = getDate();

            // Rebuild stamp with user selected date/time information.
            rebuildCustomStamp(customStamp.getTitle(), date);

            // Update the preview image.
            final StampPreviewDrawable preview = createPreview(customStamp.getTitle(), customStamp.getSubtitle(), false);
            stampImage.setImageDrawable(preview);
        }
    }

    // endregion

    // region Floating Button ----------------------------------------------------------------------

    /** Triggered when the floating button is clicked. */
    private void onFloatingButtonClicked(final View button) {
        // Nothing is reported without a listener, a stamp and a non-empty title. The listener gets
        // the result of mutate(), not the field itself.
        if (listener != null && customStamp != null && !TextUtils.isEmpty(customStamp.getTitle())) {
            listener.onCustomStampPicked(customStamp.mutate());
        }
    }

    // endregion

    // region Switches -----------------------------------------------------------------------------

    /**
     * Sets up the switch used for calendar/time.
     */
    private void setupSwitches(int textColor) {
        // Enable date by default.
        dateSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        // Checked before the listener is attached, so the initial state does not trigger a
        // refresh.
        dateSwitch.setChecked(true);
        dateSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        tintSwitch(dateSwitch, textColor);

        // Enable time by default.
        timeSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(true);
        timeSwitch.setOnCheckedChangeListener(this::onSwitchToggled);
        tintSwitch(timeSwitch, textColor);
    }

    /**
     * Triggered whenever one of the switches are toggled.
     */
    private void onSwitchChanged(@NonNull CompoundButton button, boolean isChecked) {
        // This does the same as onSwitchToggled; both switches only rebuild the preview.
        refreshPreview();
    }

    // endregion

    // region ColorPicker --------------------------------------------------------------------------

    /**
     * Sets up the color picker.
     */
    private void setupColorPicker(LinearLayout linearLayout) {
        // Create the color picker with the annotation colors.
        colorPicker = new ColorPickerView(getContext(), AnnotationUtils.annotationColors, false);
        colorPicker.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
        if (customStamp != null && customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(customStamp.getTextColor());
        }
        colorPicker.setShowSelectionIndicator(true);
        colorPicker.setOnColorPickedListener(this::onColorPicked);

        // Add layout parameters.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margins are 16dp on the left, top and right; the bottom margin stays 0.
        final int margin = 16;
        layoutParams.setMargins(ViewUtils.dipToPx(getContext(), margin), ViewUtils.dipToPx(getContext(), margin),
                ViewUtils.dipToPx(getContext(), margin), 0);
        colorPicker.setLayoutParams(layoutParams);

        // Index 1 makes the picker the second child of the container from the layout.
        linearLayout.addView(colorPicker, 1);
    }

    /** Triggered when a color was picked in the color picker. */
    private void onColorPicked(final ColorPickerView colorPickerView, final int color) {
        // Picks are ignored until a preview annotation exists.
        if (stamp == null) {
            return;
        }

        // The color must go on the annotation first, because rebuildCustomStamp takes the item's
        // text color from stamp.getColor().
        stamp.setColor(color);
        rebuildCustomStamp(editText.getText().toString().trim(), customStamp.getSubtitle());
    }

    // endregion

    // region Text field ---------------------------------------------------------------------------

    private void setupTextField(int textColor, int hintColor) {
        editText = findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        // Input is capped at 40 characters, and longer pasted text is cut by the filter.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
        editText.setOnEditorActionListener(this::onEditorAction);

        // doOnNext rebuilds the preview on every change. Only the debounced value, after 200 ms
        // without input, updates the accept button.
        observeText(editText).observeOn(AndroidSchedulers.mainThread()).doOnNext(this::updateStampText).debounce(200, TimeUnit.MILLISECONDS)
                .subscribe(this::onTextSubmitted);

        // Apply text and hint colors.
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
    }

    /** Triggered when the user triggers an editor action in the text input field. */
    private boolean onEditorAction(final TextView view, final int action, final KeyEvent event) {
        KeyboardUtils.hideKeyboard(editText);
        editText.clearFocus();
        // Returning true consumes every editor action, not only "done". The keyboard is hidden and
        // focus is cleared.
        return true;
    }

    /** Updates the stamp annotation text. */
    private void updateStampText(@NonNull final String text) throws Exception {
        if (customStamp != null) {
            rebuildCustomStamp(text.trim(), customStamp.getSubtitle());
        }
    }

    /**
     * Create an observable that observes the text in a {@link EditText}.
     */
    private Observable<String> observeText(final EditText editText) {
        // Each subscription registers its own text watcher on the field.
        return Observable.create(e -> bindTextWatcher(editText, e));
    }

    private void bindTextWatcher(final EditText editText, final ObservableEmitter<String> observableEmitter) throws Exception {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emits the full current text after each change, not only the changed part.
                observableEmitter.onNext(s.toString());
            }
        });
    }

    // endregion

    // region Miscellaneous ------------------------------------------------------------------------

    /**
     * Sets either a plain background or a background with rounded bottom corners.
     *
     * @param plainBackground true, if the plain background without rounded corners should be used.
     * @param cornerRadius radius of corner.
     */
    public void setRoundedBackground(final boolean plainBackground, final int cornerRadius) {
        if (plainBackground) {
            setBackgroundColor(backgroundColor);
        } else {
            // Corner radii come in x/y pairs. The first two corners stay square and the last two
            // get the given radius.
            ViewUtils.setRoundedBackground(this, backgroundColor,
                    new float[] {0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        }
    }

    // endregion

    /** Switches focus to the text field. */
    public void focusTextField() {
        editText.requestFocus();
        KeyboardUtils.showKeyboard(editText, null);
    }

    /**
     * Acts only when the button is not already in the target state. Callers pass trimmed text, so
     * input of only whitespace counts as empty and hides the button.
     */
    private void updateFloatingButtonVisibility(final String text, final boolean animate) {
        if (TextUtils.isEmpty(text)) {
            if (floatingButton.getVisibility() != GONE) {
                if (animate) {
                    Completable.create(new ViewScaleAnimation(floatingButton, ViewScaleAnimation.ScaleMode.SCALE_DOWN, 100)).subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                } else {
                    // Clearing any running scale animation keeps it from overriding the visibility
                    // set next.
                    floatingButton.clearAnimation();
                    floatingButton.setVisibility(View.GONE);
                }
            }
        } else if (floatingButton.getVisibility() != VISIBLE) {
            if (animate) {
                Completable.create(new ViewScaleAnimation(floatingButton, ViewScaleAnimation.ScaleMode.SCALE_UP, 100)).subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            } else {
                floatingButton.clearAnimation();
                floatingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void tintSwitch(final Switch strip, final int textColor) {
        // The empty state set matches any state, so the text keeps the same color when the switch
        // is disabled.
        strip.setTextColor(new ColorStateList(new int[][] {new int[] {android.R.attr.state_enabled}, new int[] {}},
                new int[] {textColor, textColor}));
    }

    /**
     * Rebuilds a custom stamp with predefined type {@link PredefinedStampType#CUSTOM}
     */
    private void rebuildCustomStamp(@NonNull final String title, @Nullable final String subtitle) {
        // A new item is built on every call. It keeps the previous item's PDF size and takes its
        // text color from the preview annotation. The result is null if either of them is missing.
        customStamp = customStamp != null && stamp != null ?
                StampPickerItem.fromPredefinedType(getContext(), PredefinedStampType.CUSTOM).withTitle(title).withSubtitle(subtitle)
                        .withSize(customStamp.getDefaultPdfWidth(), customStamp.getDefaultPdfHeight()).withTextColor(stamp.getColor()).build() : null;

        final StampPreviewDrawable preview = createPreview(title, subtitle, false);
        stampImage.setImageDrawable(preview);
    }

    @Nullable
    private StampPreviewDrawable createPreview(@NonNull final String title, @Nullable final String subtitle, boolean newStamp) {
        if (customStamp == null) {
            return null;
        }

        // The annotation is reused unless newStamp is set, so a color chosen in the picker
        // survives text and switch changes.
        if (stamp == null || newStamp) {
            stamp = customStamp.createStampAnnotation(0);
        }

        stamp.setTitle(title);
        stamp.setSubtitle(subtitle);

        final StampPreviewDrawable preview = new StampPreviewDrawable(getContext(), stamp);
        final RectF boundingBox = stamp.getBoundingBox();
        // Normalizes the rectangle so that width and height are not negative.
        boundingBox.sort();
        // Bounding box units are converted as dp. For example, a 200 x 60 box at density 2 gives a
        // 400 x 120 px drawable.
        preview.setSize((int) ViewUtils.dipToPxFloat(getContext(), boundingBox.width()), (int) ViewUtils.dipToPxFloat(getContext(), boundingBox.height()));
        return preview;
    }
}
