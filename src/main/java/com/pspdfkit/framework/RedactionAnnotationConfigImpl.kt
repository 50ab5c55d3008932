/*
 * A redaction annotation configuration whose behavior comes entirely from the shared configuration
 * base over the given properties.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration

class RedactionAnnotationConfigImpl(properties: AnnotationProperties) : AnnotationConfigurationBase(properties), RedactionAnnotationConfiguration
