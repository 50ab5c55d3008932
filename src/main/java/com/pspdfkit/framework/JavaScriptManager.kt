/*
 * Keeps the native document's JavaScript status in line with the enabled and quiet flags. On first
 * use it builds one ProviderScriptRunner for each document provider, and all of them share one
 * ScriptContext and the delegate registry. Every execute call first goes through
 * ensureInitialized. Scripts then go to the runner for the provider that holds the sender's
 * annotation or, when there is no sender, to the first runner.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement
import com.pspdfkit.framework.jni.NativeDocumentJavaScriptStatus
import com.pspdfkit.utils.PdfLog
import io.reactivex.Completable
import java.util.ArrayList

/**
 * Handles individual js scripts settings and lifecycle.
 */
internal class JavaScriptManager(private val document: DocumentHolder) : JavaScriptHost {

    /**
     * Each runner built in ensureInitialized receives this registry.
     */
    private val delegates = DelegateRegistry<DocumentCallbacks>()

    /**
     * This stays null until ensureInitialized runs while enabled, and a non-null value marks the
     * runners as built.
     */
    private var session: ScriptContext? = null
    /**
     * Runners are kept in the order of nativeDocument.documentProviders, so index i lines up with
     * the provider index returned by getProviderIndex.
     */
    private val providerRunners = ArrayList<ProviderScriptRunner>()

    private var enabled = true
    private var quietMode = false
        private set

    /**
     * This is the first provider's runner, or null before initialization or when the document has
     * no providers.
     */
    private fun getPrimaryRunner(): ProviderScriptRunner? {
        return if (providerRunners.isNotEmpty()) providerRunners[0] else null
    }

    fun addDelegate(delegate: DocumentCallbacks) {
        this.delegates.add(delegate)
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Disabled gives DISABLED whatever quietMode is. Enabled gives ENABLED_QUIET_MODE when quiet
     * and ENABLED otherwise.
     */
    private fun applyJavaScriptStatus() {
        val nativeDocument = document.nativeDocument
        val javaScriptStatus = if (enabled) {
            if (quietMode) NativeDocumentJavaScriptStatus.ENABLED_QUIET_MODE
            else NativeDocumentJavaScriptStatus.ENABLED
        } else {
            NativeDocumentJavaScriptStatus.DISABLED
        }
        nativeDocument.setJavascriptStatus(javaScriptStatus)
    }

    fun clearDelegates() {
        this.delegates.clear()
    }

    @Synchronized
    fun setEnabled(enabled: Boolean) {
        // The early return happens only after a session exists and the flag is unchanged. Before
        // that, even a same-value call writes the status to the native document. Disabling does
        // not discard an existing session or its runners.
        if (session != null && this.enabled == enabled) {
            return
        }
        this.enabled = enabled
        applyJavaScriptStatus()
        ensureInitialized()
    }

    /**
     * When disabled, this returns an already-completed Completable. Otherwise nothing starts until
     * subscription, and then each runner's start() runs on the document's scheduler.
     */
    fun runProvidersAsync(): Completable {
        if (!ensureInitialized()) return Completable.complete()

        return Completable.fromAction { for (runner in this.providerRunners) runner.start() }
            .subscribeOn(document.getScheduler(5))
    }

    /**
     * The method is synchronized so that concurrent callers cannot create two sessions or add
     * duplicate runners. It returns the current enabled flag whether or not it built anything.
     */
    @Synchronized
    fun ensureInitialized(): Boolean {
        if (enabled && this.session == null) {
            applyJavaScriptStatus()

            val newSession = ScriptContext()
            this.session = newSession

            val nativeDocument = document.nativeDocument

            for (provider in nativeDocument.documentProviders) {
                this.providerRunners.add(
                    ProviderScriptRunner(provider, newSession, this.delegates)
                )
            }
        }

        return enabled
    }

    fun removeDelegate(delegate: DocumentCallbacks) {
        this.delegates.remove(delegate)
    }

    /**
     * An annotation on the sender takes precedence over a form element, and a form element is
     * routed through its widget annotation. A sender with neither is logged and gives false. A
     * null sender uses the primary runner.
     */
    fun executeScriptForSender(script: String, sender: ActionSender?): Boolean {
        if (!ensureInitialized()) return false

        if (sender != null) {
            val annotation = sender.annotation
            val formWidget = sender.formElement

            return when {
                annotation != null -> {
                    val annotationRunner = findRunnerForAnnotation(annotation)
                    annotationRunner != null && annotationRunner.onScriptAction(script)
                }
                formWidget != null -> {
                    val formRunner = findRunnerForAnnotation(formWidget.annotation)
                    formRunner != null && formRunner.onScriptAction(script)
                }
                else -> {
                    PdfLog.w("PSPDFKit.JavaScript", "Trying to execute a JavaScript action on " +
                            "something that is not a form element is not supported yet.")
                    false
                }
            }
        } else {
            val providerRunner = getPrimaryRunner()
            return providerRunner != null && providerRunner.onScriptAction(script)
        }
    }

    override fun executeScript(script: String): Boolean {
        if (!ensureInitialized()) return false

        val providerRunner = getPrimaryRunner()
        return providerRunner != null && providerRunner.onScriptAction(script)
    }

    override fun executeLinkAction(link: LinkAnnotation): Boolean {
        if (!ensureInitialized()) return false

        val annotationRunner = findRunnerForAnnotation(link)
        return annotationRunner != null && annotationRunner.onLinkTriggered(link)
    }

    override fun executeFormAction(formElement: FormElement, event: AnnotationTriggerEvent): Boolean {
        if (!ensureInitialized()) return false

        val annotation = formElement.annotation
        val annotationRunner = findRunnerForAnnotation(annotation)
        return annotationRunner != null && annotationRunner.onFormTriggered(formElement, event)
    }

    /**
     * The annotation's page is mapped to a provider index. For example, a page in the second
     * provider gives index 1 and so providerRunners[1]. An index out of range returns null without
     * logging, and a detached annotation or negative page is logged as an error.
     */
    private fun findRunnerForAnnotation(annotation: Annotation): AnnotationActionListener? {
        val annotationPage = annotation.pageIndex

        if (annotation.isAttached && annotationPage >= 0) {
            val providerIndex = document.getProviderIndex(annotationPage)

            if (providerIndex in providerRunners.indices) {
                return providerRunners[providerIndex]
            }
        } else {
            PdfLog.e("PSPDFKit.JavaScript", "Error executing javascript action for " +
                    "annotation %s. Annotation was not attached to document.", annotation)
        }

        return null
    }
}
