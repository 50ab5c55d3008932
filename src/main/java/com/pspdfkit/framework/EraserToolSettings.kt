package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.EraserToolConfiguration

/**
 * A class for managing eraser variant configuration.
 */
internal class EraserToolSettings(properties: AnnotationProperties) : AnnotationConfigurationBase(properties), EraserToolConfiguration
