/*
 * Gathers static helpers that the annotation UI uses to turn an annotation, a tool or a type into
 * display resources and labels, to test flags and types, and to read or write type-specific
 * properties through a plain Annotation reference. Most methods switch on getType() and cast to
 * the matching subclass, so each cast relies on the object really being that subclass for the type
 * it reports. The setters return true only when the property applies to the type, so callers can
 * pass any annotation and check the result. Free text setters that change size, font or border
 * width re-run the shared free text layout when both a page size and a configuration registry are
 * given. Palettes, icon maps and the default font are class-level state built once when the class
 * loads.
 */
package com.pspdfkit.framework.utilities;

import static android.graphics.Color.rgb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.framework.DocumentHolder;
import com.pspdfkit.framework.FrameworkHelpers;
import com.pspdfkit.framework.OverlayLayout;
import com.pspdfkit.framework.SchedulerFactory;
import com.pspdfkit.framework.StampColors;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Various Annotation utility methods. */
public class AnnotationUtils {

  /** Default color palette. */
  public static final List<Integer> colorPalette =
      Collections.unmodifiableList(
          Arrays.asList(
              rgb(255, 255, 255), // White
              rgb(188, 198, 203),
              rgb(130, 141, 147),
              rgb(85, 93, 97),
              rgb(0, 0, 0), // Black
              rgb(109, 80, 52), // Brown
              rgb(192, 39, 76), // Dark Red
              rgb(223, 71, 79), // Light Red
              rgb(245, 164, 42), // Orange
              rgb(254, 232, 49), // Yellow
              rgb(158, 214, 0), // Light Green
              rgb(63, 179, 60), // Green
              rgb(8, 204, 180), // Cyan
              rgb(34, 147, 251), // Light Blue
              rgb(75, 100, 227), // Blue
              rgb(143, 91, 255), // Purple
              rgb(226, 67, 252), // Fuchsia
              rgb(253, 99, 145)));

  /** Like colorPalette without brown, but with no color in front. */
  public static final List<Integer> colorPaletteWithNone =
      Collections.unmodifiableList(
          Arrays.asList(
              0, // none
              rgb(255, 255, 255), // White
              rgb(188, 198, 203),
              rgb(130, 141, 147),
              rgb(85, 93, 97),
              rgb(0, 0, 0), // Black
              rgb(192, 39, 76), // Dark Red
              rgb(223, 71, 79), // Light Red
              rgb(245, 164, 42), // Orange
              rgb(254, 232, 49), // Yellow
              rgb(158, 214, 0), // Light Green
              rgb(63, 179, 60), // Green
              rgb(8, 204, 180), // Cyan
              rgb(34, 147, 251), // Light Blue
              rgb(75, 100, 227), // Blue
              rgb(143, 91, 255), // Purple
              rgb(226, 67, 252), // Fuchsia
              rgb(253, 99, 145)));

  /**
   * Six colors built with Color.rgb, which sets full alpha, so every entry is opaque; like the
   * other palettes the list is unmodifiable, and add or set on it throws
   * UnsupportedOperationException.
   */
  public static final List<Integer> highlightColors =
      Collections.unmodifiableList(
          Arrays.asList(
              rgb(255, 238, 88), // Yellow
              rgb(255, 167, 38), // Orange
              rgb(239, 83, 80), // Red
              rgb(236, 64, 122), // Pink
              rgb(66, 165, 245), // Blue
              rgb(102, 187, 106) // Green
              ));

  /**
   * Ten opaque colors built from hex channel values, also wrapped as an unmodifiable list.
   */
  public static final List<Integer> materialColors =
      Collections.unmodifiableList(
          Arrays.asList(
              rgb(0xF4, 0x43, 0x36), // Red
              rgb(0x8B, 0xC3, 0x4A), // Green
              rgb(0x21, 0x96, 0xF3), // Blue
              rgb(0xFC, 0xED, 0x8C), // Yellow
              rgb(0xE9, 0x1E, 0x63), // Pink
              rgb(0xFA, 0xFA, 0xFA), // Grey
              rgb(0xE0, 0xE0, 0xE0), // Grey
              rgb(0x9E, 0x9E, 0x9E), // Grey
              rgb(0x42, 0x42, 0x42), // Grey
              rgb(0x21, 0x21, 0x21))); // Grey

  /** List of annotation colors, for UI purposes. */
  public static final List<Integer> annotationColors =
      Collections.unmodifiableList(
          Arrays.asList(
              0xff7a000e, // Dark Red
              0xff35581a, // Dark Green
              0xff141b4f, // Navy
              0xff32246d, // Dark Purple
              0xffc9a043, // Ochre
              0xfff44336, // Material Color: Red
              0xff8bc34a, // Material Color: Green
              0xff2196f3, // Material Color: Blue
              0xfffced8c, // Material Color: Yellow
              0xffe91e63, // Material Color: Pink
              0xff58000a, // Maroon
              0xffe0e0e0, // Material Color: Grey
              0xff9e9e9e, // Material Color: Grey
              0xff424242, // Material Color: Grey
              0xff000000)); // Black

  // region Note Icons
  /** Note icon names. */
  @NonNull
  public static final List<String> noteIconNames =
      Collections.unmodifiableList(
          Arrays.asList(
              "Comment",
              "RightPointer",
              "RightArrow",
              "Check",
              "Circle",
              "Cross",
              "Insert",
              "NewParagraph",
              "Note",
              "Paragraph",
              "Help",
              "Star"
              ));

  /** Map of note icon names and their corresponding resource ids. */
  @NonNull
  private static final Map<String, Integer> noteIconResIds =
      FrameworkUtils.mapOf(
          MapEntries.entry(noteIconNames.get(0), R.drawable.pspdf__note_icon_comment),
          MapEntries.entry(noteIconNames.get(1), R.drawable.pspdf__note_icon_right_pointer),
          MapEntries.entry(noteIconNames.get(2), R.drawable.pspdf__note_icon_right_arrow),
          MapEntries.entry(noteIconNames.get(3), R.drawable.pspdf__note_icon_check),
          MapEntries.entry(noteIconNames.get(4), R.drawable.pspdf__note_icon_circle),
          MapEntries.entry(noteIconNames.get(5), R.drawable.pspdf__note_icon_cross),
          MapEntries.entry(noteIconNames.get(6), R.drawable.pspdf__note_icon_insert),
          MapEntries.entry(noteIconNames.get(7), R.drawable.pspdf__note_icon_new_paragraph),
          MapEntries.entry(noteIconNames.get(8), R.drawable.pspdf__note_icon_note),
          MapEntries.entry(noteIconNames.get(9), R.drawable.pspdf__note_icon_paragraph),
          MapEntries.entry(noteIconNames.get(10), R.drawable.pspdf__note_icon_help),
          MapEntries.entry(noteIconNames.get(11), R.drawable.pspdf__note_icon_star),
          MapEntries.entry("Key", R.drawable.pspdf__note_icon_key));

  /**
   * Maps a note icon name to its string resource by exact, case-sensitive match. It covers the
   * twelve names in noteIconNames plus Key, which has a drawable in noteIconResIds but is not in
   * noteIconNames. Any other name, for example comment in lower case, returns 0, so callers must
   * treat 0 as no resource. A null name throws NullPointerException, since a switch on a String
   * dereferences it.
   */
  public static int getNoteIconStringRes(@NonNull final String iconName) {
    switch (iconName) {
      case "Comment":
        return R.string.pspdf__note_icon_comment;
      case "RightPointer":
        return R.string.pspdf__note_icon_right_pointer;
      case "RightArrow":
        return R.string.pspdf__note_icon_right_arrow;
      case "Check":
        return R.string.pspdf__note_icon_checkmark;
      case "Circle":
        return R.string.pspdf__note_icon_circle;
      case "Cross":
        return R.string.pspdf__note_icon_cross;
      case "Insert":
        return R.string.pspdf__note_icon_insert_text;
      case "NewParagraph":
        return R.string.pspdf__note_icon_new_paragraph;
      case "Note":
        return R.string.pspdf__note_icon_text_note;
      case "Paragraph":
        return R.string.pspdf__note_icon_paragraph;
      case "Help":
        return R.string.pspdf__note_icon_help;
      case "Star":
        return R.string.pspdf__note_icon_star;
      case "Key":
        return R.string.pspdf__note_icon_key;
      default:
        return 0;
    }
  }
  // endregion

  // region File Icons
  /** Map of file icon names and their corresponding resource ids. */
  @NonNull
  private static final Map<String, Integer> fileIconResIds =
      FrameworkUtils.mapOf(
          MapEntries.entry("Graph", R.drawable.pspdf__file_icon_graph),
          MapEntries.entry("Paperclip", R.drawable.pspdf__file_icon_paperclip),
          MapEntries.entry("PushPin", R.drawable.pspdf__file_icon_push_pin),
          MapEntries.entry("Tag", R.drawable.pspdf__file_icon_tag));
  // endregion

  public static Font defaultFont;

  static {
    // Runs once when the class loads and picks the default font in steps: null without a system
    // font manager, else the font found by the requested name, else the first available font, else
    // null when the manager lists none. Code reading defaultFont must therefore handle null.
    if (SchedulerFactory.getSystemFontManager() == null) {
      AnnotationUtils.defaultFont = null;
    } else {
      Font roboto = SchedulerFactory.getSystemFontManager().getFontByName("Roboto");
      if (roboto != null) {
        AnnotationUtils.defaultFont = roboto;
      } else {
        // getAvailableFonts() is called twice, once for the emptiness check and once for the
        // lookup, so index 0 is read only after the list was seen non-empty.
        AnnotationUtils.defaultFont =
            SchedulerFactory.getSystemFontManager().getAvailableFonts().isEmpty()
                ? null
                : SchedulerFactory.getSystemFontManager().getAvailableFonts().get(0);
      }
    }
  }

  /**
   * The eraser gets its own string before any type mapping; every other tool is mapped to its
   * annotation type and labeled by getTypeStringRes, so a tool whose type has no case there gets
   * the generic annotations string.
   */
  public static int getToolNameRes(@NonNull final AnnotationTool tool) {
    if (tool == AnnotationTool.ERASER) {
      return R.string.pspdf__annotation_type_eraser;
    } else {
      return getTypeStringRes(tool.toAnnotationType());
    }
  }

  /**
   * Delegates with AnnotationToolVariant.defaultVariant(); only the case in getToolColor that
   * compares the variant can answer differently for another variant.
   */
  public static int getToolDefaultColor(
      @NonNull final Context context, @NonNull final AnnotationTool tool) {
    return getToolColor(context, tool, AnnotationToolVariant.defaultVariant());
  }

  /**
   * Picks the color by the tool's ordinal, so the result depends on the declaration order of
   * AnnotationTool: inserting or reordering constants there moves tools into other cases without
   * any compile error. Colors are read from resources through ContextCompat.getColor with the
   * given context.
   */
  public static int getToolColor(
      @NonNull final Context context,
      @NonNull final AnnotationTool tool,
      @NonNull final AnnotationToolVariant variant) {
    // Cases are the ordinals of the annotation tools.
    switch (tool.ordinal()) {
      case 1:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
      case 2:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
      case 3:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
      case 4:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
      case 5:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
      case 7:
        // The highlighter preset uses the highlight color.
        return variant.equals(AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER))
            ? ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
            : ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
      // Ordinals 8 and 11 through 15 all share the default ink color.
      case 8:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
      // Returns 0, which as an Android color int has zero alpha, so this tool's default color is
      // fully transparent.
      case 20:
        return 0;
      case 21:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_redaction);
      // Every ordinal with no case, such as 0, 6, 9, 10 and 16 to 19, gets the default highlight
      // color.
      default:
        return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
    }
  }

  /**
   * Depends on AnnotationTool's declaration order just like getToolColor; ordinal 21 is also the
   * case that getToolColor maps to the redaction color.
   */
  public static int getToolOutlineColor(@NonNull final AnnotationTool tool) {
    // Only the tool with ordinal 21 has a black default outline.
    if (tool.ordinal() == 21) {
      return Color.BLACK;
    }
    return Color.TRANSPARENT;
  }

  /**
   * Get corresponding resource of {@link AnnotationType}
   *
   * @param annotationType Annotations {@link AnnotationType}
   * @return Corresponding resource of {@link AnnotationType}
   */
  public static int getTypeStringRes(@NonNull final AnnotationType annotationType) {
    // Types without a case here, such as NOTE, FILE, SOUND or LINK, get the generic annotations
    // string, so every non-null type yields a string resource.
    switch (annotationType) {
      case HIGHLIGHT:
        return R.string.pspdf__edit_menu_highlight;
      case UNDERLINE:
        return R.string.pspdf__edit_menu_underline;
      case SQUIGGLY:
        return R.string.pspdf__edit_menu_squiggly;
      case STRIKEOUT:
        return R.string.pspdf__edit_menu_strikeout;
      case INK:
        return R.string.pspdf__edit_menu_ink;
      case FREETEXT:
        return R.string.pspdf__edit_menu_freetext;
      case STAMP:
        return R.string.pspdf__annotation_type_stamp;
      case CIRCLE:
        return R.string.pspdf__annotation_type_circle;
      case LINE:
        return R.string.pspdf__annotation_type_line;
      case SQUARE:
        return R.string.pspdf__annotation_type_square;
      case POLYLINE:
        return R.string.pspdf__annotation_type_polyline;
      case POLYGON:
        return R.string.pspdf__annotation_type_polygon;
      case REDACTION:
        return R.string.pspdf__annotation_type_redaction;
      default:
        return R.string.pspdf__annotations;
    }
  }

  /**
   * Looks up the drawable for a note icon name and falls back to the entry for
   * noteIconNames.get(8), the Note name, when the name is unknown. The return unboxes the Integer,
   * which works only because that fallback key is in noteIconResIds; removing or renaming it would
   * make unknown names throw NullPointerException. Key also resolves here through its own map
   * entry.
   */
  public static int getNoteIconRes(@NonNull final String iconName) {
    Integer iconResId = AnnotationUtils.noteIconResIds.get(iconName);
    if (iconResId == null) {
      iconResId = AnnotationUtils.noteIconResIds.get(noteIconNames.get(8));
    }
    return iconResId;
  }

  /**
   * Icon resource id.
   *
   * @param annotation Annotation to get resource for.
   * @return Icon resource id.
   */
  @DrawableRes
  public static int getIconRes(@NonNull Annotation annotation) {
    // Note and file annotations resolve their drawable from their icon name, while a sound
    // annotation always gets the same sound drawable whatever its icon name.
    if (annotation instanceof NoteAnnotation) {
      return getNoteIconRes(((NoteAnnotation) annotation).getIconName());
    } else if (annotation instanceof FileAnnotation) {
      String iconName = ((FileAnnotation) annotation).getIconName();
      // Unknown file icon names fall back to the Paperclip drawable; as with note icons, the
      // unboxing on return depends on that key being in fileIconResIds.
      Integer iconResId = fileIconResIds.get(iconName);
      if (iconResId == null) {
        iconResId = fileIconResIds.get("Paperclip");
      }
      return iconResId;
    } else if (annotation instanceof SoundAnnotation) {
      ((SoundAnnotation) annotation).getIconName();
      return R.drawable.pspdf__ic_sound;
    }
    // Every other annotation class, such as stamps, shapes or widgets, ends here with
    // IllegalArgumentException, so callers must check the class first or use getTypeIconRes, which
    // returns null instead.
    throw new IllegalArgumentException("Only note and file annotations are supported.");
  }

  /**
   * Icon resource id.
   *
   * @param annotation Annotation to get resource for.
   * @return Icon resource id, or null if the type has no icon.
   */
  @Nullable
  public static Integer getTypeIconRes(@NonNull Annotation annotation) {
    // Returns a boxed drawable id per type, or null for types with no case, so callers must
    // null-check before unboxing. Unlike getIconRes it does not throw for unsupported types, and
    // only NOTE and FREETEXT look past the type itself.
    switch (annotation.getType()) {
      case REDACTION:
        return R.drawable.pspdf__ic_redaction;
      case HIGHLIGHT:
        return R.drawable.pspdf__ic_highlight;
      case UNDERLINE:
        return R.drawable.pspdf__ic_underline;
      case STRIKEOUT:
        return R.drawable.pspdf__ic_strikeout;
      case SQUIGGLY:
        return R.drawable.pspdf__ic_squiggly;
      case FREETEXT:
        // The cast assumes every FREETEXT annotation is a FreeTextAnnotation. The callout drawable
        // is chosen by intent here, whereas getToolAndVariant tells callouts apart by non-empty
        // callout points.
        FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation;
        return freeTextAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
            ? R.drawable.pspdf__ic_freetext_callout
            : R.drawable.pspdf__ic_freetext;
      case INK:
        return R.drawable.pspdf__ic_stylus;
      case SQUARE:
        return R.drawable.pspdf__ic_square;
      case CIRCLE:
        return R.drawable.pspdf__ic_circle;
      case LINE:
        return R.drawable.pspdf__ic_line;
      case POLYLINE:
        return R.drawable.pspdf__ic_polyline;
      case POLYGON:
        return R.drawable.pspdf__ic_polygon;
      case NOTE:
        // A note shows its own icon, with the same Note fallback as getNoteIconRes, instead of a
        // generic type icon.
        return getNoteIconRes(((NoteAnnotation) annotation).getIconName());
      case STAMP:
        return R.drawable.pspdf__ic_stamp;
      case SOUND:
        return R.drawable.pspdf__ic_sound;
      case LINK:
        return R.drawable.pspdf__ic_link;
      case FILE:
        return R.drawable.pspdf__ic_file;
      case WIDGET:
        return R.drawable.pspdf__ic_widget;
      case CARET:
        return R.drawable.pspdf__ic_caret;
      case RICHMEDIA:
      case SCREEN:
        return R.drawable.pspdf__ic_richmedia;
      default:
        return null;
    }
  }

  /**
   * Get the string presentation of annotations text content.
   *
   * @param annotation The annotation to extract label from.
   * @return The label of the annotation.
   */
  @NonNull
  public static String getAnnotationLabel(
      @NonNull final Context context, @NonNull final Annotation annotation) {
    // Builds a list label: most types show their contents and otherwise a localized type name; the
    // text markup types also try the marked-up text, ink appends a line count, stamps join title
    // and contents, links use the annotation name, and rich media and screen always show only the
    // type name.
    switch (annotation.getType()) {
      case FREETEXT:
        String defaultLabel = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_freetext);
        String contents = annotation.getContents();
        return !TextUtils.isEmpty(contents) ? contents : defaultLabel;
      case NOTE:
        String labelNote = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_note);
        String contentsFreeText = annotation.getContents();
        return !TextUtils.isEmpty(contentsFreeText) ? contentsFreeText : labelNote;
      case HIGHLIGHT:
        String labelHighlight =
            LocalizationUtils.getString(context, R.string.pspdf__annotation_type_highlight);
        // getContentsOrFallback tries the contents, then the highlighted page text, then this
        // localized label.
        return AnnotationUtils.getContentsOrFallback(annotation, labelHighlight);
      case STRIKEOUT:
        String labelStrikeout =
            LocalizationUtils.getString(context, R.string.pspdf__annotation_type_strikeout);
        return AnnotationUtils.getContentsOrFallback(annotation, labelStrikeout);
      case UNDERLINE:
        String labelUnderline =
            LocalizationUtils.getString(context, R.string.pspdf__annotation_type_underline);
        return AnnotationUtils.getContentsOrFallback(annotation, labelUnderline);
      case SQUIGGLY:
        String labelSquiggly =
            LocalizationUtils.getString(context, R.string.pspdf__annotation_type_squiggly);
        return AnnotationUtils.getContentsOrFallback(annotation, labelSquiggly);
      case INK:
        String labelInk = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_ink);
        // With empty contents the label becomes the type name, a comma and a pluralized line
        // count; for three lines that is the ink label, then ", ", then the plural form chosen for
        // 3. The count part is skipped when an INK-typed object is not an InkAnnotation.
        final StringBuilder stringBuilder = new StringBuilder();
        String contentsInk = annotation.getContents();
        if (!TextUtils.isEmpty(contentsInk)) {
          stringBuilder.append(contentsInk);
        } else {
          stringBuilder.append(labelInk);
          if (annotation instanceof InkAnnotation) {
            int numberOfLines = ((InkAnnotation) annotation).getLines().size();
            stringBuilder.append(", ");
            // The count is passed both as the quantity that selects the plural form and as the
            // format argument inserted into it.
            stringBuilder.append(
                LocalizationUtils.getQuantityString(
                    context,
                    R.plurals.pspdf__lines_number,
                    null,
                    numberOfLines,
                    new Object[] {numberOfLines}));
          }
        }
        return stringBuilder.toString();
      case SQUARE:
        String labelSquare = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_square);
        String contentsSquare = annotation.getContents();
        return !TextUtils.isEmpty(contentsSquare) ? contentsSquare : labelSquare;
      case LINE:
        String labelLine = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_line);
        String contentsLine = annotation.getContents();
        return !TextUtils.isEmpty(contentsLine) ? contentsLine : labelLine;
      case SOUND:
        String labelSound = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_sound);
        String contentsSound = annotation.getContents();
        return !TextUtils.isEmpty(contentsSound) ? contentsSound : labelSound;
      case FILE:
        String labelFile = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_file);
        String contentsFile = annotation.getContents();
        return !TextUtils.isEmpty(contentsFile) ? contentsFile : labelFile;
      case LINK:
        String labelLink = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_link);
        // Link labels come from the annotation name rather than its contents.
        String name = annotation.getName();
        return !TextUtils.isEmpty(name) ? name : labelLink;
      case RICHMEDIA:
        return LocalizationUtils.getString(context, R.string.pspdf__annotation_type_rich_media);
      case CIRCLE:
        String labelCircle = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_circle);
        String contentsCircle = annotation.getContents();
        return !TextUtils.isEmpty(contentsCircle) ? contentsCircle : labelCircle;
      case POLYLINE:
        String labelPolyline =
            LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polyline);
        String contentsPolyline = annotation.getContents();
        return !TextUtils.isEmpty(contentsPolyline) ? contentsPolyline : labelPolyline;
      case SCREEN:
        return LocalizationUtils.getString(context, R.string.pspdf__annotation_type_screen);
      case POLYGON:
        String labelPolygon = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polygon);
        String contentsPolygon = annotation.getContents();
        return !TextUtils.isEmpty(contentsPolygon) ? contentsPolygon : labelPolygon;
      case REDACTION:
        String redaction = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_redaction);
        String contentsRedaction = annotation.getContents();
        return !TextUtils.isEmpty(contentsRedaction) ? contentsRedaction : redaction;
      case STAMP:
        String labelStamp = LocalizationUtils.getString(context, R.string.pspdf__annotation_type_stamp);
        // hasTitle records whether a title was written so that the separator goes only between two
        // parts. Example: title Approved with contents ok gives Approved: ok, contents alone gives
        // ok, and neither gives the stamp type label.
        boolean hasTitle = false;
        StringBuilder labelBuilder = new StringBuilder();
        if (annotation instanceof StampAnnotation) {
          final String title = ((StampAnnotation) annotation).getTitle();
          if (!TextUtils.isEmpty(title)) {
            labelBuilder.append(title);
            hasTitle = true;
          }
        }
        String contentsStamp = annotation.getContents();
        if (!TextUtils.isEmpty(contentsStamp)) {
          // Decide if we need the colon or not
          if (hasTitle) {
            labelBuilder.append(": ");
          }
          labelBuilder.append(contentsStamp);
        }
        final String label = labelBuilder.toString();
        return !TextUtils.isEmpty(label) ? label : labelStamp;
      default:
        // Other annotations or special cases.
        final String title = annotation.getName();
        if (!TextUtils.isEmpty(title)) {
          return title;
        }
        return "";
    }
  }

  /**
   * Stamps take their color from StampColors instead of the annotation's own color; every other
   * type returns getColor() unchanged.
   */
  public static int getAnnotationColor(@NonNull final Annotation annotation) {
    if (annotation.getType() == AnnotationType.STAMP) {
      return StampColors.getStampColor((StampAnnotation) annotation);
    }
    return annotation.getColor();
  }

  /**
   * Returns true if the annotation is editable.
   *
   * @param annotation Annotation to check.
   * @return true if the annotation is editable.
   */
  public static boolean isEditable(@Nullable Annotation annotation) {
    // Null gives false; otherwise editable means visible by isVisible, so replies and hidden
    // annotations are never editable, and without the READONLY flag.
    return annotation != null
        && AnnotationUtils.isVisible(annotation)
        && !annotation.hasFlag(AnnotationFlags.READONLY);
  }

  /**
   * Returns true if the annotation has a visible content that can be edited.
   *
   * @param annotation Annotation to check.
   * @return true if the annotation has a visible content that can be edited.
   */
  public static boolean canEditContents(@NonNull Annotation annotation) {
    // Free text and note annotations are excluded outright. Other types qualify if editable, or if
    // not editable but already holding contents to show; annotations whose creator matches
    // isAutoCadText are always excluded. Example: a read-only square with contents hello gives
    // true, while the same square with empty contents gives false.
    return annotation.getType() != AnnotationType.FREETEXT
        && annotation.getType() != AnnotationType.NOTE
        && (isEditable(annotation) || !TextUtils.isEmpty(annotation.getContents()))
        && !isAutoCadText(annotation);
  }

  /**
   * Returns whether the annotation is visible or not.
   *
   * @param annotation Annotation to check.
   * @return true if the annotation is visible.
   */
  public static boolean isVisible(@Nullable Annotation annotation) {
    // Null is not visible, and a reply counts as not visible even without the HIDDEN or NOVIEW
    // flag.
    return annotation != null
        && !annotation.hasFlag(AnnotationFlags.HIDDEN)
        && !annotation.hasFlag(AnnotationFlags.NOVIEW)
        && !annotation.isReply();
  }

  /**
   * Returns true if this annotation has the Autodesk AutoCAD SHX Text creator.
   *
   * @param annotation Annotation to check.
   * @return true if this annotation has the Autodesk AutoCAD SHX Text creator.
   */
  public static boolean isAutoCadText(@NonNull Annotation annotation) {
    // The comparison ignores case, and calling equalsIgnoreCase on the constant makes a null
    // creator return false instead of throwing.
    return "AutoCAD SHX Text".equalsIgnoreCase(annotation.getCreator());
  }

  /**
   * Returns whether the annotation is a stamp.
   *
   * @param annotation Annotation to check.
   * @return true if the annotation is a stamp.
   */
  public static boolean isStamp(@NonNull Annotation annotation) {
    return annotation.getType() == AnnotationType.STAMP;
  }

  /**
   * Returns true if annotations are resizable shapes.
   *
   * @param annotation Annotation to check.
   * @return true if annotations are resizable shapes.
   */
  public static boolean isResizableShape(@NonNull Annotation annotation) {
    // Lines are excluded even when isResizable() reports true.
    return annotation.isResizable() && annotation.getType() != AnnotationType.LINE;
  }

  /**
   * Returns true if the annotation is not a sound or line annotation.
   *
   * @param annotation Annotation to check.
   * @return true if the annotation is not a sound or line annotation.
   */
  public static boolean isNotLineOrSound(@NonNull Annotation annotation) {
    return annotation.getType() != AnnotationType.LINE
        && annotation.getType() != AnnotationType.SOUND;
  }

  /**
   * Returns false if the annotation is a text markup or redaction annotation.
   *
   * @param annotation Annotation to check.
   * @return false for text markup and redaction annotations, true otherwise.
   */
  public static boolean isNotTextMarkup(@NonNull Annotation annotation) {
    // Redaction is grouped with the four text markup types, so it also returns false.
    switch (annotation.getType()) {
      case HIGHLIGHT:
      case STRIKEOUT:
      case UNDERLINE:
      case SQUIGGLY:
      case REDACTION:
        return false;
      default:
        return true;
    }
  }

  /**
   * Returns true if the passed property isn't the annotation note property.
   *
   * @param property The {@link AnnotationProperty} to check.
   * @return true if the property isn't the annotation note, false otherwise.
   */
  public static boolean isNotNoteProperty(@NonNull AnnotationProperty property) {
    return property != AnnotationProperty.ANNOTATION_NOTE;
  }

  /**
   * Get the title of the document.
   *
   * @param context The context for resource retrieval.
   * @param document The document to process.
   * @return The title of the document.
   */
  @NonNull
  public static String getDocumentTitle(
      @NonNull final Context context, @NonNull final PdfDocument document) {
    // The cast requires the document to be a DocumentHolder; any other PdfDocument throws
    // ClassCastException. Documents without an image source use their own title and treat null or
    // empty as unnamed, while image documents use the source title and fall back only when it is
    // null, so an empty source title is returned as it is.
    DocumentHolder documentHolder = (DocumentHolder) document;
    if (documentHolder.getImageDocumentSource() == null) {
      String documentTitle = document.getTitle();
      return (documentTitle == null || documentTitle.length() == 0)
          ? LocalizationUtils.getString(context, R.string.pspdf__activity_title_unnamed_document)
          : documentTitle;
    } else {
      String documentSourceName =
          FrameworkHelpers.getDocumentSourceTitle(documentHolder.getImageDocumentSource());
      return (documentSourceName == null)
          ? LocalizationUtils.getString(context, R.string.pspdf__unnamed_image_document)
          : documentSourceName;
    }
  }

  /**
   * Get the first label that isn't empty.
   *
   * @param annotation The annotation to extract label from.
   * @param fallback The String to display as default if nothing is found.
   * @return A non-empty label of the annotation.
   */
  @NonNull
  private static String getContentsOrFallback(
      @NonNull final Annotation annotation, @NonNull final String fallback) {
    // Returns the contents when non-empty, then the highlighted text for text markup annotations,
    // else the fallback; types that are not TextMarkupAnnotation, such as redaction, skip the
    // middle step.
    String type = annotation.getContents();
    if (!TextUtils.isEmpty(type)) {
      return type;
    }
    if (annotation instanceof TextMarkupAnnotation) {
      TextMarkupAnnotation textMarkupAnnotation = (TextMarkupAnnotation) annotation;
      final String content = textMarkupAnnotation.getHighlightedText();
      if (!TextUtils.isEmpty(content)) {
        return content;
      }
    }
    return fallback;
  }

  /**
   * Only redaction annotations carry overlay text; every other type returns null.
   */
  public static String getOverlayText(@NonNull final Annotation annotation) {
    switch (annotation.getType()) {
      case REDACTION:
        final RedactionAnnotation redaction = (RedactionAnnotation) annotation;
        return redaction.getOverlayText();
      default:
        return null;
    }
  }

  /**
   * Finds the tool that would create this annotation, paired with the variant stored on its
   * internal object. For free text the tool depends on callout points: non-empty gives
   * FREETEXT_CALLOUT, empty gives FREETEXT, and a FREETEXT-typed object that is not a
   * FreeTextAnnotation stays NONE.
   */
  public static Pair<AnnotationTool, AnnotationToolVariant> getToolAndVariant(final Annotation annotation) {
    AnnotationTool annotationTool = AnnotationTool.NONE;

    // The FreeTextAnnotation subtypes have different intents and we might want to differentiate
    // between them.
    if (annotation.getType() == AnnotationType.FREETEXT) {
      if (annotation instanceof FreeTextAnnotation) {
        annotationTool =
                !((FreeTextAnnotation) annotation).getCallOutPoints().isEmpty()
                        ? AnnotationTool.FREETEXT_CALLOUT
                        : AnnotationTool.FREETEXT;
      }
    }
    else {
      // For other types the first tool in declaration order whose annotation type matches wins, so
      // when several tools map to one type their order in AnnotationTool decides the result; no
      // match leaves NONE.
      for (AnnotationTool tool : AnnotationTool.values()) {
        if (annotation.getType() == tool.toAnnotationType()) {
          annotationTool = tool;
          break;
        }
      }
    }
    // The variant is read from the annotation's internal state whichever tool was found.
    AnnotationToolVariant toolVariant = annotation.getInternal().getVariant();
    return new Pair<>(annotationTool, toolVariant);
  }

  /**
   * Applies the text and returns true only for redaction annotations; any other type is left
   * unchanged and returns false.
   */
  public static boolean setOverlayText(@NonNull final Annotation annotation, @NonNull final String overlayText) {
    switch (annotation.getType()) {
      case REDACTION:
        final RedactionAnnotation redaction = (RedactionAnnotation) annotation;
        redaction.setOverlayText(overlayText);
        return true;
      default:
        return false;
    }
  }

  /**
   * Only redaction annotations take an outline color here; other types return false with no
   * change.
   */
  public static boolean setOutlineColor(@NonNull final Annotation annotation, final int color) {
    switch (annotation.getType()) {
      case REDACTION:
        final RedactionAnnotation redaction = (RedactionAnnotation) annotation;
        redaction.setOutlineColor(color);
        return true;
      default:
        return false;
    }
  }

  /**
   * Repeating the overlay text is likewise supported only on redaction annotations.
   */
  public static boolean setRepeatOverlayText(@NonNull final Annotation annotation, final boolean repeatOverlayText) {
    switch (annotation.getType()) {
      case REDACTION:
        final RedactionAnnotation redaction = (RedactionAnnotation) annotation;
        redaction.setRepeatOverlayText(repeatOverlayText);
        return true;
      default:
        return false;
    }
  }

  /**
   * Lines and polylines return their start and end line ends. A callout free text has a single
   * line end, returned as the first element with NONE as the second. A free text without the
   * callout intent falls through to the default and returns null, as does every other type.
   */
  public static Pair<LineEndType, LineEndType> getLineEnds(@NonNull final Annotation annotation) {
    switch (annotation.getType()) {
      case LINE:
        final LineAnnotation line = (LineAnnotation) annotation;
        return line.getLineEnds();
      case POLYLINE:
        final PolylineAnnotation polyline = (PolylineAnnotation) annotation;
        return polyline.getLineEnds();
      case FREETEXT:
        final FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
        if (freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
          return new Pair<>(freeText.getLineEnd(), LineEndType.NONE);
        }
      default:
        return null;
    }
  }

  /**
   * Mirrors getLineEnds for writing. For a callout free text only the end argument is stored and
   * start is not used; a free text without the callout intent falls through to the default and
   * returns false without changes.
   */
  public static boolean setLineEnds(@NonNull final Annotation annotation, @NonNull final LineEndType start, @NonNull final LineEndType end) {
    switch (annotation.getType()) {
      case LINE:
        final LineAnnotation line = (LineAnnotation) annotation;
        line.setLineEnds(start, end);
        return true;
      case POLYLINE:
        final PolylineAnnotation polyline = (PolylineAnnotation) annotation;
        polyline.setLineEnds(start, end);
        return true;
      case FREETEXT:
        final FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
        if (freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
          freeText.setLineEnd(end);
          return true;
        }
      default:
        return false;
    }
  }

  /**
   * Returns the vertices for polygons and polylines, the two endpoints for a line and the callout
   * points for free text; any other type gets an empty list, never null from this method.
   */
  public static List<PointF> getLinePoints(@NonNull final Annotation annotation) {
    switch (annotation.getType()) {
      case POLYGON:
        final PolygonAnnotation polygon = (PolygonAnnotation) annotation;
        return polygon.getPoints();
      case LINE:
        final LineAnnotation line = (LineAnnotation) annotation;
        Pair<PointF, PointF> points = line.getPoints();
        // Arrays.asList gives a fixed-size list holding the same two PointF objects as the pair,
        // so adding or removing points on a line's result throws UnsupportedOperationException.
        return Arrays.asList(points.first, points.second);
      case POLYLINE:
        final PolylineAnnotation polyline = (PolylineAnnotation) annotation;
        return polyline.getPoints();
      case FREETEXT:
        final FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
        final List<PointF> callout = freeText.getCallOutPoints();
        return callout;
      default:
        // Collections.emptyList() is immutable, so callers cannot add points to it.
        return Collections.emptyList();
    }
  }

  /**
   * Sets the size on free text only. The layout is re-applied only when both pageSize and registry
   * are non-null; with either one null the size changes but the annotation keeps its previous
   * layout.
   */
  public static boolean setTextSize(@NonNull final Annotation annotation, final int textSize, final Size pageSize, final AnnotationConfigurationRegistry registry) {
    switch (annotation.getType()) {
      case FREETEXT:
        final FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
        freeText.setTextSize(textSize);

        if (pageSize != null && registry != null) {
          applyFreeTextLayout(freeText, registry, pageSize);
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * Set the line width.
   */
  public static boolean setLineWidth(@NonNull final Annotation annotation, final int width,
                                     final Size pageSize, final AnnotationConfigurationRegistry registry) {
    // Line-based types and ink store a line width, while squares, circles and free text store the
    // value as border width; any other type returns false and is left untouched.
    switch (annotation.getType()) {
      case LINE:
      case POLYGON:
      case POLYLINE:
        final BaseLineAnnotation line = (BaseLineAnnotation) annotation;
        line.setLineWidth(width);
        return true;
      case INK:
        final InkAnnotation ink = (InkAnnotation) annotation;
        ink.setLineWidth(width);
        return true;
      case SQUARE:
      case CIRCLE:
      case FREETEXT:
        annotation.setBorderWidth(width);

        // Only free text re-runs the layout after a border change, and only when both pageSize and
        // registry are given; squares and circles get no layout step.
        if (annotation instanceof FreeTextAnnotation && pageSize != null && registry != null) {
          applyFreeTextLayout((FreeTextAnnotation) annotation, registry, pageSize);
        }

        return true;
      default:
        return false;
    }
  }

  /**
   * Resolves the free text font by name through the system font manager; the result is null when
   * no font of that name is found, and every other type returns null.
   */
  public static Font getFont(@NonNull final Annotation annotation) {
    switch (annotation.getType()) {
      case FREETEXT:
        final FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
        return SchedulerFactory.getSystemFontManager().getFontByName(freeText.getFontName());
      default:
        return null;
    }
  }

  /**
   * Set the font.
   *
   * @param annotation and {@link Annotation}
   * @param font       A {@link Font}
   */
  public static boolean setFont(@NonNull final Annotation annotation, @NonNull final Font font,
                                @Nullable final Size pageSize, @Nullable final AnnotationConfigurationRegistry registry) {
    // Stores only the font's name on the annotation, so getFont later resolves it back by name,
    // and a font the system font manager cannot find by that name reads back as null.
    switch (annotation.getType()) {
      case FREETEXT:
        final FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
        freeText.setFontName(font.getName());

        if (pageSize != null && registry != null) {
          applyFreeTextLayout(freeText, registry, pageSize);
        }
        return true;
      default:
        return false;
    }
  }

  private static void applyFreeTextLayout(@NonNull FreeTextAnnotation freeText,
                                          @NonNull AnnotationConfigurationRegistry configurationRegistry, @NonNull Size pageSize) {
    // All three free text setters route through this wrapper, which fixes the helper's last
    // argument to null in one place.
    FrameworkUtils.applyFreeTextLayout(freeText, configurationRegistry, pageSize, null);
  }

  public static boolean isFormElementEditable(@Nullable FormElement element) {
    // Editable only when the element exists, is not read-only and its annotation has no locked
    // contents; a null element gives false.
    return element != null && !element.isReadOnly() && !element.getAnnotation().hasLockedContents();
  }

  /**
   * Determine the overall image byte size of the passed layout params.
   *
   * @param layoutParams {@link android.view.ViewGroup.LayoutParams} object with raw size data
   * @return overall byte count
   */
  public static int getLayoutArea(final ViewGroup.LayoutParams layoutParams) {
    // Counts only media overlay params, as width times height times 4. Width and height are
    // truncated to int before the compute calls. Example: if computeWidth and computeHeight return
    // 200 and 100, the result is 200 * 100 * 4 = 80000.
    if (layoutParams instanceof OverlayLayout.MediaLayoutParams) {

      // 4 bytes per pixel.
      OverlayLayout.MediaLayoutParams mediaLayoutParams = (OverlayLayout.MediaLayoutParams) layoutParams;
      RectF rect = mediaLayoutParams.pageRect.getScreenRect();
      return FrameworkUtils.computeWidth((int) rect.width(), -1, null) * FrameworkUtils.computeHeight
              ((int) rect.height(), -1, null) * 4;
    }
    // Other layout params are counted with size 0.
    return 0;
  }
}
