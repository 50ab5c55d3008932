/*
 * Joins the shared annotation configuration base to the note annotation configuration interface
 * without adding any members.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration

class NoteAnnotationConfigurationImpl(properties: AnnotationProperties) : AnnotationConfigurationBase(properties), NoteAnnotationConfiguration
