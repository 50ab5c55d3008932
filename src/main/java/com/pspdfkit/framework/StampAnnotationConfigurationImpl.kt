/*
 * Stamp annotation configuration that reads the properties passed in through
 * AnnotationConfigurationBase.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration

class StampAnnotationConfigurationImpl(properties: AnnotationProperties) :
    AnnotationConfigurationBase(properties), StampAnnotationConfiguration
