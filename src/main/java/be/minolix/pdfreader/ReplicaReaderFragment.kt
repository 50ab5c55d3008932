/*
 * Extends PdfFragment so the loading throbber is hidden by making it fully transparent.
 * newInstance packs the document URIs and configuration into the fragment's argument bundle before
 * returning it. The remaining overrides only call through to the base class.
 */
package be.minolix.pdfreader

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.PdfFragment

open class ReplicaReaderFragment : PdfFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The throbber stays in the layout but is drawn invisible; when the view or the throbber
        // is absent, nothing changes.
        view?.let {
            (it.findViewById(R.id.pspdf__fragment_throbber) as ProgressBar?)?.alpha = 0f
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun setPageIndex(pageIndex: Int) {
        super.setPageIndex(pageIndex)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param configuration Fragment configuration.
         * @param uris Document URIs.
         */
        fun newInstance (configuration: PdfConfiguration, uris: List<Uri>): ReplicaReaderFragment {
            val args = Bundle()
            // putParcelableArrayList needs an ArrayList, so the given list is copied into one.
            args.putParcelableArrayList("PSPDFKit.Document", ArrayList(uris))
            args.putParcelable("PSPDFKit.Configuration", configuration)
            val fragment = ReplicaReaderFragment()
            // The arguments are set before the fragment is returned, so they are in place by the
            // time it is added and created.
            fragment.arguments = args
            return fragment
        }
    }
}
