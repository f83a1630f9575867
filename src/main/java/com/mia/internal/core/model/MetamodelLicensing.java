/*
 * Maps a code attribution kind to a license-manager feature, but only when the caller's license
 * list holds one of the accepted license names. Four attribution kinds are recognised, each mapped
 * to one feature name. Any other kind, or a list without an accepted license, gives null.
 */
package com.mia.internal.core.model;

import com.mia.core.lm.LmFeature;

import java.util.Iterator;
import java.util.List;

public final class MetamodelLicensing {

    // MIA_MODERN_AR_JAVA_ARCHI
    // MIA_TRANS_ARCHITECT
    // MIA_TRANS_DEVELOPER
    // MIA_MODERN_KD_JAVA_DEV
    // MIA_MODERN_KD_JAVA_ARCHI
    // MIA_GEN_ARCHITECT
    // MIA_GEN_DEVELOPER

    private static final String[] licenseNames = {
        "J2SE5",
        "metjava",
        "enntllntttnflleeletnmtne"
    };


    /**
     * Example: with licenses ["metjava"] and kind MIA_GEN_DEVELOPER, the result is a feature named
     * MIA_MODERN_AR_JAVA_DEV; with licenses ["other"], the kind is never examined and null is
     * returned. A null kind throws NullPointerException once a license matches.
     */
    public static final LmFeature getFeatureName(List<String> licenses, String codeattributionKind) {

        String featureName = null;
        // The license check runs first, so the kind is compared only when a license matches.
        if (containsLicense(licenses, licenseNames)) {

            if (codeattributionKind.equals(new String(new char[]{'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'A', 'R', 'C',
                                                                 'H', 'I', 'T', 'E', 'C', 'T'}))) {
                featureName = new String(new char[]{'M', 'I', 'A', '_', 'M', 'O', 'D', 'E', 'R', 'N', '_', 'A', 'R',
                                                    '_', 'J', 'A', 'V', 'A', '_', 'A', 'R', 'C', 'H', 'I'});
            }
            else if (codeattributionKind.equals(new String(new char[]{'M', 'I', 'A', '_', 'G', 'E', 'N', '_', 'D', 'E',
                                                                      'V', 'E', 'L', 'O', 'P', 'E', 'R'}))) {
                featureName = new String(new char[]{'M', 'I', 'A', '_', 'M', 'O', 'D', 'E', 'R', 'N', '_', 'A', 'R',
                                                    '_', 'J', 'A', 'V', 'A', '_', 'D', 'E', 'V'});
            }
            else if (codeattributionKind.equals(new String(new char[]{'M', 'I', 'A', '_', 'T', 'R', 'A', 'N', 'S', '_',
                                                                      'A', 'R', 'C', 'H', 'I', 'T', 'E', 'C', 'T'}))) {
                featureName = new String(new char[]{'M', 'I', 'A', '_', 'M', 'O', 'D', 'E', 'R', 'N', '_', 'K', 'D',
                                                    '_', 'J', 'A', 'V', 'A', '_', 'A', 'R', 'C', 'H', 'I'});
            }
            else if (codeattributionKind.equals(new String(new char[]{'M', 'I', 'A', '_', 'T', 'R', 'A', 'N', 'S', '_',
                                                                      'D', 'E', 'V', 'E', 'L', 'O', 'P', 'E', 'R'}))) {
                featureName = new String(new char[]{'M', 'I', 'A', '_', 'M', 'O', 'D', 'E', 'R', 'N', '_', 'K', 'D',
                                                    '_', 'J', 'A', 'V', 'A', '_', 'D', 'E', 'V'});
            }
        }

        // Returns null rather than a feature when nothing matched, so callers must handle null.
        return featureName == null ? null : new LmFeature(featureName);
    }

    /**
     * Returns true as soon as any non-empty entry equals an accepted name ignoring case; for
     * example, "j2se5" matches "J2SE5".
     */
    private static boolean containsLicense(List<String> licenses, String[] licenseNames) {
        for (Iterator il = licenses.iterator(); il.hasNext();) {
            String license = (String) il.next();
            // Empty entries are skipped; a null entry throws NullPointerException here.
            if (license.length() > 0) {
                for (String licenseName : licenseNames) {
                    if (licenseName.equalsIgnoreCase(license)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
