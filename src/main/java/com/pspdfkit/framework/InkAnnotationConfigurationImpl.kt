package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration

/**
 * Configuration for ink annotations.
 */
internal class InkAnnotationConfigurationImpl(properties: AnnotationProperties) :
    AnnotationConfigurationBase(properties), InkAnnotationConfiguration
