/*
 * Backs the sound annotation configuration with the shared property-based configuration base.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

class SoundAnnotationConfigurationImpl(properties: AnnotationProperties) : AnnotationConfigurationBase(properties), SoundAnnotationConfiguration
