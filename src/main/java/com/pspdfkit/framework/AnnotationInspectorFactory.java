/*
 * Builds the ordered list of inspector views that let a user edit an annotation tool's properties,
 * and writes each edit back. createInspectorViews asks the configuration inherited from
 * AnnotationInspectorBase whether each property is supported for the tool and variant. For each
 * supported one it reads the current value from the controller and hands it, with a listener, to a
 * create helper of the base class. Each listener calls a private apply method that stores the new
 * value in the preferences for that tool and variant and also sets it on the controller, so both
 * hold the same value.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.LocalizationUtils;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.RedactionAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.inspector.views.TextInputInspectorView;
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnotationInspectorFactory extends AnnotationInspectorBase {

    /**
     * Source of every current value shown in the pickers and target of every edit; its fragment
     * also supplies the context, preferences and configuration passed to the base class.
     */
    @NonNull
    private final AnnotationCreationController controller;

    /**
     * The controller's fragment must already be attached, because requireContext throws an
     * IllegalStateException when it has no context.
     */
    public AnnotationInspectorFactory(@NonNull AnnotationCreationController controller) {
        super(controller.getFragment().requireContext(),
            controller.getFragment().getAnnotationPreferences(),
            controller.getFragment().getAnnotationConfiguration());
        this.controller = controller;
    }

    /**
     * Returns a list of views for the inspector for the provided tool.
     *
     * @param tool The tool for which we want the views for the inspector.
     * @return List of views for the inspectors. Or an empty list if the tool doesn't have any
     *     inspector.
     */
    @NonNull
    public List<PropertyInspectorView> createInspectorViews(
        @NonNull AnnotationTool tool,
        @Nullable AnnotationToolVariant variant) {

        // SIGNATURE and NOTE tools get no inspector at all, matching hasConfigurableProperties,
        // which returns false for the same two tools.
        boolean isSignatureTool = tool == AnnotationTool.SIGNATURE || tool == AnnotationTool.NOTE;
        // Collections.emptyList is immutable, so callers must not add views to the list returned
        // for these tools.
        if (isSignatureTool)
            return Collections.emptyList();

        // Views are appended in a fixed order: preview, font, overlay text, repeat toggle, color,
        // outline color, fill color, thickness, text size, border style, line ends, then alpha.
        List<PropertyInspectorView> views = new ArrayList<>();

        // The preview configuration can be null for a tool that has none, and then no preview view
        // is added.
        AnnotationPreviewConfiguration previewConfiguration = getAnnotationConfiguration()
            .get(tool, variant, AnnotationPreviewConfiguration.class);

        // The annotation type is only needed by the shape preview below.
        AnnotationType annotationType = tool.toAnnotationType();

        // Only the tools listed in this chain get a preview; any other tool with preview enabled
        // adds nothing here.
        if (previewConfiguration != null && previewConfiguration.isPreviewEnabled()) {
            if (tool == AnnotationTool.FREETEXT) {
                views.add(new FreeTextAnnotationPreviewInspectorView(getContext(), controller));
            } else if (tool == AnnotationTool.INK || tool == AnnotationTool.MAGIC_INK) {
                views.add(new InkAnnotationPreviewInspectorView(getContext(), controller));
            } else if (tool == AnnotationTool.LINE
                || tool == AnnotationTool.SQUARE
                || tool == AnnotationTool.CIRCLE
                || tool == AnnotationTool.POLYGON
                || tool == AnnotationTool.POLYLINE) {
                views.add(
                    new ShapeAnnotationPreviewInspectorView(
                        getContext(), annotationType, controller));
            } else if (tool == AnnotationTool.REDACTION) {
                views.add(new RedactionAnnotationPreviewInspectorView(getContext(), controller));
            }
        }

        // Render font picker.

        // Listen for font changes.
        Font currentFont = controller.getFont();
        // The lambda captures tool and variant, so a font chosen later is stored under the same
        // preferences entry this inspector was built for.
        FontPickerInspectorView.FontPickerListener fontPickerListener = font -> applyFont(
            tool, variant, font);

        PropertyInspectorView fontPickerView = null;
        // The configuration is fetched only once the property is known to be supported, so
        // createFontPicker gets the configuration for a supported property.
        if (getAnnotationConfiguration().isAnnotationPropertySupported(
            tool, variant, AnnotationProperty.FONT)) {
            // Create font picker view.
            AnnotationFontConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationFontConfiguration.class);
            fontPickerView = createFontPicker(configuration, currentFont, fontPickerListener);
        }
        // A create helper may return null, so each picker is added only when one was actually
        // built.
        if (fontPickerView != null) {
            views.add(fontPickerView);
        }

        // Handle overlay text.
        String overlayText = controller.getOverlayText();
        TextInputInspectorView.TextInputListener overlayTextListener = (view, text) -> applyOverlayText(
            tool, variant, view, text);
        PropertyInspectorView overlayTextView = null;
        // The overlay text field and the repeat toggle are gated by separate properties but both
        // read AnnotationOverlayTextConfiguration.
        if (getAnnotationConfiguration().isAnnotationPropertySupported(
            tool, variant, AnnotationProperty.OVERLAY_TEXT)) {
            AnnotationOverlayTextConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationOverlayTextConfiguration.class);
            overlayTextView = createOverlayTextPicker(configuration, overlayText, overlayTextListener);
        }
        if (overlayTextView != null) {
            views.add(overlayTextView);
        }

        // Handle repeat overlay text.
        boolean repeatOverlayText = controller.getRepeatOverlayText();
        TogglePickerInspectorView.TogglePickerListener repeatOverlayTextListener = (view, value) -> applyRepeatOverlayText(
            tool, variant, view, value);
        PropertyInspectorView overlayTextRepeatView = null;
        // Supporting OVERLAY_TEXT does not imply REPEAT_OVERLAY_TEXT, so a tool can show the text
        // field without the toggle.
        if (getAnnotationConfiguration().isAnnotationPropertySupported(
            tool, variant, AnnotationProperty.REPEAT_OVERLAY_TEXT)) {
            AnnotationOverlayTextConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationOverlayTextConfiguration.class);
            overlayTextRepeatView = createRepeatOverlayTextPicker(configuration, repeatOverlayText, repeatOverlayTextListener);
        }
        if (overlayTextRepeatView != null) {
            views.add(overlayTextRepeatView);
        }

        // Render color picker.
        int currentColor = controller.getColor();
        ColorPickerInspectorView.ColorPickerListener colorPickerListener = (view, color) -> applyColor(tool, variant, view, color);
        PropertyInspectorView colorPickerView = null;
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.COLOR)) {
            AnnotationColorConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationColorConfiguration.class);
            // The color picker's enabled flag follows COLOR support.
            boolean isEnabled = getAnnotationConfiguration().isAnnotationPropertySupported(
                tool, variant, AnnotationProperty.COLOR);
            // Inside this branch isEnabled is always true, since the branch runs only when COLOR
            // is supported.
            colorPickerView = createColorPicker(configuration, currentColor, isEnabled, colorPickerListener);
        }
        // colorPickerView is kept in a variable because the standalone swap below compares against
        // this exact instance.
        if (colorPickerView != null) {
            views.add(colorPickerView);
        }

        // Render outline color picker.
        int currentOutlineColor = controller.getOutlineColor();
        ColorPickerInspectorView.ColorPickerListener outlineColorPickerListener = (view, color) -> applyOutlineColor(
            tool, variant, view, color);
        PropertyInspectorView outlineColorPickerView = null;
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.OUTLINE_COLOR)) {
            AnnotationOutlineColorConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationOutlineColorConfiguration.class);
            outlineColorPickerView = createOutlineColorPicker(configuration, currentOutlineColor, outlineColorPickerListener);
        }
        if (outlineColorPickerView != null) {
            views.add(outlineColorPickerView);
        }

        // Render fill color picker.
        int currentFillColor = controller.getFillColor();
        ColorPickerInspectorView.ColorPickerListener fillColorPickerListener = (view, color) -> applyFillColor(
            tool, variant, view, color);
        PropertyInspectorView fillColorPickerView = null;
        // Fill color here is gated by FILL_COLOR; the line and polyline block adds its own fill
        // picker gated by LINE_ENDS_FILL_COLOR.
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.FILL_COLOR)) {
            AnnotationFillColorConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationFillColorConfiguration.class);
            fillColorPickerView = createFillColorPicker(configuration, currentFillColor, fillColorPickerListener);
        }
        if (fillColorPickerView != null) {
            views.add(fillColorPickerView);
        }

        // Render thickness picker.
        float currentThickness = controller.getThickness();
        SliderPickerInspectorView.SliderPickerListener thicknessPickerListener = (view, thickness) -> applyThickness(
            tool, variant, view, thickness);
        PropertyInspectorView thicknessPickerView = null;
        // The slider reports thickness as an int, which applyThickness stores as a float in the
        // preferences.
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.THICKNESS)) {
            AnnotationThicknessConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationThicknessConfiguration.class);
            thicknessPickerView = createThicknessPicker(configuration, currentThickness, thicknessPickerListener);
        }
        if (thicknessPickerView != null) {
            views.add(thicknessPickerView);
        }

        // Render text size picker.
        float currentTextSize = controller.getTextSize();
        SliderPickerInspectorView.SliderPickerListener textSizePickerListener = (view, value) -> applyTextSize(
            tool, variant, view, value);
        PropertyInspectorView textSizePickerView = null;
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.TEXT_SIZE)) {
            AnnotationTextSizeConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationTextSizeConfiguration.class);
            textSizePickerView = createTextSizePicker(configuration, currentTextSize, textSizePickerListener);
        }
        if (textSizePickerView != null) {
            views.add(textSizePickerView);
        }

        // Render border style picker.
        BorderStylePreset currentBorderStylePreset = controller.getBorderStylePreset();
        BorderStylePickerInspectorView.BorderStylePickerListener borderStylePickerListener = (view, preset) -> applyBorderStylePreset(
            tool, variant, view, preset);
        PropertyInspectorView borderStylePickerView = null;
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.BORDER_STYLE)) {
            AnnotationBorderStyleConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationBorderStyleConfiguration.class);
            borderStylePickerView = createBorderStylePicker(configuration,
                currentBorderStylePreset, borderStylePickerListener);
        }
        if (borderStylePickerView != null) {
            views.add(borderStylePickerView);
        }

        //Render line ends picker for callout tool.
        if (tool == AnnotationTool.FREETEXT_CALLOUT) {

            // A callout edits only the first element of the line ends pair, under the "line end"
            // title and with isStartLineEnd false; its listener replaces that first element.
            LineEndType endTypeCallout = controller.getLineEnds().first;
            String title = LocalizationUtils.getLocalizedString(getContext(), R.string.pspdf__picker_line_end);
            LineEndTypePickerInspectorView.LineEndTypePickerListener listener = (view, endType) -> applyLineEndEnd(
                tool, variant, view, endType);

            // createLineEndsView returns null when LINE_ENDS is unsupported, so the callout then
            // gets no line end picker.
            PropertyInspectorView lineEndsPickerView = createLineEndsView(
                tool, variant, endTypeCallout, title, false, listener);

            if (lineEndsPickerView != null) {
                views.add(lineEndsPickerView);
            }
        }

        //Render line ends picker for line and polyline tool.
        if (tool == AnnotationTool.LINE || tool == AnnotationTool.POLYLINE) {
            // Render line start picker.
            Pair<LineEndType, LineEndType> lineEnds = controller.getLineEnds();

            // For lines and polylines the start picker shows the first element of the pair and is
            // created with isStartLineEnd true.
            String titleStart = LocalizationUtils.getLocalizedString(getContext(), R.string.pspdf__picker_line_start);
            // This listener replaces the first element of the pair and keeps the second.
            LineEndTypePickerInspectorView.LineEndTypePickerListener startLineEndsListener =
                (view, endType) -> applyLineEndEndFromPicker(tool, variant, view, endType);

            PropertyInspectorView startLineEndsPickerView = createLineEndsView(
                tool, variant, lineEnds.first, titleStart, true, startLineEndsListener);

            if (startLineEndsPickerView != null) {
                views.add(startLineEndsPickerView);
            }

            // Render line end picker.
            String titleEnd = LocalizationUtils.getLocalizedString(getContext(), R.string.pspdf__picker_line_end);
            // The end picker shows the second element; applyLineEndStart keeps the first element
            // and replaces the second.
            LineEndTypePickerInspectorView.LineEndTypePickerListener endLineEndsListener =
                (view, endType) -> applyLineEndStart(tool, variant, view, endType);

            PropertyInspectorView endLineEndsPickerView = createLineEndsView(
                tool, variant, lineEnds.second, titleEnd, false, endLineEndsListener);

            if (endLineEndsPickerView != null) {
                views.add(endLineEndsPickerView);
            }

            // Render fill color picker.
            int lineEndsFillColor = controller.getFillColor();
            // This picker writes the same fill color preference and controller value as the main
            // fill picker, but it is gated by LINE_ENDS_FILL_COLOR.
            ColorPickerInspectorView.ColorPickerListener lineEndsFillColorColorPickerListener = (view, color) -> applyFillColorFromPicker(
                tool, variant, view, color);
            PropertyInspectorView lineEndsergedFillColorView = null;
            if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.LINE_ENDS_FILL_COLOR)) {
                AnnotationFillColorConfiguration configuration = getAnnotationConfiguration().get(
                    tool, variant, AnnotationFillColorConfiguration.class);
                // Both fill pickers take AnnotationFillColorConfiguration, so a line can show two
                // fill pickers built from one configuration.
                lineEndsergedFillColorView = createLineEndsFillColorPicker(configuration, lineEndsFillColor, lineEndsFillColorColorPickerListener);
            }
            if (lineEndsergedFillColorView != null) {
                views.add(lineEndsergedFillColorView);
            }
        }

        // Render picked color picker.
        // If the color picker is the only view, it gets replaced by a standalone color picker.
        if (views.size() == 1 && views.get(0) == colorPickerView) {
            // The check runs before alpha is added, so alpha does not count toward the size. For
            // example, a tool with only COLOR and ANNOTATION_ALPHA has [color] here; it ends as
            // [standalone color, alpha]. A preview or any other picker prevents the swap.
            int pickedColor = controller.getColor();
            ColorPickerInspectorView.ColorPickerListener pickedColorListener = (view, color) -> applyPickedColor(
                tool, variant, view, color);
            PropertyInspectorView pickedColorView = null;
            // If COLOR were unsupported, colorPickerView would be null and could not equal the
            // first view, so this check only repeats the condition already met.
            if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.COLOR)) {
                AnnotationColorConfiguration configuration = getAnnotationConfiguration().get(
                    tool, variant, AnnotationColorConfiguration.class);
                pickedColorView = createStandaloneColorPicker(configuration, pickedColor, pickedColorListener);
            }
            if (pickedColorView != null) {
                // The regular picker is removed only once a standalone one exists, so a null
                // result leaves the original picker in place.
                views.remove(colorPickerView);
                views.add(pickedColorView);
            }
        }

        // Render alpha picker.
        float currentAlpha = controller.getAlpha();
        // The alpha slider reports an int that applyAlpha scales down by 100.
        SliderPickerInspectorView.SliderPickerListener alphaPickerListener = (view, alpha) -> applyAlpha(tool, variant, view, alpha);
        PropertyInspectorView alphaPickerView = null;
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.ANNOTATION_ALPHA)) {
            AnnotationAlphaConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationAlphaConfiguration.class);
            alphaPickerView = createAlphaPicker(configuration, currentAlpha, alphaPickerListener);
        }
        if (alphaPickerView != null) {
            views.add(alphaPickerView);
        }
        // The list is mutable, unlike the empty list returned for SIGNATURE and NOTE.
        return views;
    }

    /**
     * Returns true as soon as any property that AnnotationUtils.isNotNoteProperty accepts is
     * supported for the tool and variant, and false for SIGNATURE and NOTE or when none is
     * supported.
     */
    public boolean hasConfigurableProperties(@NonNull final AnnotationTool tool, @Nullable final AnnotationToolVariant variant) {
        boolean isSignatureTool = tool == AnnotationTool.SIGNATURE || tool == AnnotationTool.NOTE;
        if (isSignatureTool) {
            return false;
        }
        // The loop stops at the first supported property, so its cost depends on where that
        // property falls in the enum order.
        for (AnnotationProperty property : AnnotationProperty.values()) {
            if (AnnotationUtils.isNotNoteProperty(property) && getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, property)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs the same writes as applyColor, so the standalone picker and the regular picker keep
     * preferences and controller in step the same way.
     */
    private void applyPickedColor(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, PropertyInspectorView view, int color) {
        getAnnotationPreferences().setColor(tool, variant, color);
        controller.setColor(color);
    }

    /**
     * The preferences are written before the controller, under the tool and variant captured when
     * the view was created.
     */
    private void applyColor(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, PropertyInspectorView view, int color) {
        getAnnotationPreferences().setColor(tool, variant, color);
        controller.setColor(color);
    }

    private void applyOutlineColor(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, PropertyInspectorView view, int color) {
        getAnnotationPreferences().setOutlineColor(tool, variant, color);
        controller.setOutlineColor(color);
    }

    private void applyFillColor(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, PropertyInspectorView view, int color) {
        getAnnotationPreferences().setFillColor(tool, variant, color);
        controller.setFillColor(color);
    }

    /**
     * The slider gives an int; the preferences receive it as a float, while the controller
     * receives the int value.
     */
    private void applyThickness(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, SliderPickerInspectorView view, int value) {
        getAnnotationPreferences().setThickness(tool, variant, (float) value);
        controller.setThickness(value);
    }

    /**
     * Replaces the first element of the current pair and keeps the second: with ends (A, B) and a
     * choice of C, both preferences and controller get (C, B).
     */
    private void applyLineEndEnd(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, LineEndTypePickerInspectorView view, LineEndType endType) {

        // The pair is read from the controller at call time, so an edit made meanwhile by the
        // other picker is kept.
        Pair<LineEndType, LineEndType> lineEnds = controller.getLineEnds();
        getAnnotationPreferences().setLineEnds(tool, variant, endType, lineEnds.second);
        controller.setLineEnds(endType, lineEnds.second);
    }

    /**
     * Keeps the first element and replaces the second: with ends (A, B) and a choice of C, the
     * result is (A, C).
     */
    private void applyLineEndStart(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, LineEndTypePickerInspectorView view, LineEndType endType) {

        Pair<LineEndType, LineEndType> lineEnds = controller.getLineEnds();

        getAnnotationPreferences().setLineEnds(tool, variant, lineEnds.first, endType);
        controller.setLineEnds(lineEnds.first, endType);
    }

    /**
     * Applies the same replacement of the first element as applyLineEndEnd, for the line and
     * polyline start picker.
     */
    private void applyLineEndEndFromPicker(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, LineEndTypePickerInspectorView view, LineEndType endType) {

        Pair<LineEndType, LineEndType> lineEnds = controller.getLineEnds();
        getAnnotationPreferences().setLineEnds(tool, variant, endType, lineEnds.second);
        controller.setLineEnds(endType, lineEnds.second);
    }

    /**
     * Writes the same fill color entry as applyFillColor, so both fill pickers change one value.
     */
    private void applyFillColorFromPicker(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, PropertyInspectorView view, int color) {
        getAnnotationPreferences().setFillColor(tool, variant, color);
        controller.setFillColor(color);
    }

    /**
     * Converts the slider's int into a fraction: a value of 75 becomes 0.75f, which is stored in
     * the preferences and set on the controller.
     */
    private void applyAlpha(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, SliderPickerInspectorView view, int alpha) {
        float alphaFloat = alpha / 100.0f;
        getAnnotationPreferences().setAlpha(tool, variant, alphaFloat);
        controller.setAlpha(alphaFloat);
    }

    private void applyRepeatOverlayText(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, @NonNull TogglePickerInspectorView view, boolean value) {
        getAnnotationPreferences().setRepeatOverlayText(tool, variant, value);
        controller.setRepeatOverlayText(value);
    }

    /**
     * The text is passed on as received, with no trimming or null check.
     */
    private void applyOverlayText(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, @NonNull TextInputInspectorView view, String value) {
        getAnnotationPreferences().setOverlayText(tool, variant, value);
        controller.setOverlayText(value);
    }

    /**
     * Unlike the other apply methods this takes no view, matching the one-argument font listener.
     */
    private void applyFont(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, @NonNull Font font) {
        getAnnotationPreferences().setFont(tool, variant, font);
        controller.setFont(font);
    }

    /**
     * Like thickness, the int slider value is stored as a float in the preferences.
     */
    private void applyTextSize(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, SliderPickerInspectorView view, int value) {
        getAnnotationPreferences().setTextSize(tool, variant, (float) value);
        controller.setTextSize(value);
    }

    private void applyBorderStylePreset(@NonNull AnnotationTool tool, @Nullable AnnotationToolVariant variant, @NonNull BorderStylePickerInspectorView view, BorderStylePreset borderStylePreset) {
        getAnnotationPreferences().setBorderStylePreset(tool, variant, borderStylePreset);
        controller.setBorderStylePreset(borderStylePreset);
    }

    /**
     * Returns null when the tool and variant do not support LINE_ENDS; otherwise it builds a
     * picker for one end, with the given title and start flag.
     */
    @Nullable
    private PropertyInspectorView createLineEndsView(
        @NonNull AnnotationTool tool,
        @Nullable AnnotationToolVariant variant,
        LineEndType currentEndType,
        String title,
        boolean isStartLineEnd,
        LineEndTypePickerInspectorView.LineEndTypePickerListener lineEndsListener) {

        PropertyInspectorView lineEndsPickerView = null;
        if (getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.LINE_ENDS)) {
            AnnotationLineEndsConfiguration configuration = getAnnotationConfiguration().get(
                tool, variant, AnnotationLineEndsConfiguration.class);
            lineEndsPickerView = createLineEndsPicker(configuration, currentEndType, title, isStartLineEnd, lineEndsListener);
        }
        return lineEndsPickerView;
    }
}
