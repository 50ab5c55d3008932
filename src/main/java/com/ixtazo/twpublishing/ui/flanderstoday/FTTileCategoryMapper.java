/*
 * Two-way lookup between the six uppercase category display names and their identifiers, held in a
 * static list built on first use. Both lookups call initialize, scan the list in order and compare
 * ignoring case. They return null when nothing matches.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import java.util.ArrayList;

public class FTTileCategoryMapper {

    /**
     * This stays null until the first lookup and is not modified after initialize fills it.
     */
    private static ArrayList<FTTileCategoryMapping> categoryMappings = null;

    private static void initialize() {
        // The null check makes repeated calls cheap; the six mappings are built only once.
        if(categoryMappings == null) {
            FTTileCategoryMapping politics = new FTTileCategoryMapping("POLITICS", "politics");
            FTTileCategoryMapping business = new FTTileCategoryMapping("BUSINESS", "business");
            FTTileCategoryMapping curAffairs = new FTTileCategoryMapping("CURRENT AFFAIRS", "curAffairs");
            FTTileCategoryMapping artLiving = new FTTileCategoryMapping("ART & LIVING", "artLiving");
            FTTileCategoryMapping innovation = new FTTileCategoryMapping("INNOVATION", "innovation");
            FTTileCategoryMapping education = new FTTileCategoryMapping("EDUCATION", "education");

            categoryMappings = new ArrayList<FTTileCategoryMapping>();
            categoryMappings.add(politics);
            categoryMappings.add(business);
            categoryMappings.add(curAffairs);
            categoryMappings.add(artLiving);
            categoryMappings.add(innovation);
            categoryMappings.add(education);
        }
    }

    public static String getDisplayNameForIdentifier(String identifier) {
        initialize();

        for(FTTileCategoryMapping mapping : categoryMappings) {
            // A null identifier throws NullPointerException at toLowerCase. For example,
            // "ARTLIVING" matches "artLiving" ignoring case and returns "ART & LIVING".
            if(mapping.getIdentifier().equalsIgnoreCase(identifier.toLowerCase())) {
                return mapping.getDisplayName();
            }
        }

        return null;
    }

    public static String getIdentiferForDisplayName(String displayName) {
        initialize();

        for(FTTileCategoryMapping mapping : categoryMappings) {
            // For example, "Current Affairs" returns "curAffairs". An unknown name returns null,
            // which FTReplicaHeaderBarFragment replaces with the name itself.
            if(mapping.getDisplayName().equalsIgnoreCase(displayName.toLowerCase())) {
                return mapping.getIdentifier();
            }
        }

        return null;
    }
    
}
