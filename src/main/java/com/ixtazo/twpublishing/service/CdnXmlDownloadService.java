/*
 * Fetches four XML documents for one publication from the CDN in parallel and returns them
 * together. getPublicationXmls creates a three-thread pool and stores it in the static EXECUTOR.
 * It then calls the four getters, which submit through getXmlFromCdn and read EXECUTOR, so the
 * pool must be assigned first. Each task runs getXmlFromCdnAttempt, which builds the URL from the
 * credentials' pattern and retries itself. The caller blocks on all four futures and wraps the
 * results in PublicationXmls.
 */
package com.ixtazo.twpublishing.service;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.androidquery.util.XmlDom;
import com.ixtazo.twpublishing.api.TWApiException;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class CdnXmlDownloadService {

	private Context mContext;

	/**
	 * Total attempts per file, counting the first: after attempt 3 fails, getXmlFromCdnAttempt
	 * returns null instead of retrying.
	 */
	private static final int RETRIALS = 3;
	private static final int TIMEOUT_INTERVAL = 5000;

	private int mTimeoutInterval = TIMEOUT_INTERVAL;

	/**
	 * Read by getXmlFromCdn; every getPublicationXmls call replaces it, so tasks go to the pool
	 * stored most recently.
	 */
	private static ExecutorService EXECUTOR;

	public CdnXmlDownloadService( Context context ) {
		this.mContext = context;
	}

	public PublicationXmls getPublicationXmls( int publicationId ) throws TWApiException {
		// Four downloads share three threads, so the fourth waits in the queue until one of the
		// first three ends.
		final ExecutorService executor = EXECUTOR = Executors.newFixedThreadPool( 3 /* three threads */ );

		try {
			CdnDownloadHelper.compromiseCredentials();

            long time1 = System.currentTimeMillis();
            Log.d( CdnDownloadService.class.getSimpleName(), "Start for xml files: 1" );
			final Future<XmlDom> publicationPages = getPublicationPages( publicationId );
            Log.d( CdnDownloadService.class.getSimpleName(), "Start for xml files: 2" );
			final Future<XmlDom> publicationPageContent = getPublicationPageContent( publicationId );
            Log.d( CdnDownloadService.class.getSimpleName(), "Start for xml files: 3" );
			final Future<XmlDom> publicationContentItems = getPublicationContentItems( publicationId );
            Log.d( CdnDownloadService.class.getSimpleName(), "Start for xml files: 4" );
			final Future<XmlDom> publicationPageContentItems = getPublicationPageContentItems( publicationId );

			try {

				// get() blocks until each task ends; a task that ran out of attempts yields null
				// here rather than throwing, so any PublicationXmls field can be null.
				final XmlDom publicationPagesXml = publicationPages.get();
				final XmlDom publicationPageContentXml = publicationPageContent.get();
				final XmlDom publicationContentItemsXml = publicationContentItems.get();
				final XmlDom publicationPageContentItemsXml = publicationPageContentItems.get();

                long time2 = System.currentTimeMillis();
                Log.d( CdnDownloadService.class.getSimpleName(), "Finish for xml files: " + (time2 - time1) );
				return new PublicationXmls( publicationPagesXml, publicationPageContentXml, publicationContentItemsXml,
					publicationPageContentItemsXml );

			} catch ( Exception e ) {
				// Covers interruption and a task's ExecutionException; the cause's detail is not
				// kept.
				throw new TWApiException( "Failed" );
			}

		} catch ( Exception e ) {
			e.printStackTrace();
			throw new TWApiException( "Retrieving xmls for publication " + publicationId + "failed." );
		} finally {
			// shutdown only refuses new tasks; anything still queued or running after a failed
			// get() runs to completion.
			executor.shutdown();
		}

	}

	private Future<XmlDom> getPublicationPages( int publicationId ) throws TWApiException {
		final String xmlName = "GetPublicationPages-" + publicationId;
		return getXmlFromCdn( new Pair<String, String>( "%XML_NAME%", xmlName ) );
	}

	private Future<XmlDom> getPublicationPageContent( int publicationId ) throws TWApiException {
		final String xmlName = "GetPublicationPageContent-" + publicationId;
		return getXmlFromCdn( new Pair<String, String>( "%XML_NAME%", xmlName ) );
	}

	private Future<XmlDom> getPublicationContentItems( int publicationId ) throws TWApiException {
		final String xmlName = "GetPublicationContentItems-" + publicationId;
		return getXmlFromCdn( new Pair<String, String>( "%XML_NAME%", xmlName ) );
	}

	private Future<XmlDom> getPublicationPageContentItems( int publicationId ) throws TWApiException {
		final String xmlName = "GetPublicationPageContentItems-" + publicationId;
		return getXmlFromCdn( new Pair<String, String>( "%XML_NAME%", xmlName ) );
	}

	/**
	 * Submits the download of one XML file from the CDN.
	 *
	 * @param patterns placeholder/value pairs filled into the XML url pattern
	 * @return the pending XML document
	 * @throws TWApiException
	 */
	private Future<XmlDom> getXmlFromCdn( final Pair<String, String>... patterns ) throws TWApiException {
		// EXECUTOR must already hold a pool that is not shut down, or submit rejects the task.
		final Future<XmlDom> future = EXECUTOR.submit( new Callable<XmlDom>() {
			public XmlDom call() throws Exception {
				return getXmlFromCdnAttempt( 1, patterns );
			}
		} );

		return future;

	}

	private XmlDom getXmlFromCdnAttempt( int attempt, Pair<String, String>... patterns ) throws TWApiException {

		final CdnDownloadHelper.DownloadCredentialsHttpClient dch = CdnDownloadHelper.getHttpClientWithFreshSignedCookie( mContext );

		final HttpClient httpClient = dch.httpClient;
		final String pattern = dch.downloadCredentials.xmlPattern;
		// Callers pass one pair whose first element is replaced by its second in the xmlPattern;
		// with the pair (%XML_NAME%, GetPublicationPages-7) that placeholder becomes
		// GetPublicationPages-7.
		String baseUrl = pattern;
		for ( final Pair<String, String> pair : patterns ) {
			baseUrl = pattern.replace( pair.first, pair.second );
		}

		Log.d( "getXmlFromCdnAttempt", "For " + baseUrl );

		final HttpGet httpGet = new HttpGet( baseUrl );
		XmlDom pcXml = null;
		try {
			final HttpResponse response = httpClient.execute( httpGet );
			final int statusCode = response.getStatusLine().getStatusCode();
			// A status outside 200 to 299 becomes an exception so that it reaches the retry path
			// below; a 403 also calls compromiseCredentials first.
			if ( !( statusCode >= 200 && statusCode < 300 ) ) {
				if ( statusCode == 403 ) {
					CdnDownloadHelper.compromiseCredentials();
				}
				throw new Exception( "Failed status: " + statusCode );
			}

			final InputStream is = response.getEntity().getContent();

			pcXml = new XmlDom( is );

			is.close();

		} catch ( Exception e ) {
			// Network, status and parse failures are only printed; they leave pcXml null, and that
			// is what starts the next attempt.
			e.printStackTrace();

		}

		if ( pcXml == null ) {

			// Try again until RETRIALS attempts have been made

			if ( attempt < RETRIALS ) {
				// Each retry fetches a new signed client at the top of the method.
				return getXmlFromCdnAttempt( attempt + 1, patterns );
			}
		}

		return pcXml;
	}

	/**
	 * Inner class, so each instance belongs to a CdnXmlDownloadService; holds the four parsed
	 * documents, any of which may be null.
	 */
	public class PublicationXmls {

		public XmlDom publicationPages;

		public XmlDom publicationPageContent;

		public XmlDom publicationPageContentItems;

		public XmlDom publicationPageExtraContentItems;

		public PublicationXmls( XmlDom publicationPages, XmlDom publicationPageContent,
                                XmlDom publicationPageContentItems, XmlDom publicationPageExtraContentItems ) {
			super();
			this.publicationPages = publicationPages;
			this.publicationPageContent = publicationPageContent;
			this.publicationPageContentItems = publicationPageContentItems;
			this.publicationPageExtraContentItems = publicationPageExtraContentItems;
		}

	}

}
