/*
 * A shape annotation configuration backed wholly by the shared base over the given properties.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration

class ShapeAnnotationConfigImpl(properties: AnnotationProperties) : AnnotationConfigurationBase(properties), ShapeAnnotationConfiguration
