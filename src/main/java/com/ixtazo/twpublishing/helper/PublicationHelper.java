package com.ixtazo.twpublishing.helper;

import android.content.Context;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationExtendedForNonExpiredShelf;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.service.CoverDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicationHelper {

	@SuppressWarnings("unused")
    private static final String TAG = "PublicationHelper";
	
	/**
	 * Get the publication object by using the publicationId
	 *
	 * @param pPublicationId - Filters the passed publicationId
	 * @param pContext - The context
	 * @return publication matching publicationId, or null on failure
	 */
	public static ContentPackagePublication publicationForPublicationId(final long pPublicationId, Context pContext) {
		ContentPackagePublication publication = null;
		try {
			// unique() throws when more than one row matches; that, like any other failure, is
			// swallowed and gives null.
			publication = ((TWApplication) pContext.getApplicationContext()).daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationID
					.eq(pPublicationId)).unique();
		} catch (Exception e) {
		}
		return publication;
    }
	
    /**
     * Get the publication object by using the contentpackage id to which the publication belongs to
     *
     * @param pContentPackageId - Filters on the passed content package id
     * @param pContext - The context 
     * @return the unique publication matching content package id, or null on failure
     */
	public static ContentPackagePublication publicationForContentPackageId(final long pContentPackageId, Context pContext) {
		ContentPackagePublication publication = null;
		try {
			// Same as above: zero matches or more than one match both end up as null.
			publication = ((TWApplication) pContext.getApplicationContext()).daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID
					.eq(pContentPackageId)).unique();
		} catch (Exception e) {
		}
		return publication;
    }
	
    /**
     * Get full path to the publication
     *
     * @param publicationId - The publication id
     * @param pContext - The context 
     * @return directory of the publication with the given id
     */
	public static File publicationFilePathForPublicationID(final int publicationId, Context pContext) {
        File directory = FileLocationHelper.minolixBaseDirectory(pContext);
        // Directory name is "publication_" plus the id, under the base directory. Example: id 42
        // gives publication_42. The directory is not created here.
        return new File(directory, "publication_" + publicationId);
    }
	
    /**
     * Get all publications for the given contentpackage that are classified as supplement
     *
     * @param contentPackage to retrieve the supplements
     * @param inRegionalDS2 - whether to filter out the DS2, De Standaard and Regionaal publications instead of the main ones
     * @return list of all supplement publications of the contentpackage  
     */
	public static ArrayList<ContentPackagePublication> supplementPublicationsForContentPackage(ContentPackage contentPackage, boolean inRegionalDS2) {
		List<ContentPackagePublication> publications = contentPackage.getPublications();
		ArrayList<ContentPackagePublication> supplementPublications = new ArrayList<ContentPackagePublication>();
		
		for (ContentPackagePublication publication : publications) {
			// TabletOptimized publications and those without a name are never supplements.
			// getPublicationTitleFormat must be non-null, or this throws.
			if (!publication.getPublicationTitleFormat().equals("TabletOptimized") && publication.getPublicationName() != null) {
				if (inRegionalDS2) {
					// In the regional mode, filtering is by name only: DS2, De Standaard and
					// Regionaal are excluded, whatever their type.
					if (!publication.getPublicationName().equals("DS2") && !publication.getPublicationName().equals("De Standaard") && !publication.getPublicationName().equals("Regionaal")) {
						supplementPublications.add(publication);
					}
				} else {
					// Otherwise DS2 and any publication whose type is "main" (case-insensitive)
					// are excluded; getPublicationType must be non-null.
					if (!publication.getPublicationName().equals("DS2") && !publication.getPublicationType().equalsIgnoreCase("main")) {
						supplementPublications.add(publication);
					}
				}
			}
		}
		
		return (supplementPublications);
	}

	/**
	 * Get the supplements for the given contentpackage id. This can include publications with a shelfdate and publications outside of the contentpackage.
	 *
	 * @param contentPackageId contentpackage id to retrieve the supplements
	 * @param pContext - The context
	 * @return - all supplements for the given contentpackage id
	 */
	public static List<ContentPackagePublication> getAllPdfSupplementsForContentPackageId(final long contentPackageId, Context pContext) {
		// Retrieve the supplements, which includes supplements for the given
		// contentpackage id AND publications with a shelfdate
		List<ContentPackagePublication> allSupplements = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(
				contentPackageId, pContext);
		// Filter the supplements to make sure there are only supplements, no
		// publications at the main position
		List<ContentPackagePublication> filteredSupplements = new ArrayList<>();
		// The combined lookup can return null, which yields an empty list here.
		if (allSupplements != null) {
			for (ContentPackagePublication contentPackagePublication : allSupplements) {
				// Position 1 is treated as the main publication and excluded; everything else
				// counts as a supplement.
				if (contentPackagePublication.getPublicationPosition() != 1) {
					filteredSupplements.add(contentPackagePublication);
				}
			}
		}
		return filteredSupplements;
	}

	/**
	 * Get all replica publications for the given contentpackage id. This can include publications with a shelfdate and publications outside of the contentpackage.
	 *
	 * @param contentPackageId contentpackage id to retrieve the publications
	 * @param pContext - The context
	 * @return - all publications for the given contentpackage id
	 */
	private static List<ContentPackagePublication> getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(final long contentPackageId, Context pContext) {

		// Main and supplement replica publications of this package, ordered by position.
		// Supplements from other packages are appended after them, so the combined list is in
		// position order only for the first part.
		List<ContentPackagePublication> allPublications = ((TWApplication) pContext.getApplicationContext()).daoSession
				.getContentPackagePublicationDao()
				.queryBuilder()
				.where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
						ContentPackagePublicationDao.Properties.PublicationTitleFormat
								.like(TWAppManager.getReplicaPublicationTitleFormat(pContext)))
				.orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).list();

		List<ContentPackagePublication> allValidSuppsFromOtherPackages = getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(contentPackageId, pContext);

		if (allValidSuppsFromOtherPackages != null) {
			// The other-packages lookup may return null. In that case the package's own list is
			// returned unchanged.
			if (allPublications == null)
				allPublications = allValidSuppsFromOtherPackages;
			else
				allPublications.addAll(allValidSuppsFromOtherPackages);
		}

		return allPublications;
	}
	
	/**
     * Get valid supplement with shelfdate
     * 
     * Get all publications with an active shelfdate that can be downloaded within the same region as the passed contentpackage, that do not belong to an additional content package
     * 
     * @param contentPackageId - Id of the content package to retrieve certain supplements for
     * @param pContext - Context to retrieve the supplements
     * @return - List of supplements with an active shelfdate, or null
     */
	public static List<ContentPackagePublication> getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(final long contentPackageId, Context pContext) {
		// A null context, or any exception on the way, gives null.
		if(pContext != null) {
			try {
				TWApplication twApplication = (TWApplication) pContext.getApplicationContext();
				
				//### Check if the content package already is initiated (by additional content package logic) and therefore should not be adding any supplements with active shelfdates ###
				List<ContentPackage> alreadyInitiatedAdditionalContentPackages = null;
				// Which list counts as an already initiated additional package depends on whether
				// the supported-products logic is enabled; both branches feed the same check
				// below.
				if (TWAppManager.isSupportedProductLogicEnabledForExtraPublications(pContext)) {
					//Check based on supported/active products mechanism
					alreadyInitiatedAdditionalContentPackages = ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackagesForSupportedProductsLogic(pContext);
				} else {
					alreadyInitiatedAdditionalContentPackages = ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackages(pContext);
				}
				if (alreadyInitiatedAdditionalContentPackages != null) {
					for (ContentPackage contentPackage : alreadyInitiatedAdditionalContentPackages) {
						// If the requested package is itself one of the additional packages, no
						// supplements with shelf dates are added for it, and null is returned
						// rather than an empty list.
						if (contentPackage.getContentPackageID() == contentPackageId) {
							//This content package already has been added
							return null;
						}
					}
				}
				
				//### Perform for-loop to obtain correct content package with publications ###				
				List<ContentPackage> contentPackages = twApplication.daoSession.getContentPackageDao().queryBuilder().list();
				// Any step that cannot resolve the requested package returns null, not an empty
				// list, so callers must check for null.
				if(contentPackages == null)	{ return null; }
				
				ContentPackage correctContentPackage = null;
				// No break, so if several packages share the id, the last one in the list wins.
				for(ContentPackage contentPackage : contentPackages)	{
					if(contentPackage.getContentPackageID() == contentPackageId) {
						correctContentPackage = contentPackage;
					}
				}
				if(correctContentPackage == null){ return null; }
				
				// Candidates are supplements from every other content package. The type match here
				// is exact ("Supplement"), unlike the case-insensitive "main" checks elsewhere.
				List<ContentPackagePublication> possibleSupplementsFromOtherPackages = twApplication.daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.notEq(contentPackageId), ContentPackagePublicationDao.Properties.PublicationType.eq("Supplement")).list();
				
				//Return list
				List<ContentPackagePublication> returnList = new ArrayList<>();
				for(ContentPackagePublication contentPackagePublication : possibleSupplementsFromOtherPackages)	{
					// A candidate is kept only if its shelf date is valid, its own package is
					// downloaded, and that package has the same name as the requested one. The
					// name match is what limits results to the same region.
					if(contentPackagePublication.hasValidShelfDate())	{
						ContentPackage foundContentPackage = null;
						for(ContentPackage contentPackage : contentPackages)	{
							//Find the downloaded content package the publication belongs to
							if(contentPackage.getContentPackageID() == contentPackagePublication.getContentPackageID() && contentPackage.getContentPackageDownloaded())	{
								foundContentPackage = contentPackage;
							}
						}
						if (foundContentPackage != null) {
							// Only a matching content package name is required
							if (foundContentPackage.getContentPackageName().equals(correctContentPackage.getContentPackageName())) {
								returnList.add(contentPackagePublication);
							}
						}
					}
				}
				
				//### Sort the return list descending on the publication date of the content package ###
				Collections.sort(returnList, new Comparator<ContentPackagePublication>() {
					@Override
					public int compare(ContentPackagePublication contentPackagePublication, ContentPackagePublication otherContentPackagePublication) {
						// Sorts newest first: the other item's package date is compared against
						// this one's, so a later publication date comes before an earlier one.
						// Both publications must resolve a content package with a non-null
						// publication date, or the comparison throws and the surrounding catch
						// makes the whole method return null.
						return otherContentPackagePublication.getContentPackage().getContentPackagePublicationDate().compareTo(contentPackagePublication.getContentPackage().getContentPackagePublicationDate());
					}
				});
				return returnList;
			} catch (Exception e) {
				//Return null by default
			}
		}
		return null;
	}
	
	/**
	 * Get the number of supplements for a given content package which are not optional and not read
	 *
	 * @param contentPackageId - Filters on the passed contentpackage id
	 * @param pContext - The context
	 * @return number of supplements
	 */
	public static int getUnreadAndNonOptionalSupplementsForContentPackageId(final long contentPackageId, Context pContext) {
		int unreadSupplements = 0;
		// Boxed false is passed to the query conditions for the Optional and Read columns.
		Boolean myFalse = Boolean.valueOf(false);

		if (pContext != null) {
			List<ContentPackagePublication> unreadSupplementsPdfPublications = ((TWApplication) pContext.getApplicationContext()).daoSession
					.getContentPackagePublicationDao().queryBuilder()
					.where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
							ContentPackagePublicationDao.Properties.Optional.eq(myFalse),
							ContentPackagePublicationDao.Properties.Read.eq(myFalse),
							ContentPackagePublicationDao.Properties.PublicationType.notEq("Main"),
							ContentPackagePublicationDao.Properties.PublicationTitleFormat
									.like(TWAppManager.getReplicaPublicationTitleFormat(pContext)))
					.orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).list();

			List<ContentPackagePublication> unreadAndNonOptionalSupplementsFromOtherPackages = getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(
					contentPackageId, pContext);
			int unreadSupplementsWithShelfDate = 0;
			// Shelf-date supplements are counted only when the package's own query also returned a
			// list. They are filtered here on optional and read, because the other-packages lookup
			// does not apply those filters.
			if (unreadSupplementsPdfPublications != null && unreadAndNonOptionalSupplementsFromOtherPackages != null) {
				for (ContentPackagePublication contentPackagePublication : unreadAndNonOptionalSupplementsFromOtherPackages) {
					if (!contentPackagePublication.getOptional() && !contentPackagePublication.getRead()) {
						unreadSupplementsWithShelfDate++;
					}
				}
			}
			if (unreadSupplementsPdfPublications != null) {
				unreadSupplements = unreadSupplementsPdfPublications.size();
			}
			// Total is the package's own unread, non-optional supplements plus those with shelf
			// dates from other packages. Example: 3 own plus 2 shelf-date gives 5.
			unreadSupplements += unreadSupplementsWithShelfDate;
		}

		return unreadSupplements;
	}
	
	/**
	 * Get all supplements for a given content package which are not optional and not read
	 *
	 * @param contentPackageId - Filters on the passed contentpackage id
	 * @param pContext - The context
	 * @return list of unread,non-optional supplements
	 */
	public static List<ContentPackagePublication> getListOfUnreadAndNonOptionalSupplementsForContentPackageId(final long contentPackageId, Context pContext) {
		List<ContentPackagePublication> unreadAndNonOptionalSupplements = new ArrayList<ContentPackagePublication>();

		if (pContext != null) {

			List<ContentPackagePublication> unreadSupplementsPdfPublications = ((TWApplication) pContext.getApplicationContext()).daoSession
					.getContentPackagePublicationDao().queryBuilder()
					.where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
							ContentPackagePublicationDao.Properties.Optional.eq(false),
							ContentPackagePublicationDao.Properties.Read.eq(false),
							ContentPackagePublicationDao.Properties.PublicationType.notEq("Main"),
							ContentPackagePublicationDao.Properties.PublicationTitleFormat
									.like(TWAppManager.getReplicaPublicationTitleFormat(pContext)))
					.orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).list();
			if (unreadSupplementsPdfPublications != null) {
				unreadAndNonOptionalSupplements.addAll(unreadSupplementsPdfPublications);
			}

			List<ContentPackagePublication> supplementsFromOtherPackages = getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(
					contentPackageId, pContext);
			if (supplementsFromOtherPackages != null) {
				for (ContentPackagePublication contentPackagePublication : supplementsFromOtherPackages) {
					// Applies in memory the same optional and read rule that the query applies to
					// the package's own supplements.
					if (!contentPackagePublication.getOptional() && !contentPackagePublication.getRead()) {
						unreadAndNonOptionalSupplements.add(contentPackagePublication);
					}
				}
			}
		}

		return unreadAndNonOptionalSupplements;
	}
	
	/**
	 * Get all unread supplements for a given content package
	 *
	 * @param contentPackageId - Filters on the passed contentpackage id
	 * @param pContext - The context
	 * @return list of all unread supplements
	 */
	public static List<ContentPackagePublication> getListOfUnreadSupplementsForContentPackageId(final long contentPackageId, Context pContext) {
		List<ContentPackagePublication> allSupplements = new ArrayList<ContentPackagePublication>();

		if (pContext != null) {

			List<ContentPackagePublication> supplementsPdfPublications = ((TWApplication) pContext.getApplicationContext()).daoSession
					.getContentPackagePublicationDao().queryBuilder()
					.where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
							ContentPackagePublicationDao.Properties.Read.eq(false),
							ContentPackagePublicationDao.Properties.PublicationType.notEq("Main"),
							ContentPackagePublicationDao.Properties.PublicationTitleFormat
									.like(TWAppManager.getReplicaPublicationTitleFormat(pContext)))
					.orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).list();
			if (supplementsPdfPublications != null) {
				allSupplements.addAll(supplementsPdfPublications);
			}

			List<ContentPackagePublication> allSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages = getAllPdfSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages(
					contentPackageId, pContext);
			if (allSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages != null) {
				for (ContentPackagePublication contentPackagePublication : allSupplementsWithValidShelfDateFromOtherDownloadedPublicationsWithinTheSameRegionForNonAdditionalPackages) {
					// Only the read flag is checked here; optional supplements from other packages
					// are included, matching the query above, which does not filter on Optional.
					if (!contentPackagePublication.getRead()) {
						allSupplements.add(contentPackagePublication);
					}
				}
			}
		}

		return allSupplements;
	}

	/**
	 * Checks if there are supplements for a given content package id
	 *
	 * @param contentPackageId - Filters on the passed contentpackage id
	 * @param pContext - The context	 
	 * @return true/ false if supplements are available
	 */
	public static boolean supplementsAvailable(final long contentPackageId, Context pContext) {
		List<ContentPackagePublication> allSupplements = PublicationHelper.getAllPdfSupplementsForContentPackageId(contentPackageId, pContext);
		// True only when at least one non-main-position supplement exists, including shelf-date
		// supplements from other packages.
		if (allSupplements != null && allSupplements.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Get a publication based on the contentpackage and passed publicationName
	 *
	 * @param contentPackage - Filters within the content package
	 * @param publicationName - Name to filters with
	 * @return first publication that matches publication name
	 */
	public static ContentPackagePublication publicationWithName(ContentPackage contentPackage, String publicationName) {
		List<ContentPackagePublication> publications = contentPackage.getPublications();
		for (ContentPackagePublication publication : publications) {
			// The name is compared as stored, so a publication with a null name throws before
			// later entries are checked. The first match in the package's list order wins.
			if (publication.getPublicationName().equals(publicationName)) {
				return publication;
			}
		}
		return null;
	}

	/**
	 * Returns the first following publication
	 *
	 * @param contentPackageId - Filters within the content package
	 * @param position -  Filters on the passed position
	 * @param pContext - The context
	 * @return Next downloaded publication
	 */
	public static ContentPackagePublication nextPublication(final long contentPackageId, final int position, Context pContext) {
		// Retrieve the publications, which includes supplements for the given
		// contentpackage id AND publications with a shelfdate + the main publications
		List<ContentPackagePublication> allPublications = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(
				contentPackageId, pContext);

		// allPublications is used without a null check. Only downloaded publications at exactly
		// position + 1 qualify, so a gap in positions gives null even if a later publication
		// exists.
		for (ContentPackagePublication publication : allPublications) {
			if (publication.getPublicationPosition() == (position + 1) && publication.getDownloaded()) {
				return publication;
			}
		}
		return null;
	}

	/**
	 * Returns the first previous publication
	 *
	 * @param contentPackageId - Filters within the content package
	 * @param position - Filters on the passed position
	 * @param pContext - The context    
	 * @return Previous downloaded publication
	 */
	public static ContentPackagePublication previousPublication(final long contentPackageId, final int position, Context pContext) {
		// Retrieve the publications, which includes supplements for the given
		// contentpackage id AND publications with a shelfdate + the main
		// publications
		List<ContentPackagePublication> allPublications = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(
				contentPackageId, pContext);

		// Mirrors nextPublication: exact match on position - 1 and downloaded only.
		for (ContentPackagePublication publication : allPublications) {
			if (publication.getPublicationPosition() == (position - 1) && publication.getDownloaded()) {
				return publication;
			}
		}
		return null;
	}

	/**
	 * Returns the total numberOfPages of all downloaded publications positioned before the current publication
	 *
	 * @param contentPackageId - Filters within the content package
	 * @param position - Filters on the passed position
	 * @param pContext - The context
	 * @return number of pages
	 */
	public static int getNumberOfPagesBeforeCurrentPublication(final long contentPackageId, final int position, Context pContext) {
		int numberOfPages = 0;
		
		// Retrieve the publications, which includes supplements for the given
		// contentpackage id AND publications with a shelfdate AND the main
		// publications
		List<ContentPackagePublication> allPublications = getAllPdfPublicationsForContentPackageIdIncludingOthersWithShelfDate(
				contentPackageId, pContext);

		for (ContentPackagePublication publication : allPublications) {
			// Adds the page counts of downloaded publications with a lower position. Pages of
			// publications that are not downloaded are skipped, so the offset matches only what is
			// on the device. Example: downloaded positions 1 and 2 with 12 and 8 pages, and
			// position 3 asked, gives 20.
			if (publication.getPublicationPosition() < position && publication.getDownloaded()) {
				numberOfPages = numberOfPages + publication.getNumberOfPages();
			}
		}
		return numberOfPages;
	}
	
	/**
	 * Check whether the HomeTo page for the specified publication id is downloaded
	 *
	 * @param pContext - Application context
	 * @param pPublicationId - Filters the publication id to obtain correct HomeTo publication
	 * @return boolean - Whether HomeTo page is downloaded
	 */
	public static boolean toHomePublicationDownloaded(Context pContext, int pPublicationId) {
		TWApplication application = (TWApplication) pContext.getApplicationContext();
		// Only a publication with the "hometo" title format and this id counts. With no match, the
		// result is false.
		ContentPackagePublication publication = application.daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationTitleFormat.like("hometo"), ContentPackagePublicationDao.Properties.PublicationID
				.eq(pPublicationId)).unique();
		if (publication != null) return publication.getDownloaded();
		else return false;
	}

	/**
	 * Get all publication pages not downloaded
	 *
	 * @param pPublicationId - Filters to the passed publication id
	 * @param pContext - The context
	 * @return List of all publication pages not downloaded
	 */
	public static List<PublicationPage> pagesNotDownloadedForPublicationID(final long pPublicationId, Context pContext) {
		// Pages whose downloaded flag is null count as not downloaded.
		List<PublicationPage> allPages = ((TWApplication) pContext.getApplicationContext()).daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(pPublicationId)).list();
		ArrayList<PublicationPage> pagesNotDownloaded = new ArrayList<PublicationPage>();
		
		for (PublicationPage page : allPages) {
			if (page.getPDFDownloaded() == null || !page.getPDFDownloaded()){
				pagesNotDownloaded.add(page);
			}
		}
		
		return pagesNotDownloaded;
	}

	/**
	 * Get all downloaded publication pages
	 *
	 * @param pPublicationId - Filters to the passed publicationId
	 * @param pContext - context
	 * @return list of downloaded publications pages for passed publication id
	 */
	public static List<PublicationPage> pagesDownloadedForPublicationID(final long pPublicationId, Context pContext) {
		List<PublicationPage> pagesDownloaded = ((TWApplication) pContext.getApplicationContext()).daoSession.getPublicationPageDao().queryBuilder()
				.where(PublicationPageDao.Properties.PublicationID.eq(pPublicationId), PublicationPageDao.Properties.PDFDownloaded.eq(true)).list();
		return pagesDownloaded;
	}
	
	/**
	 * Iterates through the ContentPackagePublications to find the one matching the parameters
	 *
	 * @param pContext - The context
	 * @param contentPackageId - Filters the passed contentpackage id to corresponding publications
	 * @return TabletOptimized publication id
	 */
	public static int getTabletOptimizedPublicationIdForContentPackage(Context pContext, int contentPackageId) {
		TWApplication application = (TWApplication) pContext.getApplicationContext();
		List<ContentPackagePublication> listOfPublications = application.daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId)).orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition).list();
		// The first publication in position order that is both main and TabletOptimized
		// (case-insensitive) wins. 0 is returned when none matches.
		for (ContentPackagePublication publication : listOfPublications) {
			boolean isMain = publication.getPublicationType().equalsIgnoreCase("main");
			boolean isTabletOptimized = publication.getPublicationTitleFormat().equalsIgnoreCase("tabletoptimized");
			if (isMain && isTabletOptimized) {
				// The long id is narrowed to int.
				return (int) publication.getPublicationID();
			}
		}
		return 0;
	}
	
	/**
	 * Helper method to get the URL for the thumbnail of a publication
	 *
	 * @param pPublication
	 * @param pContext
	 * @return Full URL to download the thumbnail for the passed publication
	 */
	public static String getThumbnailUrlForPublication(ContentPackagePublication pPublication, Context pContext) {
		int publicationThumbnailPublicationPageId = pPublication.getPublicationThumbnail();
		// The thumbnail field holds a publication page id, which is passed with the package id to
		// build the cover URL.
		return CoverDownloadService.getCoverDownloadUrl(pContext, (int) pPublication.getContentPackageID(), publicationThumbnailPublicationPageId, true);
	}
	
	/**
	 * Helper method to determine if the publication is a newspaper publication
	 *
	 * @param pPublication -Filters the passed publication
	 * @param pContext - The context
	 * @return true/ false if the passed publication is a newspaper publication
	 */
	public static boolean isNewsPaper(ContentPackagePublication pPublication, Context pContext) {
		// The comparison ignores case, so the toLowerCase call does not change the result.
		return pPublication.getPublicationTitleFormat().toLowerCase().equalsIgnoreCase(TWAppManager.getReplicaPublicationTitleFormat(pContext));
	}

	/**
	 * Retrieving the TWNonExpiredShelfPublicationObject model object and converting it into a ContentPackagePublicationExtendedForNonExpiredShelf object for uniform display of the non-expired shelf items
	 *
	 * @param nonExpiredShelfPublicationObject - Model to convert from
	 * @return ContentPackagePublicationExtendedForNonExpiredShelf
	 */
	public static ContentPackagePublicationExtendedForNonExpiredShelf getContentPackagePublicationFromNonExpiredShelfPublicationObject(TWNonExpiredShelfPublicationObject nonExpiredShelfPublicationObject) {
		ContentPackagePublicationExtendedForNonExpiredShelf containerCopy = new ContentPackagePublicationExtendedForNonExpiredShelf();

		containerCopy.setContentPackageID(nonExpiredShelfPublicationObject.contentPackageId);
		containerCopy.setPublicationID(nonExpiredShelfPublicationObject.publicationId);
		containerCopy.setPublicationName(nonExpiredShelfPublicationObject.publicationName);
		containerCopy.setPublicationType(nonExpiredShelfPublicationObject.publicationType);
		// The page id is narrowed to int to fit the thumbnail setter.
		containerCopy.setPublicationThumbnail((int) nonExpiredShelfPublicationObject.thumbnailPublicationPageId);
		containerCopy.setShelfDate(nonExpiredShelfPublicationObject.shelfDate);
		containerCopy.setPublicationDate(nonExpiredShelfPublicationObject.publicationDate);
		
		//Default values
		containerCopy.setOptional(false);
		containerCopy.setDownloaded(false);
		containerCopy.setRead(false);

		//Additional non-database property, which needs to be remembered
		containerCopy.setGeneratedFromNonExpiredShelfPublicationObject(true);
		
		return containerCopy;
	}
}
